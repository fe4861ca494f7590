package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of customers, salespersons and their reports (issue 5).
 */
public class CustomerRoutes {

	static void register(StubServer s) {
	}
}
