// Plain stand-in for the Google Maps v1 add-on class com.google.android.maps.MapView,
// written for this project (no tiles, no network).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view without tiles: a plain background (darker in satellite mode) with the overlays
 * drawn over it. Inflated from layout XML; attributes such as android:apiKey are ignored.
 */
public class MapView extends View {
	static final int MAX_ZOOM_LEVEL = 21;

	private static final int MAP_COLOR = Color.rgb(0xe8, 0xe4, 0xd8);
	private static final int SATELLITE_COLOR = Color.rgb(0x3a, 0x4a, 0x3a);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private ZoomButtonsController zoomButtonsController;
	private boolean builtInZoomControls;
	private boolean satellite;
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	private int zoomLevel = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The live overlay list: drawn in list order, given touch events from the last one back. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	GeoPoint getMapCenter() {
		return mapCenter;
	}

	void setMapCenter(GeoPoint mapCenter) {
		this.mapCenter = mapCenter;
		invalidate();
	}

	void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	/** When on, a touch on the map that no overlay consumes shows the zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtonsController == null) {
			zoomButtonsController = new ZoomButtons(this);
		}
		return zoomButtonsController;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : MAP_COLOR);
		// Copies, because an overlay may change the list while it is drawn.
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (Overlay overlay : list) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : list) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Copies, because an overlay may replace the list's contents while handling the event.
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (builtInZoomControls && event.getAction() == MotionEvent.ACTION_DOWN) {
			getZoomButtonsController().setVisible(true);
		}
		return true;
	}

	/**
	 * The real controller puts its buttons in a window of its own, which Robolectric does not
	 * build (its constructor is shadowed, so setVisible would fail). This one draws no buttons: it
	 * only records that they are showing and hides them again after the system zoom-controls
	 * timeout, as the real one does. The OnZoomListener is kept by the base class.
	 */
	private static class ZoomButtons extends ZoomButtonsController {
		private final View ownerView;
		private boolean visible;
		private final Runnable hide = new Runnable() {
			public void run() {
				visible = false;
			}
		};

		ZoomButtons(View ownerView) {
			super(ownerView);
			this.ownerView = ownerView;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}

		@Override
		public void setVisible(boolean visible) {
			this.visible = visible;
			ownerView.removeCallbacks(hide);
			if (visible) {
				ownerView.postDelayed(hide, ViewConfiguration.getZoomControlsTimeout());
			}
		}
	}
}
