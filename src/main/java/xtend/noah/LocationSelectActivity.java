/*
 * Map screen for picking one point and returning it as "latitude,longitude" text. It starts on the
 * incoming coordinates with a marker, or on a fixed point with an empty marker, and each place
 * that sets the overlays leaves a single MyMapOverlays at index 0, which touches replace and the
 * add button reads. The options menu can zoom to a GPS fix or a typed location, or show
 * instructions. Add returns result 0 with "gpsCoords", and cancel returns -1.
 */
package xtend.noah;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomButtonsController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class LocationSelectActivity extends com.google.android.maps.MapActivity{

	/**
	 * Null until getGpsLocation runs, which is why finish and onDestroy guard their unregister
	 * call.
	 */
	private LocationManager locMgr;
	/**
	 * Set to null after the first fix, so the next GPS request builds a new listener.
	 */
	private MyLocationListener locLstnr;
	private MapView mapView;
	public static final int DIALOG_INSTRUCTIONS = 0;
	public static final int DIALOG_TYPE_LOCATION = 1;
	private MapController mc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		mapView = (MapView)findViewById(R.id.mapview1);
		mc = mapView.getController();
		mapView.setBuiltInZoomControls(true);
		ToggleButton tb = (ToggleButton)findViewById(R.id.toggleButton1);
		tb.setChecked(mapView.isSatellite());
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mapView.setSatellite(isChecked);
			}
		});



		Intent intent = getIntent();
		String latitude = intent.getStringExtra("latitude");
		String longitude = intent.getStringExtra("longitude");
		if (latitude != null && longitude  != null) {
			double lat = Double.parseDouble(latitude);
			double lng = Double.parseDouble(longitude);
			// Degrees become microdegrees, the unit GeoPoint takes: "14.5" gives 14500000 after
			// the int cast.
			GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			zoomToPoint(p, 20);
			MyMapOverlays marker = new MyMapOverlays(p);
			List listOfOverLays = mapView.getOverlays();
			listOfOverLays.clear();
			listOfOverLays.add(marker);
		} else {
			GeoPoint p = new GeoPoint(14579754, 121043122);  //manila
			zoomToPoint(p, 12);
			// A marker without a location is still added, so the add button finds an overlay at
			// index 0 and reports that nothing is pinned.
			MyMapOverlays marker = new MyMapOverlays(null);
			List listOfOverLays = mapView.getOverlays();
			listOfOverLays.clear();
			listOfOverLays.add(marker);			
		}

		mapView.invalidate();
		
		Button pinButton = (Button)findViewById(R.id.add);
		pinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List listOfOverLays = mapView.getOverlays();
				if (listOfOverLays.size() > 0) {
					MyMapOverlays m = ((MyMapOverlays) listOfOverLays.get(0));
					// A null location means no point has been tapped yet.
					if (m.location != null) {
						System.out.println(m.location.getLatitudeE6()/1.0E6);
						System.out.println(m.location.getLongitudeE6()/1.0E6);
						Intent intent = getIntent();
						// Microdegrees are divided back, so 14500000 becomes 14.5, giving text
						// such as "14.5,121.0"; the launching intent is reused, so it also still
						// carries any incoming extras.
						intent.putExtra("gpsCoords", (m.location.getLatitudeE6()/1.0E6)+","+(m.location.getLongitudeE6()/1.0E6));
						// 0 marks a confirmed pin; GPSEditorView3 acts only on results with code 0
						// and an intent.
						setResult(0, intent);
				
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "You have not yet selected an area to pin", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "You have not yet selected an area to pin", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button cancelButton = (Button)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// -1 with no intent marks a cancel.
				setResult(-1, null);
				finish();
			}
		});
		
		
		// Each press steps the map controller one zoom level in or out.
		mapView.getZoomButtonsController().setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			boolean zoomTipDisplayed;
			boolean pinTipDisplayed;
			@Override
			public void onVisibilityChanged(boolean visible) {
				
			}

			@Override
			public void onZoom(boolean zoomIn) {
				if (zoomIn) {
					mc.zoomIn();
				} else {
					mc.zoomOut();
				}
			}
			
		});
		
		ImageButton helpButton = (ImageButton)findViewById(R.id.help);
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		Toast.makeText(getApplicationContext(), "Press Help button for instructions", Toast.LENGTH_LONG).show();
		
	
	}	
	
	private void zoomToPoint(GeoPoint p, int zoomLevel) {
		mc.setZoom(zoomLevel);
		mc.animateTo(p);
		mapView.invalidate();
	}
	
	@Override
	public void finish() {
		try {
			// Swallows the failure when no GPS request was ever made and locMgr is still null.
			locMgr.removeUpdates(locLstnr);
		}
		catch (Exception e) {
			
		}
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// A screen destroyed without finish, as on a rotation, stops its GPS updates here.
		try {
			locMgr.removeUpdates(locLstnr);
		}
		catch (Exception e) {
			
		}
		super.onDestroy();
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}


	public class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			// The coordinates go through strings and back before conversion to microdegrees; the
			// map then zooms to level 20 on the fix.
			String[] coordinates = {String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude())};
			double lat = Double.parseDouble(coordinates[0]);
			double lng = Double.parseDouble(coordinates[1]);
			GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			zoomToPoint(p, 20);
			// Unregistering after the first fix means GPS runs for each menu request only until
			// one location arrives.
			locMgr.removeUpdates(locLstnr);
			locLstnr = null;

			// Hiding the indicator and showing the toast are posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.gps_indicator).setVisibility(View.GONE);
					Toast.makeText(LocationSelectActivity.this.getApplicationContext(), "Found your location", Toast.LENGTH_SHORT).show();

				}
			});
		}

		public void onProviderDisabled(String provider) {
			// The searching indicator is hidden because no fix will come while GPS is off.
			findViewById(R.id.gps_indicator).setVisibility(View.GONE);
			Toast.makeText(LocationSelectActivity.this.getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();

		}

		public void onProviderEnabled(String provider) {
			Toast.makeText(LocationSelectActivity.this.getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_map_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.gps_location:
			getGpsLocation();
			return true;
		case R.id.type_location:
			getTypedLocation();
			return true;
		case R.id.instructions:
			showDialog(DIALOG_INSTRUCTIONS);
			return true;
		// Unknown items are also reported as handled.
		default:
			return true;
		}
	}


	private void getGpsLocation() {
		findViewById(R.id.gps_indicator).setVisibility(View.VISIBLE);
		// Reuses a listener still waiting from an earlier request; one cleared by a fix is
		// rebuilt.
		if (locLstnr == null) {
			locLstnr = new MyLocationListener();
		}
		locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero time and zero distance ask for every update, though the listener stops after the
		// first.
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locLstnr);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
			case DIALOG_INSTRUCTIONS:
				return new InstructionsDialog(this);
			case DIALOG_TYPE_LOCATION:
				final TypeLocationDialog d = new TypeLocationDialog(this);
				// On dismiss, the map zooms to level 18 only when the dialog produced a point.
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						GeoPoint p = d.getCurrentLocation();
						if (p != null) {
							zoomToPoint(p, 18);
						}
					}
				});
				return d;
			default:
				return null;
		}
	}

	
	public void getTypedLocation() {
		showDialog(DIALOG_TYPE_LOCATION);
	}

	class MyMapOverlays extends Overlay {
		GeoPoint location = null;
		public MyMapOverlays(GeoPoint location) {
			this.location = location;
		}

		/**
		 * Draws the marker bitmap centered on the projected point by offsetting it by half its
		 * width and height; a null location draws nothing.
		 */
		public void draw(Canvas canvas, MapView mapView, boolean shadow)  {

			super.draw(canvas, mapView, shadow);

			if (location == null) {
				return;
			} 

			Point screenPoint=new Point();
			mapView.getProjection().toPixels(location, screenPoint);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);

			canvas.drawBitmap(bitmap,
					screenPoint.x - bitmap.getWidth() / 2, screenPoint.y
					- bitmap.getHeight() / 2, null);
		} 

		public boolean onTouchEvent(MotionEvent event, MapView mapView) {

			// Only a press while the zoom controls are visible does anything, and then the map
			// pans to the touched point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) { 
				if (!mapView.getZoomButtonsController().isVisible()) {
				
					return false;
				}
				GeoPoint p = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());

				System.out.println(p.getLatitudeE6() + " " + p.getLongitudeE6());

				mc.animateTo(p);

				// A marker is placed only at zoom 18 or higher, replacing the previous one.
				if (mapView.getZoomLevel() > 17) {
					MyMapOverlays marker = new MyMapOverlays(p);
					List listOfOverLays = mapView.getOverlays();
					listOfOverLays.clear();
					listOfOverLays.add(marker);
					mapView.invalidate();
				}

				return false; // let top event pass through to overlay
			} 

			return false;
		}
	}

}
