// Stand-in for Google Play services' GoogleMap: draws nothing, but keeps the markers, circles,
// settings and camera it is given, and lets tests read back what was drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private LatLng cameraTarget;
	private float cameraZoom;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			cameraZoom = update.zoom;
		}
	}

	// There is no animation here: the camera ends where it would have.
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void clear() {
		markers.clear();
		circles.clear();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}
}
