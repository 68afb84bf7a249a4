// Plain stand-in for the Google Maps v1 add-on class com.google.android.maps.MapController,
// written for this project (no tiles, no network).
package com.google.android.maps;

/**
 * Moves and zooms its MapView. The centre and zoom level are kept in the MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point at once (no animation). */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/** Clamps the level to 1..21 and returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.setZoomLevel(Math.max(1, Math.min(MapView.MAX_ZOOM_LEVEL, zoomLevel)));
		return mapView.getZoomLevel();
	}

	/** Returns true if the zoom level changed. */
	public boolean zoomIn() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom + 1) != zoom;
	}

	/** Returns true if the zoom level changed. */
	public boolean zoomOut() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom - 1) != zoom;
	}
}
