package com.seldarel.daak.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position of the GPS or network provider, whichever is newer; 0 when there is
 * none.
 */
public class GPSTracker {

	Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
