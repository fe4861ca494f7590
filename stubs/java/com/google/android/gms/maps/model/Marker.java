/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services, served by no
 * registry): a marker the GoogleMap stand-in added, with its id and the options it was added with.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;

	/** Made by GoogleMap.addMarker. */
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.title = options.getTitle();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
