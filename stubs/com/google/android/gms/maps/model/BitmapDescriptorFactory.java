// Stand-in for Google Play services' BitmapDescriptorFactory: makes default marker icons.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
