/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, served by no
 * registry). Only the member the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
