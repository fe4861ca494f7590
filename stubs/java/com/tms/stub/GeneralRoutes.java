package com.tms.stub;

/**
 * Part of the stand-in back end (see StubServer): the paths of users, comments, lookups, images and locks (issue 15).
 */
public class GeneralRoutes {

	static void register(StubServer s) {
	}
}
