/*
 * Dialog that geocodes the typed text with " Philippines" appended, lists up to five matches, and
 * stores the tapped one as a GeoPoint. search starts the Geocoder lookup on a background thread.
 * The result list and progress-bar change are posted back through the owning Activity's
 * runOnUiThread, and the adapter reads addressList. After the dialog closes, callers read
 * getCurrentLocation. A selection leaves it set; cancel clears it to null.
 */
package xtend.noah;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TypeLocationDialog extends Dialog {

	/**
	 * Null until a row is picked.
	 */
	private GeoPoint currentLocation;
	/**
	 * Non-null while a lookup runs; it blocks further searches until searchForAddress clears it.
	 */
	private Thread runner;
	private List<Address> addressList = new ArrayList<Address>();
	private Activity currentActivity;
	
	public TypeLocationDialog(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		this.currentActivity = (Activity)context;
	}
	
	public GeoPoint getCurrentLocation()
	{
		return currentLocation;
	}
	
	public void onCreate(Bundle bundle)
	{
		setTitle("Find Location");
		setContentView(R.layout.type_location_dialog);
		
		ListView lv = (ListView) findViewById(R.id.results);
		lv.setAdapter(new AddressAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int which,
					long id) {
				selectLocation(which);
			}
			
		});
		
		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				search();
			}
			
		});
		
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				cancel();
			}
			
		});
		
	}
	
	public void cancel()
	{
		// Cleared on every cancel (Cancel button or Back) so callers can tell it apart from a
		// selection.
		currentLocation = null;
		super.cancel();
	}
	
	private void selectLocation(int which)
	{
		// which is the list row position, which indexes the same list the adapter displays.
		Address address = addressList.get(which);
		try
		{
			double lat = address.getLatitude();
			double lng = address.getLongitude();
			// GeoPoint takes microdegrees
			currentLocation = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
			// Dismiss rather than cancel, so the chosen location survives.
			dismiss();
		}
		catch (Exception e)
		{
			// On failure the dialog stays open so another row can be picked.
			Toast.makeText(getContext(),"Error extracting coordinates from this location", Toast.LENGTH_LONG)
				.show();
		}
	}
	
	private void search()
	{
		// Clicks while a lookup is running are ignored.
		if (runner == null)
		{
			ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
			bar.setVisibility(View.VISIBLE);
			runner = new Thread(new Runnable()
			{
				public void run()
				{
					searchForAddress();
				}
			});
			runner.start();
		}
	}
	
	private void searchForAddress()
	{
		Geocoder geoCoder = new Geocoder(
				getContext(), Locale.getDefault());
	    try {
	    	EditText box = (EditText) findViewById(R.id.search_box);
	        String search = box.getText().toString()+" Philippines";
	        System.out.println("Searching: "+search);
	        // Asks for at most five results; this call can block, which is why it runs off the UI
	        // thread.
	        List<Address> addresses = geoCoder.getFromLocationName(search, 5);
	        // A null result is treated as an empty list.
	        final List<Address> found = addresses != null ? addresses : new ArrayList<Address>();
	        // The views and the adapter's list are changed only on the UI thread.
	        currentActivity.runOnUiThread(new Runnable()
	        {
	        	public void run()
	        	{
	        		// The list is replaced on the UI thread before notifyDataSetChanged, so the
	        		// adapter's count and items always agree.
	        		addressList = found;
	        		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
	        		bar.setVisibility(View.GONE);
	        		ListView list = (ListView) findViewById(R.id.results);
	       			BaseAdapter adapter = (BaseAdapter)list.getAdapter();
	       			adapter.notifyDataSetChanged();
	        	}
	        });
	    }
	    catch (Exception e)
	    {
	    	// On failure the previous results stay listed; only the progress bar is hidden.
	    	e.printStackTrace();
	        currentActivity.runOnUiThread(new Runnable()
	        {
	        	public void run()
	        	{
	        		findViewById(R.id.progressBar).setVisibility(View.GONE);
	        	}
	        });
	    }
	    // Cleared on both paths, so the next Search click starts a new lookup.
	    runner = null;
	}
	
	class AddressAdapter extends BaseAdapter
	{

		public int getCount() {
			return addressList.size();
		}

		public Object getItem(int which) {
			return addressList.get(which);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled view is reused as the TextView this method always creates.
		 */
		public View getView(int which, View existingView, ViewGroup parent) {
			TextView tv = null;
			if (existingView != null)
				tv = (TextView)existingView;
			else
				tv = new TextView(getContext());
			Address address = addressList.get(which);
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<=address.getMaxAddressLineIndex(); i++)
			{
				sb.append(address.getAddressLine(i));
				if (i<address.getMaxAddressLineIndex())
					sb.append(", ");
			}
			tv.setText(sb.toString());
			return tv;
		}
		
	}

}
