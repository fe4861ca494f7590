package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of movements (issue 9).
 */
public class MovementRoutes {

	static void register(StubServer s) {
	}
}
