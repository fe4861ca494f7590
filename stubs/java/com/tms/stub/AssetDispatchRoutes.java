package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of asset dispatch (issue 10).
 */
public class AssetDispatchRoutes {

	static void register(StubServer s) {
	}
}
