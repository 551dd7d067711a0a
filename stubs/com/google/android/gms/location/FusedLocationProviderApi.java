// Stand-in for Google Play services' fused location provider: a request for updates delivers
// the device's freshest last known location (GPS or network) at once to the PendingIntent, then
// each new fix of the enabled GPS and network providers, no more often than the request's
// interval, through LocationManager's own updates on the main looper. The updates stop once the
// PendingIntent has been cancelled.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	private static final String KEY_LOCATION = "com.google.android.location.LOCATION";

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final PendingIntent callbackIntent) {
		final Context context = client.getContext();
		final LocationManager locationManager = (LocationManager) context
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
			locationManager.requestLocationUpdates(provider, request.getInterval(), 0,
					new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							if (!send(context, callbackIntent, location)) {
								locationManager.removeUpdates(this);
							}
						}
					}, Looper.getMainLooper());
		}
		if (freshest != null) {
			send(context, callbackIntent, freshest);
		}
	}

	// Returns false when the PendingIntent has been cancelled.
	private static boolean send(Context context, PendingIntent callbackIntent, Location location) {
		Intent fillIn = new Intent();
		fillIn.putExtra(KEY_LOCATION, location);
		try {
			callbackIntent.send(context, 0, fillIn);
			return true;
		} catch (PendingIntent.CanceledException e) {
			return false;
		}
	}
}
