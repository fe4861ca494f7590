package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of EDI orders (issue 13).
 */
public class EdiRoutes {

	static void register(StubServer s) {
	}
}
