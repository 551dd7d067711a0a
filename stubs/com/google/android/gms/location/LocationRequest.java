// Stand-in for Google Play services' LocationRequest: holds the requested update interval and
// priority.
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;
	private long fastestInterval;
	private int priority = PRIORITY_HIGH_ACCURACY;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
