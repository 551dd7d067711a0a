// Stand-in for Google Play services' Circle: a circle on the map, keeping what it was drawn with.
package com.google.android.gms.maps.model;

public final class Circle {

	private final LatLng center;
	private final double radius;
	private final int fillColor;
	private final int strokeColor;
	private final float strokeWidth;

	public Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
		fillColor = options.fillColor;
		strokeColor = options.strokeColor;
		strokeWidth = options.strokeWidth;
	}
}
