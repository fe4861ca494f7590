package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of mobile comm and rapid alerts (issue 16).
 */
public class McRoutes {

	static void register(StubServer s) {
	}
}
