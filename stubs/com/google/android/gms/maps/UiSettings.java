// Stand-in for Google Play services' map UiSettings: keeps which map controls are switched on.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled;
	private boolean myLocationButtonEnabled;
	private boolean compassEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
