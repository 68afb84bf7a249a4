/*
 * Sends flood reports end to end through the app's screens: the main menu, the wizard pages, the
 * confirmation, and a local HttpServer that splits each multipart POST into its named parts. The
 * first test sends two complete reports, one from a GPS fix with a camera picture and one pinned
 * by hand with a gallery picture and no details. It checks every message field, the picture bytes,
 * and that the sent list survives reopening the store. The second test walks each validator, the
 * map's and the pictures' failure paths, and three failing servers, and ends with nothing sent.
 */
package xtend.noah;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowZoomButtonsController;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.ReportList;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.ui.android.wizard.editor.AbstractDialogView;
import welrenix.framework.xtend.ui.android.wizard.editor.DateDialogView;
import welrenix.framework.xtend.ui.android.wizard.editor.TimeDialogView;
import welrenix.framework.xtend.ui.android.wizard.report.bean2.BeanWizard2;
import welrenix.framework.xtend.ui.android.wizard.report.camera.GenericCameraActivity;
import welrenix.framework.xtend.ui.android.wizard.report.camera.ImageViewActivity;
import welrenix.framework.xtend.ui.android.wizard.report.camera.MediaListWizard;
import welrenix.framework.xtend.ui.sender.http.HttpSender;

/**
 * Issue 3: a flood report goes from the main menu through its wizard to the HTTP server named in
 * Admin Options (a local server here).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFloodTest {
	/**
	 * Recorded at construction, before any picture is written, so tearDown removes /sdcard only
	 * when the test created it.
	 */
	private final boolean hadSdcard = new File("/sdcard").exists();
	/**
	 * Files written for the camera, deleted in tearDown.
	 */
	private final List<File> pictures = new ArrayList<>();
	/** The parts of each request the server got, by field name. */
	private final List<Map<String, byte[]>> received = new CopyOnWriteArrayList<>();
	/**
	 * The second test stops it and sets it to null to stand for a server that is down; tearDown
	 * stops whichever server is current.
	 */
	private HttpServer server;
	/**
	 * Set by launchWith; all the helpers drive this one driver.
	 */
	private AppDriver app;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		// GenericCameraActivity keeps its pictures in /sdcard/XtendCamera
		for (File f : pictures) {
			f.delete();
		}
		// Deleting a directory works only when it is empty, so this follows the loop that removes
		// the pictures.
		new File("/sdcard/XtendCamera").delete();
		if (!hadSdcard) {
			new File("/sdcard").delete();
		}
		AppDriver.closeStore();
	}

	@Test
	public void sendsTwoReportsFromTheMainMenuToTheServer() throws Exception {
		// The server starts before the launch so its URL can go into Admin Options right away.
		String url = startServer();
		DataModel model = launchWith(url);
		// The sent list is read once and then grows as each report is sent.
		ReportList sent = model.getReport("Flood Report").getSentList();

		// Report 1: GPS fix, camera picture, "!" in the details
		openNewReport();
		// The picker's months start at zero, so (2011, 5, 7, 15, 5) becomes 6/7/2011 and 3:05 PM
		// on the confirmation and in the message.
		when(2011, 5, 7, 15, 5);
		BeanWizard2 where = next(BeanWizard2.class);
		LocationSelectActivity map = openMap(where);
		map.findViewById(R.id.help).performClick();
		// Picks GPS from the map's menu; the fix simulated below then centres the map on it.
		shadowOf(map).clickMenuItem(R.id.gps_location);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(14.6507);
		fix.setLongitude(121.1029);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		app.follow();
		MapView mapView = (MapView) map.findViewById(R.id.mapview1);
		// This first tap only brings up the zoom buttons; the pin is placed by the tap inside
		// pin().
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2); // shows the zoom buttons
		String pin1 = pin(map, mapView.getWidth() / 2, mapView.getHeight() / 2);
		// The centre pin matches the fix to within 1e-5 degrees, which shows the map was centred
		// on it.
		assertEquals(14.6507, Double.parseDouble(pin1.split(",")[0]), 1e-5);
		assertEquals(121.1029, Double.parseDouble(pin1.split(",")[1]), 1e-5);

		MediaListWizard media = next(MediaListWizard.class);
		app.clickRow((ListView) media.findViewById(R.id.list), "Tap here to take a picture");
		// Auto-rotation is switched on before the camera so the check after it can see the setting
		// is still on.
		Settings.System.putInt(media.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE); // Take picture
		app.current(GenericCameraActivity.class);
		// The capture intent left the app; its EXTRA_OUTPUT names the file the camera is to write.
		Intent capture = app.outsideIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		pictures.add(file);
		byte[] photo1 = jpeg(40, 30);
		Files.write(file.toPath(), photo1);
		// Recreating before the answer checks that the picture's file path survives the app being
		// rebuilt, as when the system ends the app behind the camera.
		app.recreate(); // the system ended the app while the camera was open
		// RESULT_OK with no data: the picture is read from the file written above, 40 by 30 px.
		app.answer(capture, Activity.RESULT_OK, null);
		ListView pics = (ListView) app.current(MediaListWizard.class).findViewById(R.id.list);
		assertTrue(AppDriver.texts(pics).contains("40 x 30 px"));
		assertEquals(1, Settings.System.getInt(media.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
		// A long press on the picture row offers its actions; View picture opens the picture at
		// its full 40 px width.
		assertTrue(AppDriver.rows(pics).get(0).performLongClick());
		app.clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "View picture");
		ImageView shown = (ImageView) app.current(ImageViewActivity.class).findViewById(R.id.imageView);
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		app.current().onBackPressed();
		app.follow();

		BeanWizard2 details = next(BeanWizard2.class);
		// The "!" typed in the details comes back as "." on the confirmation and in the message,
		// where "!" separates the date from the time and the height from the details.
		details(details, "4 - Medium (orange)", "Knee deep! Cars stuck in Para\u00f1aque");
		ConfirmWizard confirm = next(ConfirmWizard.class);
		assertEquals(Arrays.asList("Confirming 1/1", "Date: 6/7/2011 3:05 PM", "Location: " + pin1,
				"Flood Height: 4 - Medium (orange)", "Details: Knee deep. Cars stuck in Para\u00f1aque", "Picture:", "Previous", "Next"),
				AppDriver.texts(confirm.findViewById(android.R.id.content)));
		// The confirmation shows the picture 20 px wide, half of the 40 px original.
		assertEquals(20, ((BitmapDrawable) ((ImageView) confirm.findViewById(R.id.picture)).getDrawable()).getBitmap().getWidth());
		send(confirm);
		assertEquals(1, sent.size());
		// The message is the report's id, date!time, the pin, 1, then the leading 4 of the flood
		// height!details.
		assertReceived(received.get(0), sent.get(0).getId() + ";6/7/2011!3:05 PM;" + pin1 + ";1;4!Knee deep. Cars stuck in Para\u00f1aque", photo1);

		// Report 2: the map zoomed by its buttons, a picture from the gallery, no details
		openNewReport();
		// Month 0 is January, so (2024, 0, 15, 9, 45) becomes 1/15/2024 and 9:45 AM.
		when(2024, 0, 15, 9, 45);
		where = next(BeanWizard2.class);
		map = openMap(where);
		mapView = (MapView) map.findViewById(R.id.mapview1);
		// The tap at (10, 10) only shows the zoom buttons; zoomTo then zooms in to 18 so that the
		// pin at (100, 120) takes.
		tap(mapView, 10, 10); // shows the zoom buttons
		zoomTo(mapView, 18);
		String pin2 = pin(map, 100, 120);
		media = next(MediaListWizard.class);
		// The content resolver gives the new gallery row a DATA path, and the JPEG is written
		// there so the app can read the picture.
		ContentValues row = new ContentValues(); // a picture in the gallery
		row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "street.jpg");
		row.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		Uri picked = media.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		byte[] photo2 = jpeg(24, 32);
		try (Cursor c = media.getContentResolver().query(picked, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), photo2);
		app.clickRow((ListView) media.findViewById(R.id.list), "Tap here to take a picture");
		// The negative button is Get from gallery; the app wraps ACTION_GET_CONTENT in a chooser
		// intent, checked below.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // Get from gallery
		Intent chooser = app.outsideIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		app.answer(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(AppDriver.texts(media.findViewById(R.id.list)).contains("24 x 32 px"));
		details = next(BeanWizard2.class);
		// Empty details read "none" on the confirmation and in the message.
		details(details, "7 - High (red)", "");
		confirm = next(ConfirmWizard.class);
		assertEquals("Details: none", ((TextView) confirm.findViewById(R.id.details)).getText().toString());
		send(confirm);
		assertEquals(2, sent.size());
		assertReceived(received.get(1), sent.get(1).getId() + ";1/15/2024!9:45 AM;" + pin2 + ";1;7!none", photo2);
		// Closing and reopening the store reads the report back from the file, which shows both
		// sent reports were committed.
		AppDriver.closeStore(); // the sent list was committed: the store file has both reports
		PerstProvider.getInstance().init();
		assertEquals(2, ((XtendReport) PerstProvider.getInstance().getPerstObject("NoahFloodReport")).getSentList().size());
	}

	@Test
	public void mistakesStopThePageAndAFailedSendIsNotSent() throws Exception {
		// Started and then stopped at once, so the URL names a port where nothing listens and each
		// send is refused.
		String url = startServer();
		server.stop(0); // the server is down
		server = null;
		DataModel model = launchWith(url);
		openNewReport();
		BeanWizard2 page = app.current(BeanWizard2.class);
		// The validators report in order: first the date, then the time, then a date and time in
		// the future.
		stays(page, "Date must be set");
		pickDate(page, 2011, 5, 7);
		stays(page, "Time must be set");
		// January 1 of next year always lies in the future.
		int nextYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
		when(nextYear, 0, 1, 9, 0);
		stays(page, "Cannot use a future date and time");
		when(2011, 5, 7, 15, 5);

		page = next(BeanWizard2.class);
		// Cancelling the map leaves the coordinates unset, shown as <press to change>, and Next
		// then names the missing GPS coordinates.
		openMap(page).findViewById(R.id.cancel).performClick();
		app.follow();
		assertEquals("<press to change>", editor(app.current(BeanWizard2.class), GPSEditorView3.class).getText().toString());
		stays(page, "GPS Coordinates must be set");
		LocationSelectActivity map = openMap(page);
		MapView mapView = (MapView) map.findViewById(R.id.mapview1);
		// the map opens on Manila at zoom 12: a tap there only recentres
		tap(mapView, 10, 10);
		tap(mapView, 10, 10);
		// Add with no pin placed only toasts; zooming in to 18 lets the next tap place one.
		map.findViewById(R.id.add).performClick();
		assertEquals("You have not yet selected an area to pin", ShadowToast.getTextOfLatestToast());
		zoomTo(mapView, 18);
		pin(map, 50, 50);

		ListView pics = (ListView) next(MediaListWizard.class).findViewById(R.id.list);
		app.clickRow(pics, "Tap here to take a picture");
		// Id 999 names no gallery row, so no picture is added and the list still shows only its
		// prompt row.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // a gallery item no longer in the store
		app.answer(app.outsideIntent(), Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));
		assertTrue(AppDriver.texts(pics).contains("Tap here to take a picture"));
		// With invalid image data refused, decoding a missing file gives no bitmap, which the list
		// shows as "-1 x -1 px".
		ShadowBitmapFactory.setAllowInvalidImageData(false); // no bitmap from a missing file, as on a device
		app.clickRow(pics, "Tap here to take a picture");
		// This camera answers OK without writing anything to EXTRA_OUTPUT.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE); // a camera app that keeps the photo to itself
		app.answer(app.outsideIntent(), Activity.RESULT_OK, null);
		assertTrue(AppDriver.texts(pics).contains("-1 x -1 px"));
		// The picture is deleted through the long-press menu and its confirmation before the
		// Details page.
		assertTrue(AppDriver.rows(pics).get(0).performLongClick());
		app.clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Delete picture");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		page = next(BeanWizard2.class);
		stays(page, "Flood Height must be set.");
		details(page, "2 - Low (yellow)", "Rain");
		next(ConfirmWizard.class);
		// The refused connection leaves the report unsent on the confirmation.
		failsWith("Connection refused");

		// an error page is no receipt; a server that never answers fails at the set timeout
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This server answers 500 with an HTML page, and the sender reports the status line as an
		// error rather than taking the page as a receipt.
		server.createContext("/", exchange -> {
			byte[] html = "<html>Internal Server Error</html>".getBytes(ISO_8859_1);
			exchange.sendResponseHeaders(500, html.length);
			exchange.getResponseBody().write(html);
			exchange.close();
		});
		server.start();
		pointAt(model, "http://127.0.0.1:" + server.getAddress().getPort() + "/noah/report");
		failsWith("Error sending: HTTP/1.1 500 Internal Server Error");
		// This socket accepts connections into its backlog but never reads or answers them, so
		// with a 1 s timeout the send ends with Read timed out.
		try (ServerSocket silent = new ServerSocket(0)) {
			((HttpSender) model.getSender("http")).setTimeoutInSeconds(1);
			pointAt(model, "http://127.0.0.1:" + silent.getLocalPort() + "/noah/report");
			failsWith("Read timed out");
		}
		// None of the three failed sends reached the sent list.
		assertEquals(0, model.getReport("Flood Report").getSentList().size());
	}

	// ---- the app, driven as a person would ----

	private DataModel launchWith(String url) {
		// Stored in the field that all the helpers use.
		app = AppDriver.launch();
		DataModel model = (DataModel) app.current(NoahMenuSystem.class).getDataModel();
		pointAt(model, url);
		return model;
	}

	private static void pointAt(DataModel model, String url) {
		GenericBean admin = model.getAdminConfiguration();
		admin.setField("URL", url);
		model.beanChanged(admin);
	}

	private void openNewReport() {
		NoahMenuSystem menu = app.current(NoahMenuSystem.class);
		ListView list = (ListView) menu.findViewById(R.id.list);
		// Report a Flood is clicked only when the menu shows it, so this works both from the top
		// level and from inside the submenu.
		if (AppDriver.texts(list).contains("Report a Flood")) {
			app.clickRow(list, "Report a Flood");
		}
		app.clickRow(list, "Send Flood Report");
		// The first wizard page asks When?.
		assertEquals("When?", ((TextView) app.current(BeanWizard2.class).findViewById(R.id.prompt)).getText().toString());
	}

	private <T extends Activity> T next(Class<T> cls) {
		// Presses Next on whatever screen is current and returns the screen it leads to, checked
		// to be of class cls.
		app.current().findViewById(R.id.next).performClick();
		app.follow();
		return app.current(cls);
	}

	/** Next refuses to leave the page and shows the validator's message. */
	private void stays(Activity page, String message) {
		// Reset first, so the toast read afterwards can only come from this Next.
		ShadowToast.reset();
		page.findViewById(R.id.next).performClick();
		app.follow();
		// The page is still current after Next.
		assertEquals(page, app.current());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private void when(int year, int month, int day, int hour, int minute) {
		BeanWizard2 page = app.current(BeanWizard2.class);
		pickDate(page, year, month, day);
		editor(page, TimeDialogView.class).performClick();
		app.follow();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime takes a 24-hour hour, so 15 shows as 3 PM.
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.follow();
	}

	private void pickDate(BeanWizard2 page, int year, int month, int day) {
		editor(page, DateDialogView.class).performClick();
		app.follow();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run from 0 to 11.
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.follow();
	}

	private LocationSelectActivity openMap(BeanWizard2 where) {
		editor(where, GPSEditorView3.class).performClick();
		app.follow();
		return app.current(LocationSelectActivity.class);
	}

	/** Taps the map at (x, y), where the pin goes, and uses the pinned location; returns it. */
	private String pin(LocationSelectActivity map, int x, int y) {
		MapView mapView = (MapView) map.findViewById(R.id.mapview1);
		// The projection is taken from the map as it stands, before the tap, so the expected
		// coordinates are those of the point tapped.
		GeoPoint p = mapView.getProjection().fromPixels(x, y);
		tap(mapView, x, y);
		map.findViewById(R.id.add).performClick();
		app.follow();
		// Microdegrees divided by 1.0E6: a latitude E6 of 14650700 becomes 14.6507, and the editor
		// must show exactly this string.
		String coords = p.getLatitudeE6() / 1.0E6 + "," + p.getLongitudeE6() / 1.0E6;
		assertEquals(coords, editor(app.current(BeanWizard2.class), GPSEditorView3.class).getText().toString());
		return coords;
	}

	private void zoomTo(MapView mapView, int level) {
		// The shadow lets the test press zoom in directly, once per loop, until the map reaches
		// the level.
		ShadowZoomButtonsController zoom = Shadow.extract(mapView.getZoomButtonsController());
		while (mapView.getZoomLevel() < level) {
			zoom.simulateZoomInButtonClick();
		}
	}

	private static void tap(View view, int x, int y) {
		// Down at time 0 and up at time 10, both at (x, y), make a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void details(BeanWizard2 page, String floodHeight, String text) {
		// The first AbstractDialogView on the page is the flood height picker, whose dialog lists
		// the heights.
		editor(page, AbstractDialogView.class).performClick();
		app.follow();
		app.clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), floodHeight);
		EditText details = editor(page, EditText.class);
		details.requestFocus();
		details.setText(text);
		// Enter is sent after the text, as a person finishes typing.
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Presses Next on the confirmation and waits for the report to be sent and the wizard closed;
	 * the app's output shows no password hash.
	 */
	private void send(ConfirmWizard confirm) throws Exception {
		// The count before the send, so exactly one more request must arrive.
		int before = received.size();
		ShadowToast.reset();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Tees System.out into a buffer with autoflush, so the app's output is both shown and
		// checked; finally restores it even when the wait fails.
		System.setOut(new PrintStream(new TeeOutputStream(out, log), true));
		try {
			confirm.findViewById(R.id.next).performClick();
			app.waitFor(NoahMenuSystem.class, 20000);
		} finally {
			System.setOut(out);
		}
		// The MD5 hex of the password must not appear in anything printed.
		assertFalse("the password hash is printed", log.toString().contains(md5("noah")));
		// The send's toasts come from the background: the test waits for the saved toast, then
		// checks for the server's reply text.
		waitUntil(() -> ShadowToast.showedToast("Report saved to SENT"));
		assertTrue(ShadowToast.showedToast("Report received"));
		assertEquals(before + 1, received.size());
	}

	/** Presses Next on the confirmation; the send fails with message and the report stays. */
	private void failsWith(String message) {
		ShadowToast.reset();
		app.current(ConfirmWizard.class).findViewById(R.id.next).performClick();
		// String.valueOf turns a missing toast into "null", so the wait goes on until an error
		// toast appears.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error sending: "));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(message));
		// Checks that the confirmation is still current.
		app.current(ConfirmWizard.class);
	}

	private void clickDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		app.follow();
	}

	private void waitUntil(BooleanSupplier done) {
		// Polls every 50 ms for at most 20 s and calls app.follow between tries; on timeout the
		// failure names the screen shown.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out, showing " + app.current().getClass().getSimpleName(), System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			app.follow();
		}
	}

	private static <T extends View> T editor(Activity page, Class<T> cls) {
		// The page's editors sit inside its view_holder.
		return find(page.findViewById(R.id.view_holder), cls);
	}

	private static <T extends View> T find(View view, Class<T> cls) {
		// Depth-first with children in order: returns the first view of type cls, the given view
		// itself included, or null when there is none.
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static byte[] jpeg(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new BufferedImage is all black; only its size matters here.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	// ---- the server ----

	private String startServer() throws IOException {
		// Port 0 picks a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/noah/report", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			// The boundary comes from the Content-Type header, and in the body each part is
			// preceded by it with two leading dashes.
			String boundary = "--" + type.replaceAll(".*boundary=([^;]*).*", "$1");
			// ISO-8859-1 maps each byte to one char and back, so the picture's bytes survive the
			// string split.
			String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
			Map<String, byte[]> parts = new HashMap<>();
			parts.put("method", exchange.getRequestMethod().getBytes(ISO_8859_1));
			for (String part : body.split(Pattern.quote(boundary))) {
				// A part's headers end at its first blank line; the content runs from just after
				// it to before the CRLF ahead of the next boundary, hence +4 and -2.
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				// The empty piece before the first boundary and the closing "--" tail carry no
				// name and are skipped.
				if (split > 0 && name.find()) {
					parts.put(name.group(1), part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1));
				}
			}
			received.add(parts);
			// The app shows the text after the status, Report received, as a toast.
			byte[] reply = "0 OK:Report received".getBytes(ISO_8859_1);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/noah/report";
	}

	private static void assertReceived(Map<String, byte[]> parts, String data, byte[] picture) throws Exception {
		assertEquals("POST", text(parts, "method"));
		assertEquals("noah", text(parts, "usr"));
		assertEquals(md5("noah"), text(parts, "pass"));
		assertEquals("0 NOAH;FLOOD;" + data, text(parts, "msg"));
		assertArrayEquals(picture, parts.get("pic0"));
		// Five parts in all (method, usr, pass, msg and pic0), so nothing else was sent.
		assertEquals(5, parts.size());
	}

	private static String md5(String text) throws Exception {
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(ISO_8859_1))) {
			// Two lowercase hex digits per byte give the 32-character hash sent as pass.
			md5.append(String.format("%02x", b));
		}
		return md5.toString();
	}

	private static String text(Map<String, byte[]> parts, String name) {
		// Parts are decoded as UTF-8, so the ñ in the details comes back as it was typed.
		return new String(parts.get(name), UTF_8);
	}
}
