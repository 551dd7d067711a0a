/*
 * Pairs a latitude with a longitude; both fields are public, so they can also be changed directly.
 */
package com.seldarel.daak.common;

public class GpsLatLng {

	public double latitude;
	public double longitude;

	public GpsLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
