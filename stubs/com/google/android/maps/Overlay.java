// Plain stand-in for the Google Maps v1 add-on class com.google.android.maps.Overlay,
// written for this project (no tiles, no network).
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over a MapView. The defaults draw nothing and handle no events.
 */
public abstract class Overlay {

	public Overlay() {
	}

	/**
	 * Called twice per frame: once with shadow true for the shadow layer, then with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true to consume the event, so overlays below this one and the map do not see it.
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
