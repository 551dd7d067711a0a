// Stand-in for Google Play services' fused location provider: a request for updates delivers
// the device's freshest last known location (GPS or network) once, right away, to the
// PendingIntent; with no known location nothing is sent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	private static final String KEY_LOCATION = "com.google.android.location.LOCATION";

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			PendingIntent callbackIntent) {
		Context context = client.getContext();
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location freshest = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			if (!locationManager.isProviderEnabled(provider)) {
				continue;
			}
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (freshest == null || location.getTime() > freshest.getTime())) {
				freshest = location;
			}
		}
		if (freshest == null) {
			return;
		}
		Intent fillIn = new Intent();
		fillIn.putExtra(KEY_LOCATION, freshest);
		try {
			callbackIntent.send(context, 0, fillIn);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
}
