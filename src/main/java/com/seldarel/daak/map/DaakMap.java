/*
 * Wraps a Google Map fragment. loadMap fetches the map once. setupLatLng places the user's
 * position as a marker inside a 300 m circle and centres the camera on the first call. addMarker
 * adds coloured pins for others. The victim flag only picks the colour of the own marker. loadMap
 * must run before any drawing call, since each of them uses mGoogleMap.
 */
package com.seldarel.daak.map;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class DaakMap {

	private GoogleMap mGoogleMap;
	private Marker mMarker;
	private Circle mCircle;
	Activity activity;
	/**
	 * Marker hues in degrees for BitmapDescriptorFactory.defaultMarker: 120 is green, and 0
	 * (redMarker) is red.
	 */
	public final float greenMarker = 120;
	boolean isMapUpdaing = false;
	boolean isMarkerAvailable = false;

	public final float redMarker = 0;
	String CLASS_TAG;

	private boolean isVictim;

	public DaakMap(Activity activity, boolean isVictim) {
		this.activity = activity;
		this.isVictim = isVictim;
		CLASS_TAG = this.getClass().getSimpleName() + " ## ";
	}

	private void drawMarkerWithCircle(LatLng position) {

		double radiusInMeters = 300.0;
		int strokeColor = 0xffff0000; // red outline
		// Colours are ARGB: the stroke is opaque red, and the fill has alpha 0, so only the
		// outline shows.
		int shadeColor = 0x00ffffff; // transparent fill

		CircleOptions circleOptions = new CircleOptions().center(position)
				.radius(radiusInMeters).fillColor(shadeColor)
				.strokeColor(strokeColor).strokeWidth(3);
		mCircle = mGoogleMap.addCircle(circleOptions);
		if (isVictim) {
			addMarker(position, greenMarker);
		} else {
			addMarker(position, redMarker);
		}
	}

	public void addMarker(LatLng position, float markerColor) {

		BitmapDescriptor markerIcon = BitmapDescriptorFactory
				.defaultMarker(markerColor);
		MarkerOptions markerOptoins = new MarkerOptions().position(position)
				.icon(markerIcon);
		mGoogleMap.addMarker(markerOptoins);
		isMarkerAvailable = true;
	}
	
	public void addVictimMarker(double latitude,double longitude){
		mGoogleMap.addMarker(new MarkerOptions()
				.position(new LatLng(latitude, longitude)));
	}
	public float distanceBetweenLocations(double lat1,double lng1, double lat2,double lng2) {

	    Location locationA = new Location("point A");

	    locationA.setLatitude(lat1);
	    locationA.setLongitude(lng1);

	    Location locationB = new Location("point B");

	    locationB.setLatitude(lat2);
	    locationB.setLongitude(lng2);

	    // The result is the distance in metres, as Location.distanceTo returns it.
	    return locationA.distanceTo(locationB);
	}
	public void loadMap(int mapId) {
		if (mGoogleMap == null) {
			mGoogleMap = ((MapFragment) activity.getFragmentManager()
					.findFragmentById(mapId)).getMap();
			mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
			mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
			mGoogleMap.getUiSettings().setCompassEnabled(true);
			mGoogleMap.setMyLocationEnabled(true);
		}
	}

	public void setupLatLng(double latitude, double longitude) {

		// Once a marker has been added, clear removes every marker and circle, including pins
		// added by callers, before the own position is redrawn.
		if (isMarkerAvailable)
		{
			mGoogleMap.clear();
		}
		LatLng latLng = new LatLng(latitude, longitude);
		if (mCircle != null && mMarker != null) {
			mMarker.setPosition(latLng);

		} else {
			
			Log.d("myLog",CLASS_TAG+"mCircle or mMarker ==null");
			drawMarkerWithCircle(latLng);
			// Zoom in the Google Map
			if (!isMapUpdaing) {
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(17));

			}
			isMapUpdaing = true;
		}
	}
}
