package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of brokerage dispatch, carrier pay and extra pay (issue 11).
 */
public class BrokerageDispatchRoutes {

	static void register(StubServer s) {
	}
}
