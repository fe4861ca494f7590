package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of orders and stops (issue 8).
 */
public class OrderRoutes {

	static void register(StubServer s) {
	}
}
