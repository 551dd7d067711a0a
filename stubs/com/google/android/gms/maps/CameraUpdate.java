// Stand-in for Google Play services' CameraUpdate: a camera move to a target, a zoom level, or
// both; GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	// Null when the update leaves the target as it is.
	final LatLng target;
	// NaN when the update leaves the zoom as it is.
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
