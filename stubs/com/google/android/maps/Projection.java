// Plain stand-in for the Google Maps v1 add-on class com.google.android.maps.Projection,
// written for this project (no tiles, no network).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between points and view pixels for the current centre, zoom and size of a MapView.
 * Web Mercator: the whole world is 256 * 2^zoom pixels square, and the map centre is at the
 * middle of the view. The two conversions invert each other up to rounding.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets out to the view pixel of the point and returns out. */
	public Point toPixels(GeoPoint in, Point out) {
		double world = worldSize();
		GeoPoint center = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in, world) - worldX(center, world) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, world) - worldY(center, world) + mapView.getHeight() / 2.0);
		return out;
	}

	/** The point at view pixel (x, y). */
	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize();
		GeoPoint center = mapView.getMapCenter();
		double wx = worldX(center, world) + x - mapView.getWidth() / 2.0;
		double wy = worldY(center, world) + y - mapView.getHeight() / 2.0;
		double lng = wx / world * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	private double worldSize() {
		return 256.0 * (1 << mapView.getZoomLevel());
	}

	private static double worldX(GeoPoint p, double world) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * world;
	}

	private static double worldY(GeoPoint p, double world) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * world;
	}
}
