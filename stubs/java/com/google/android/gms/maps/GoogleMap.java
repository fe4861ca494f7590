/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services, served by no registry).
 * It draws nothing: it keeps the markers added and the last camera update, and clickMarker fires the
 * app's marker-click listener as a tap on that marker would.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private OnMarkerClickListener markerClickListener;

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options);
		markers.add(marker);
		return marker;
	}

	/** The markers added so far, in order. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** The last camera update given to moveCamera, or null. */
	public CameraUpdate getCamera() {
		return camera;
	}

	/** Clicks the marker: returns what the listener returns, or false when none is set. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
