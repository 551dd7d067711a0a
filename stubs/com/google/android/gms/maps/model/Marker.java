// Stand-in for Google Play services' Marker: a marker on the map, which can be moved.
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng position;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
