/*
 * Shows flood reports as colored dots on a map, lets the user filter them by height and date, and
 * moves the view to a passed-in, GPS or typed location. A background thread downloads two report
 * feeds and turns each entry into a FloodDetail through processData. It stores the combined list
 * on the application object and signals the UI thread through a Handler. The map overlay draws
 * only once loadingDone is set, and it reads the shared list and the current filter on every
 * redraw, so changing either needs only an invalidate. GPS updates stop after the first fix or
 * when the screen closes.
 */
package xtend.noah;

import welrenix.framework.android.util.JSONParser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomButtonsController;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloodDataActivity extends MapActivity{
	public static final String noahReportUrl = 
		"http://noah-reports.example/NoahApp/noah/pull";
	
	public static final String nababahaUrl = "http://nababaha.com/report/cgi-bin/noahservice.php";
	
	public final static int DIALOG_FILTER = 0;
	public final static int DIALOG_INSTRUCTIONS = 1;
	public final static int DIALOG_TYPE_LOCATION = 2;
	
	/**
	 * Cleared when a download starts and set once the thread reports done or error; the overlay
	 * draws nothing while it is false.
	 */
	private boolean loadingDone;
	/**
	 * Replaced by a fresh FloodFilter when the filter is cleared, or by the object the filter
	 * dialog returns; isFiltered treats each null bound as absent.
	 */
	private FloodFilter filter = new FloodFilter();
	
	private MapView mapView;
	private MapController mc;
	
	private ProgressDialog progressDialog;
	private ProgressThread progressThread;
	
	/**
	 * Both stay null until the GPS menu item is used; the listener is dropped again after its
	 * first fix.
	 */
	private LocationManager locMgr;
	private MyLocationListener locLstnr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.view_floods_layout);
	    mapView = (MapView) findViewById(R.id.mapview1);
	    mc = mapView.getController();
	    
	    // Set up zoom buttons
	    mapView.setBuiltInZoomControls(true);
	    
	    // Set up satellite view toggle button
	    ToggleButton tb = (ToggleButton) findViewById(R.id.toggleButton1);
	    tb.setChecked(mapView.isSatellite());
    	tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mapView.setSatellite(isChecked);
			}
    	});
		
		// Retrieve latitude and longitude from intent
		Intent intent = getIntent();
		String latitude = intent.getStringExtra("latitude");
		String longitude = intent.getStringExtra("longitude");
		// Both extras must be present to center on a given point, and a non-numeric string makes
		// parseDouble throw here. Only the default view gets the flood overlay, so a screen opened
		// on a given point shows no report dots.
		if(latitude != null && longitude != null) {
			double lat = Double.parseDouble(latitude);
			double lng = Double.parseDouble(longitude);
			
			// GeoPoint takes microdegrees, and the cast truncates toward zero, e.g. 14.5797549
			// becomes 14579754.
			GeoPoint p = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
			zoomToPoint(p, 20);
		} else { // Defaults to a fixed point
			GeoPoint p = new GeoPoint(14579754, 121043122); // 14.579754,121.043122
			zoomToPoint(p, 12);
			
			// Draw stuff only if no point is specified
			MyMapOverlays marker = new MyMapOverlays(); // Add Map Overlays 
			List<Overlay> listOfOverLays = mapView.getOverlays();
			listOfOverLays.clear();                
			listOfOverLays.add(marker);
		}
		
		// Refresh mapView
		mapView.invalidate();
		
	    ImageButton helpButton = (ImageButton)findViewById(R.id.legend);
	    helpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
	    	
	    });
	    
	    Button cancelButton = (Button) findViewById(R.id.cancel);
	    cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, null);
				finish();
			}	    	
	    });
	    
	    // Override zoom buttons listener
	    // so zooming goes through our MapController.
	    mapView.getZoomButtonsController().setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			@Override
			public void onVisibilityChanged(boolean visible) {
			}
			
			@Override
			public void onZoom(boolean zoomIn) {
				if(zoomIn) {
					mc.zoomIn();
				} else {
					mc.zoomOut();
				}
			}	    	
	    });
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		LinkedList<FloodDetail> floodList = ((NoahApplication)getApplication()).getFloodList();
		// The list lives in the application object, so it is downloaded once per process. Later
		// starts reuse it, and only the refresh item fetches again. A download still running from
		// an earlier start is left to finish.
		if(floodList == null) {
			if(progressThread == null || !progressThread.isAlive()) {
				loadFloodData();
			}
		} else { 
			setLoadingDone(true);
			Toast.makeText(
					this, 
					"Press the zoom in and zoom out icons to magnify the view and see areas prone to flooding.  Press Help button for instructions.", 
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void finish() {
	    // locMgr and locLstnr are null until GPS is requested; the empty catch absorbs the
	    // resulting exception so closing always reaches super.finish.
	    try{
	    	locMgr.removeUpdates(locLstnr);
	    } catch(Exception e) {
	    	
	    }
	    
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
	    // A screen destroyed without finish, as on a rotation, stops its GPS updates here.
	    try{
	    	locMgr.removeUpdates(locLstnr);
	    } catch(Exception e) {
	    	
	    }
	    
		super.onDestroy();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Order matters here. Clearing loadingDone first stops the overlay from drawing while a new
	 * list is built. The thread must be constructed here on the UI thread because its Handler
	 * binds to the constructing thread. Showing the dialog after start is still fine, since the
	 * dismiss arrives as a message that the UI thread handles only after this method returns.
	 */
	public void loadFloodData() {
		setLoadingDone(false);
		initProgressDialog();
		progressThread = new ProgressThread();
		progressThread.start();
		progressDialog.show();
	}
	
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Downloading flood data...");
		// Not cancelable, so the spinner stays up until the Handler dismisses it on a done or
		// error message.
		progressDialog.setCancelable(false);
	}
	
	/**
	 * Returns true when the report lies outside any bound that is set; bounds are inclusive and
	 * null bounds are ignored. With min 2 and max 5, heights 2 through 5 pass and 6 is hidden. A
	 * report with no date passes both date bounds. If min exceeds max, e.g. 5 and 2, every height
	 * breaks one of them and nothing is drawn.
	 */
	private boolean isFiltered(FloodDetail fd) {
		return 
			(
					(filter.getFilteredHeightMax() != null && fd.getHeight() > filter.getFilteredHeightMax())
					||
					(filter.getFilteredHeightMin() != null && fd.getHeight() < filter.getFilteredHeightMin())
			) ||
			(
					(filter.getStartDate() != null && fd.getDate() != null && fd.getDate().getTime() < filter.getStartDate().getTime())
					||
					(filter.getEndDate() != null && fd.getDate() != null && fd.getDate().getTime() > filter.getEndDate().getTime())
			);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.map_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.filter:
			showDialog(DIALOG_FILTER);
			break;
		case R.id.legend:
			displayLegend();
			break;
		case R.id.clearFilter:	
			filter = new FloodFilter();
			// Makes the overlay redraw against the fresh filter at once.
			mapView.invalidate();
			break;
		case R.id.gps_location:
			getGpsLocation();
			break;
		case R.id.type_location:
			showDialog(DIALOG_TYPE_LOCATION);
			break;
		case R.id.instructions:
			showDialog(DIALOG_INSTRUCTIONS);
			break;
		case R.id.refresh:
			loadFloodData();
			break;
		}
		return true;
	}
	
	/**
	 * Reads every top-level key of the reply as an array of report objects with lat, lng, height
	 * and date, and appends them to the list passed in, so both feeds collect into one list. Each
	 * key has its own try: a missing field or a date shorter than ten characters throws, skips the
	 * rest of that key's array, and keeps the reports already added.
	 */
	private void processData(JSONObject reply, List<FloodDetail> floodList) {
		for(Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
			try{
				final String key = keys.next();
				JSONArray jsonArray = reply.getJSONArray(key);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					FloodDetail fd = new FloodDetail();					
					// Latitude and Longitude
					double lat = json.getDouble("lat");
					double lng = json.getDouble("lng");
					
				    GeoPoint point = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
				    fd.setPoint(point);
					
					// Flood Height
				    int floodHeight = json.getInt("height");
				    fd.setHeight(floodHeight);
				    Paint p = new Paint();
				    // Heights 0 through 8 get one of four colors by band; any other height keeps
				    // the new Paint's default color, black.
				    switch(floodHeight) {
				    case 0:
				    	p.setColor(Color.rgb(0x09, 0xb0, 0x2c));
				    	break;
				    case 1:
				    case 2:
				    case 3:
				    	p.setColor(Color.rgb(0xfe, 0xf6, 0x02));
				    	break;
				    case 4:
				    case 5:
				    	p.setColor(Color.rgb(0xe6, 0x7a, 0x16));
				    	break;
				    case 6:
				    case 7:
				    case 8:
				    	p.setColor(Color.rgb(0xda, 0x26, 0x1e));
				    	break;
				    }
				    fd.setColor(p);
				    
				    // Date
				    String dateString = json.getString("date").substring(0, 10);
				    Date date = null;
				    try {
				    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				    	date = sdf.parse(dateString);
				    } catch(Exception e) {
				    	// if the above doesn't work, parse as Y-m-d
				    	try {
				    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				    		date = sdf.parse(dateString);
				    	} catch(Exception ex) {
				    		// No date
				    	}
				    }
				    
				    fd.setDate(date);
				    
				    // Add FloodDetail to list of FloodDetails
					floodList.add(fd);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog d) {
		// showDialog creates the filter dialog once and reuses it, so each showing is handed the
		// current filter; after a clear it would otherwise still edit the replaced object.
		switch(id) {
		case DIALOG_FILTER:		
			((FloodFilterDialog) d).setFloodFilter(filter);
			break;
		}
	}
	
	public Dialog onCreateDialog(int id, Bundle b) {
		Dialog dialog;
		switch(id) {
		case DIALOG_FILTER:	
			final FloodFilterDialog d = new FloodFilterDialog(this, filter);
			dialog = d;
			// Runs on Filter and on Cancel alike, since cancel also dismisses; after Cancel the
			// dialog still holds the same object, so the assignment changes nothing.
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					filter = d.getFloodFilter();
					System.out.println(filter);
				}    	
			});
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}    	
			});
			break;
			
		case DIALOG_INSTRUCTIONS:
			dialog = new FloodInstructionsDialog(this);
			break;
			
		case DIALOG_TYPE_LOCATION:
			final TypeLocationDialog tld = new TypeLocationDialog(this);
			dialog = tld;
			tld.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GeoPoint p = tld.getCurrentLocation();
					// A null location leaves the view unchanged.
					if(p != null) {
						zoomToPoint(p, 18);
					}
				}    	
			});
			break;
			
		default: 
			dialog = null;
		}
		
		return dialog;
	}
	
	private boolean isLoadingDone() {
		return loadingDone;
	}
	
	private synchronized void setLoadingDone(boolean loadingDone) {
		this.loadingDone = loadingDone;
	}
	 
	private void displayLegend() {
		ImageView legend = (ImageView)findViewById(R.id.legend_pic);
		// INVISIBLE counts as hidden and is turned to VISIBLE.
		if(legend.getVisibility() == View.VISIBLE) {
			legend.setVisibility(View.GONE);
		} else {
			legend.setVisibility(View.VISIBLE);
		}
	}
	
	private void getGpsLocation() {
		// Set GPS indicator icon to on
		findViewById(R.id.gps_indicator).setVisibility(View.VISIBLE);
	    if (locLstnr == null) {
	    	locLstnr = new MyLocationListener();
	    }        
	    locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // Time and distance thresholds of zero ask for every fix; the listener removes itself
	    // after the first one and hides the indicator shown above.
	    locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locLstnr);
	}
	
	private void zoomToPoint(GeoPoint p, int zoomLevel) {
		mc.setZoom(zoomLevel);
		mc.animateTo(p);
		mapView.invalidate();
	}
	
	public class MyLocationListener implements LocationListener {
	    /**
	     * The round trip through strings gives back the same double values.
	     */
	    public void onLocationChanged(Location loc) {
	    	// Retrieve latitude and longitude from location provider
	    	String[] coordinates = new String[] { String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude())};
			// Create geopoint now
			double lat = Double.parseDouble(coordinates[0]);
			double lng = Double.parseDouble(coordinates[1]);
			GeoPoint p = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
			zoomToPoint(p, 20);
			// Stops after one fix and drops the listener, so the next GPS request registers a
			// fresh one.
			locMgr.removeUpdates(locLstnr);
			locLstnr = null;
	    	runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			findViewById(R.id.gps_indicator).setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "Found your location", Toast.LENGTH_SHORT).show();
				} 
	    	});
	    }
	
	    public void onProviderDisabled(String provider) {
	    	Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
	    }
	
	    public void onProviderEnabled(String provider) {
	    	Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
	    }
	
	    public void onStatusChanged(String provider, int status, Bundle extras) {

	    }
	}
	
	class MyMapOverlays extends Overlay {      
	    public MyMapOverlays() {
	    }
	    
	    @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
            
            // Draws nothing until a download has finished. The list is read from the application
            // object on every pass, so a refreshed list appears on the next redraw.
            if(isLoadingDone()) {
            	Point screenPoint = new Point();
            	// The radius scales with the shorter canvas side and never drops below 1 px; for
            	// example, a 480 px side gives 3.36 px.
            	float dotRadius = Math.max(Math.min(canvas.getWidth(), canvas.getHeight()) * 0.007f, 1);
            	LinkedList<FloodDetail> floodList = ((NoahApplication)getApplication()).getFloodList();
            	if(floodList != null) {
            		for(FloodDetail fd : floodList) {        		
        		        mapView.getProjection().toPixels(fd.getPoint(), screenPoint);	
        				// Points projected off the canvas are skipped before the filter test.
        				if(screenPoint.x >= 0 && screenPoint.x <= canvas.getWidth() &&
        						screenPoint.y >= 0 && screenPoint.y <= canvas.getHeight()
        						) {     
        	        		if(!isFiltered(fd)) {
        	        			// Draw circle scaled to the canvas size
        		        		canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, fd.getColor());
        	        		}
        				}
        			}
            	}
            }
        }
	}
	
	private class ProgressThread extends Thread {
        ProgressThread() { }
 
        /**
         * This Handler is a field of a thread object constructed on the UI thread, so it delivers
         * to the UI thread, where dialog and map calls are allowed. A bundle may carry done,
         * error, message or a mix of them; a message alone only shows a toast and leaves the
         * spinner up.
         */
        Handler mHandler = new Handler() {
        	@Override
            public void handleMessage (Message msg) {
                // Get the result from the message bundle
	    		if(msg.getData().getBoolean("done")) {
		        	progressDialog.dismiss();         
		        	setLoadingDone(true);
		        	mapView.invalidate();
		        	Toast.makeText(
                			FloodDataActivity.this, 
                			"Press the zoom in and zoom out icons to magnify the view and see areas prone to flooding. Press Help button for instructions", 
                			Toast.LENGTH_LONG).show();
	    		} 
	    		
	    		if(msg.getData().getBoolean("error")) {
		        	progressDialog.dismiss();         
		        	setLoadingDone(true);
		        	mapView.invalidate();
	    		} 
	    		
	    		if(msg.getData().getString("message") != null) {
		    		Toast toast = Toast.makeText(
		    				getApplicationContext(), 
		    				msg.getData().getString("message"), 
		    				Toast.LENGTH_LONG);
		    		toast.show();
	    		}
	    	}
	    };
 
        @Override
        public void run() {
        	// Each feed has its own try, so a failing feed posts a toast and the other is still
        	// read. The list is stored and done is sent even if both fail, leaving an empty list.
        	// The outer catch sends error with the exception text, which also ends the spinner.
        	try {
		        JSONParser parser = new JSONParser();
		        LinkedList<FloodDetail> floodList = new LinkedList<FloodDetail>();
		        try {
				    // Get from the report server
		        	JSONObject reply = parser.getJSONFromUrl(
					        noahReportUrl
					        );
					processData(reply, floodList);
		        } catch(Exception e) {
		        	Message msg = mHandler.obtainMessage();
				    
		        	Bundle b = new Bundle();
				    b.putString("message", "Unable to retreive data from NoahReports");
				    msg.setData(b);
				     
				    mHandler.sendMessage(msg);
		        }
		        
		        try {
				    // Get for Nababaha.com
		        	parser.setCheckJsonp(false);
		        	JSONObject reply = parser.getJSONFromUrl(
					        nababahaUrl
					        );
					processData(reply, floodList);
		        } catch(Exception e) {
		        	Message msg = mHandler.obtainMessage();
				    
		        	Bundle b = new Bundle();
				    b.putString("message", "Unable to retreive data from Nababaha.com");
				    msg.setData(b);
				     
				    mHandler.sendMessage(msg);
		        }
		        ((NoahApplication)getApplication()).setFloodList(floodList);
		    
	            // Send "done" message to the Handler
	            Message msg = mHandler.obtainMessage();
	            Bundle b = new Bundle();
	            b.putBoolean("done", true);
	            msg.setData(b);
	            mHandler.sendMessage(msg);
        	} catch(Exception e) {
        		Message msg = mHandler.obtainMessage();
                
        		Bundle b = new Bundle();
                b.putString("message", e.getMessage());
                b.putBoolean("error", true);
                msg.setData(b);
                mHandler.sendMessage(msg);
        	}
        }
    }
}
