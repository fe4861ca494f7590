/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services, served by
 * no registry): names the drawable resource a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
