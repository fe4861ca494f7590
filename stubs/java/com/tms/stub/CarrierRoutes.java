package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of carriers, wires and fuel cards (issue 6).
 */
public class CarrierRoutes {

	static void register(StubServer s) {
	}
}
