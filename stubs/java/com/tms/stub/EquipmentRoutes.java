package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of drivers, tractors and trailers (issue 7).
 */
public class EquipmentRoutes {

	static void register(StubServer s) {
	}
}
