/*
 * Drives the whole app through AppDriver, with every HTTP fetch routed by the JVM proxy properties
 * to a local HttpServer that answers each feed URL from the feeds map. The answer can be held back
 * by a latch. Each test opens the flood map from the menu and waits for its progress dialog to
 * close. It then compares the floods the application kept, and the dots the overlays draw, against
 * what the Flood records predict. Filtering, refreshing, a failed feed, leaving during a download,
 * and the search, GPS and help menu items of both maps are covered this way.
 */
package xtend.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welrenix.framework.xtend.ui.android.wizard.editor.DateDialogView;
import welrenix.framework.xtend.ui.android.wizard.editor.TimeDialogView;

/** The flood history map (feeds through a local proxy) and the helpers of both maps. */
@RunWith(RobolectricTestRunner.class)
public class FloodMapTest {
	/**
	 * The date field uses three written forms. A carries a time of day that kept() drops, and B
	 * and E use the slash form, which is expected to be read day first. The day field is what the
	 * app should keep.
	 */
	private static final Flood A = new Flood(14.58, 121.04, 2, "2012-08-07 10:00:00", "2012-08-07"),
			B = new Flood(14.57, 121.05, 7, "08/08/2012", "2012-08-08"), C = new Flood(14.59, 121.03, 4, "2012-09-01", "2012-09-01"),
			D = new Flood(14.575, 121.035, 0, "2012-08-10", "2012-08-10"), E = new Flood(14.585, 121.045, 3, "01/07/2012", "2012-07-01"),
			F = new Flood(14.565, 121.055, 4, "2012-08-20", "2012-08-20");
	private HttpServer server;
	/** Feed URL to the body the proxy answers with; no body gives status 500. */
	private final Map<String, String> feeds = new HashMap<>();
	/** The proxy answers once this opens. */
	private volatile CountDownLatch answer = new CountDownLatch(0);

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back for http.proxyPort.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				// The default latch has count 0, so the server answers at once unless a test
				// installs a closed one.
				answer.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// A proxied request carries the absolute URL
			String body = feeds.get(ex.getRequestURI().toString());
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			// A length of -1 tells HttpServer there is no body, so a missing feed gives a bare
			// 500.
			ex.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		// These properties send every connection made with URL.openConnection to this server, so
		// the feed URLs never have to resolve.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		// The proxy and the store are reset so that the next test starts with a direct network and
		// opens its own store.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
		AppDriver.closeStore();
	}

	@Test
	public void floodHistoryShowsFilterClearsAndRefreshes() {
		// The report feed is wrapped as JSONP to exercise the unwrapping. The second feed spreads
		// its entries over two keys, and all of them are expected in order after the report feed's
		// entries.
		feeds.put(FloodDataActivity.noahReportUrl, "noah({\"reports\":[" + A + "," + B + "]});");
		feeds.put(FloodDataActivity.nababahaUrl, "{\"a\":[" + C + "," + D + "," + E + "],\"b\":[" + F + "]}");
		FloodDataActivity map = openFloodMap();
		assertEquals(kept(A, B, C, D, E, F), kept(map));
		assertEquals(dotsOf(map, A, B, C, D, E, F), dots(map));

		// heights 2..4 from 7 Aug (A's day) to 31 Aug 2012: D is too low, B too high, E too early, C too late
		menu(map, "Filter");
		Dialog d = ShadowDialog.getLatestDialog();
		// Each click ticks a bound's checkbox, so all four bounds apply.
		for (int id : new int[] {R.id.minCheckBox, R.id.maxCheckBox, R.id.startCheckBox, R.id.endCheckBox}) {
			d.findViewById(id).performClick();
		}
		((Spinner) d.findViewById(R.id.minHeight)).setSelection(2);
		((Spinner) d.findViewById(R.id.maxHeight)).setSelection(4);
		((DatePicker) d.findViewById(R.id.startDate)).updateDate(2012, 7, 7);
		((DatePicker) d.findViewById(R.id.endDate)).updateDate(2012, 7, 31);
		d.findViewById(R.id.filter).performClick();
		driver.follow();
		// A falls on the start day and still passes, so the start bound takes in that whole day
		// despite A's time.
		assertEquals(dotsOf(map, A, F), dots(map));

		// unticked bounds no longer filter: D and E come back
		menu(map, "Filter");
		// d is not fetched again, so these clicks reach the shown dialog only if the activity
		// reuses one dialog instance each time.
		d.findViewById(R.id.minCheckBox).performClick();
		d.findViewById(R.id.startCheckBox).performClick();
		d.findViewById(R.id.filter).performClick();
		driver.follow();
		// Max and end are still ticked, so B (height 7) and C (after the end) stay hidden.
		assertEquals(dotsOf(map, A, D, E, F), dots(map));

		// the dialog shows the filter again
		menu(map, "Filter");
		assertFalse(((CheckBox) d.findViewById(R.id.minCheckBox)).isChecked());
		assertTrue(((CheckBox) d.findViewById(R.id.endCheckBox)).isChecked());
		assertEquals(4, ((Spinner) d.findViewById(R.id.maxHeight)).getSelectedItemPosition());
		d.findViewById(R.id.cancel).performClick();
		driver.follow();

		menu(map, "Clear filter");
		assertEquals(dotsOf(map, A, B, C, D, E, F), dots(map));

		feeds.put(FloodDataActivity.nababahaUrl, "{\"a\":[" + D + "]}");
		menu(map, "Refresh");
		waitLoaded();
		// The reports are replaced, not appended: the six earlier entries are gone and only A, B
		// and the new D remain.
		assertEquals(kept(A, B, D), kept(map));
		assertEquals(dotsOf(map, A, B, D), dots(map));
	}

	@Test
	public void returningDuringTheDownloadKeepsOneDownload() {
		feeds.put(FloodDataActivity.noahReportUrl, "{\"reports\":[" + A + "]}");
		feeds.put(FloodDataActivity.nababahaUrl, "{}");
		// The closed latch holds the proxy, so the download is still running while the screen is
		// left and shown again.
		answer = new CountDownLatch(1);
		driver = AppDriver.launch();
		driver.clickRow((ListView) driver.current().findViewById(R.id.list), "View Flood History");
		FloodDataActivity map = driver.current(FloodDataActivity.class);
		driver.leaveAndReturn();
		answer.countDown();
		waitLoaded();
		// Every dialog shown so far must be closed, including any progress dialog opened on the
		// return.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("a download dialog stays", d.isShowing());
		}
		// A appears exactly once.
		assertEquals(kept(A), kept(map));
	}

	@Test
	public void failedFeedLeavesTheMapOpenWithTheError() {
		// no answer for the report server; a bad entry ends its array, the next key still counts
		feeds.put(FloodDataActivity.nababahaUrl, "{\"a\":[" + C + ",{\"lat\":1}," + D + "],\"b\":[" + F + "]}");
		// The report URL has no feed, so the proxy answers 500 and that download fails.
		FloodDataActivity map = openFloodMap();
		assertTrue(ShadowToast.showedToast("Unable to retreive data from NoahReports"));
		// D, which comes after the bad entry, is lost; F under the next key is kept.
		assertEquals(kept(C, F), kept(map));
		assertEquals(dotsOf(map, C, F), dots(map));
	}

	/**
	 * Robolectric's ShadowGeocoder (4.18) answers only the listener form of getFromLocationName;
	 * the app calls the blocking form.
	 */
	@Implements(Geocoder.class)
	public static class NameGeocoder {
		/**
		 * These are static because Robolectric creates the shadow instances itself; the test sets
		 * found and reads searched.
		 */
		static List<Address> found;
		static String searched;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// max is ignored, and the whole found list is returned.
			searched = name;
			return found;
		}
	}

	@Test
	@Config(shadows = NameGeocoder.class)
	public void legendAndHelpersOnTheFloodMapAndTheLocationMap() {
		// Empty feeds leave the map with no dots, so only the menu helpers are exercised.
		feeds.put(FloodDataActivity.noahReportUrl, "{}");
		feeds.put(FloodDataActivity.nababahaUrl, "{}");
		FloodDataActivity floods = openFloodMap();
		menu(floods, "Legend");
		assertEquals(View.VISIBLE, floods.findViewById(R.id.legend_pic).getVisibility());
		menu(floods, "Legend");
		assertEquals(View.GONE, floods.findViewById(R.id.legend_pic).getVisibility());
		helpers(floods, FloodInstructionsDialog.class);
		// The flood map's own cancel button closes it. The current(NoahMenuSystem.class) call
		// below then follows back to the menu.
		driver.current().findViewById(R.id.cancel).performClick();

		// the location map, from the report's "Where?" page
		driver.clickRow((ListView) driver.current(NoahMenuSystem.class).findViewById(R.id.list), "Report a Flood");
		driver.clickRow((ListView) driver.current().findViewById(R.id.list), "Send Flood Report");
		// The page's date and time are each confirmed through their editor's dialog before Next is
		// pressed.
		for (Class<?> editor : new Class<?>[] {DateDialogView.class, TimeDialogView.class}) {
			find(driver.current().getWindow().getDecorView(), editor).performClick();
			driver.follow();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			driver.follow();
		}
		driver.current().findViewById(R.id.next).performClick();
		driver.follow();
		// Tapping the GPS editor is expected to open LocationSelectActivity, which current(...)
		// checks.
		find(driver.current().getWindow().getDecorView(), GPSEditorView3.class).performClick();
		helpers(driver.current(LocationSelectActivity.class), InstructionsDialog.class);
	}

	/**
	 * Searches depth first in child order and returns the first match, or null if there is none.
	 */
	private static View find(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void helpers(Activity a, Class<? extends Dialog> instructions) {
		MapView map = (MapView) a.findViewById(R.id.mapview1);
		Address place = new Address(Locale.getDefault());
		place.setAddressLine(0, "Quiapo, Manila");
		place.setLatitude(14.598);
		place.setLongitude(120.984);
		NameGeocoder.found = Arrays.asList(place);
		menu(a, "Find a place");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.search_box)).setText("Quiapo");
		d.findViewById(R.id.search).performClick();
		ListView results = (ListView) d.findViewById(R.id.results);
		// Waits up to 100 × 50 ms, about 5 seconds, for the search results to fill the list.
		for (int i = 0; i < 100 && results.getAdapter().getCount() == 0; i++) {
			sleepAndFollow();
		}
		driver.clickRow(results, "Quiapo, Manila");
		// Picking a result centres the map on it at zoom 18.
		assertCentre(map, 14.598, 120.984, 18);
		// The typed text reaches the geocoder with " Philippines" appended, so "Quiapo" becomes
		// "Quiapo Philippines".
		assertEquals("Quiapo Philippines", NameGeocoder.searched);

		menu(a, "My location (GPS)");
		assertEquals(View.VISIBLE, a.findViewById(R.id.gps_indicator).getVisibility());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(14.65);
		fix.setLongitude(121.07);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		driver.follow();
		// A GPS fix centres the map at zoom 20 and hides the indicator.
		assertCentre(map, 14.65, 121.07, 20);
		assertEquals(View.GONE, a.findViewById(R.id.gps_indicator).getVisibility());

		// Find a place left with Back keeps the map at the fix
		menu(a, "Find a place");
		ShadowDialog.getLatestDialog().onBackPressed();
		driver.follow();
		assertCentre(map, 14.65, 121.07, 20);

		menu(a, "Instructions");
		assertTrue(instructions.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());

		// a GPS request ends with the screen, also when it is destroyed without finishing
		menu(a, "My location (GPS)");
		// recreate destroys the screen without finishing it. The empty listener list then shows
		// the pending request was removed anyway.
		driver.recreate();
		assertTrue(shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Set by launch() in each test; follow() and the helpers below use it.
	 */
	private AppDriver driver;

	private FloodDataActivity openFloodMap() {
		driver = AppDriver.launch();
		driver.clickRow((ListView) driver.current().findViewById(R.id.list), "View Flood History");
		FloodDataActivity map = driver.current(FloodDataActivity.class);
		waitLoaded();
		// The map must still be on top after loading, so a failed feed does not close it.
		assertSame(map, driver.current());
		return map;
	}

	private void sleepAndFollow() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		driver.follow();
	}

	/** Until the download's progress dialog closes. */
	private void waitLoaded() {
		// Up to 200 × 50 ms, about 10 seconds. This relies on the latest dialog being the
		// download's progress dialog.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			sleepAndFollow();
		}
		assertFalse("still downloading", ShadowDialog.getLatestDialog().isShowing());
	}

	/** Selects the options-menu item with this title, as the menu would. */
	private void menu(Activity a, String title) {
		// A fresh menu is built each time, so items that the activity changes between calls show
		// their current titles.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				a.onOptionsItemSelected(menu.getItem(i));
				driver.follow();
				return;
			}
		}
		throw new AssertionError("No menu item " + title);
	}

	private static void assertCentre(MapView map, double lat, double lng, int zoom) {
		// GeoPoint takes microdegrees, so 14.598 becomes 14598000 after the cast.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), new Point());
		// Position and zoom are compared as one string, so a failure shows both. The centre is
		// rounded: a width of 481 gives 240.5 and then 241.
		assertEquals(Math.round(map.getWidth() / 2.0) + "," + Math.round(map.getHeight() / 2.0) + " zoom " + zoom, p.x + "," + p.y + " zoom " + map.getZoomLevel());
	}

	/** A feed entry (toString gives its JSON) and what the app should keep of it. */
	private record Flood(double lat, double lng, int height, String date, String day) {
		GeoPoint point() {
			// The int cast truncates toward zero, the same conversion kept(Flood...) and dotsOf
			// use.
			return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		}

		@Override
		public String toString() {
			// Numbers print through Double.toString, so 14.58 appears as 14.58 in the JSON.
			return "{\"lat\":" + lat + ",\"lng\":" + lng + ",\"height\":" + height + ",\"date\":\"" + date + "\"}";
		}
	}

	private static List<String> kept(Flood... floods) {
		List<String> out = new ArrayList<>();
		for (Flood f : floods) {
			out.add(f.point().getLatitudeE6() + "," + f.point().getLongitudeE6() + " h" + f.height + " " + f.day);
		}
		return out;
	}

	private static List<String> kept(FloodDataActivity map) {
		List<String> out = new ArrayList<>();
		for (FloodDetail fd : ((NoahApplication) map.getApplication()).getFloodList()) {
			// SimpleDateFormat uses the default time zone and drops the time, matching the day
			// form of Flood.
			out.add(fd.getPoint().getLatitudeE6() + "," + fd.getPoint().getLongitudeE6() + " h" + fd.getHeight() + " "
					+ new SimpleDateFormat("yyyy-MM-dd").format(fd.getDate()));
		}
		return out;
	}

	/** "x,y colour" of each dot the map's overlays draw. */
	private static List<String> dots(Activity a) {
		MapView map = (MapView) a.findViewById(R.id.mapview1);
		List<String> out = new ArrayList<>();
		// Only drawCircle is recorded. Other drawing goes to the bitmap, which exists only to back
		// the canvas.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float r, Paint p) {
				// toHexString gives lowercase digits without leading zeros, as dotsOf does, so the
				// two lists compare directly.
				out.add((int) x + "," + (int) y + " " + Integer.toHexString(p.getColor()));
			}
		};
		for (Overlay o : map.getOverlays()) {
			o.draw(canvas, map, false);
		}
		return out;
	}

	/** The dots expected for these floods: at their points, coloured by height. */
	private static List<String> dotsOf(Activity a, Flood... floods) {
		MapView map = (MapView) a.findViewById(R.id.mapview1);
		// Indexed by height, so heights run from 0 to 8. Heights 1 to 3 share one colour, 4 and 5
		// share one, and 6 to 8 share one.
		int[] colours = {0xff09b02c, 0xfffef602, 0xfffef602, 0xfffef602, 0xffe67a16, 0xffe67a16, 0xffda261e, 0xffda261e, 0xffda261e};
		List<String> out = new ArrayList<>();
		for (Flood f : floods) {
			Point p = map.getProjection().toPixels(f.point(), new Point());
			out.add(p.x + "," + p.y + " " + Integer.toHexString(colours[f.height]));
		}
		return out;
	}
}
