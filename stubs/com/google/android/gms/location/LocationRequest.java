// Stand-in for Google Play services' LocationRequest: keeps the requested update interval, which
// the fused location stand-in reads; the fastest interval and the priority are accepted only.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	long getInterval() {
		return interval;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}
}
