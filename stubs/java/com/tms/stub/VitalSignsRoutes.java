package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of vital signs (issue 14).
 */
public class VitalSignsRoutes {

	static void register(StubServer s) {
	}
}
