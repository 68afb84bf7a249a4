// Plain stand-in for the Google Maps v1 add-on class com.google.android.maps.MapActivity,
// written for this project (no tiles, no network).
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of the screens that show a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Whether the map currently shows route information. */
	protected abstract boolean isRouteDisplayed();
}
