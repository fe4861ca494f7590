/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services,
 * served by no registry). Only the member the app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
