package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of call-ins, cities and locations (issue 12).
 */
public class LocationRoutes {

	static void register(StubServer s) {
	}
}
