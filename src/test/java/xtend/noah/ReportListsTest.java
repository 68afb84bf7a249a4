/*
 * Robolectric tests that drive the flood-report app through AppDriver against an in-process
 * HttpServer, which stores each request's path and body in posts. Most tests call start() first:
 * it starts the server, launches the app and points the admin URL at the server. The other helpers
 * work the screens: filling report pages, pressing Next until a send finishes, picking
 * options-menu and context-menu items, and confirming dialogs. part and msg then read multipart
 * form fields back out of posts. tearDown closes the store and stops the server after every test,
 * including the restart test, which swaps in a fresh Application on the same files.
 */
package xtend.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.ui.android.wizard.report.EditorWizard;
import welrenix.framework.xtend.ui.android.wizard.report.bean2.BeanWizard2;
import welrenix.framework.xtend.ui.android.wizard.report.reportlist.ReportListWizard;

/**
 * Pending, sent and template reports, Admin Options, and exit and restart with the data kept,
 * each run from the main menu against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportListsTest {
	/**
	 * Set by server(); still null if a test fails before calling it, which is why tearDown checks
	 * for null.
	 */
	private HttpServer server;
	/** The multipart bodies received, with the request path first. */
	private final List<String> posts = new ArrayList<>();
	/**
	 * Replaced by restart(), so later helpers act on the relaunched app.
	 */
	private AppDriver app;

	@After
	public void tearDown() {
		// The store is closed after each test, so the next test, or a relaunch, opens it again;
		// stop(0) stops the server without waiting for open exchanges.
		AppDriver.closeStore();
		if (server != null) server.stop(0);
	}

	/** Job 1: save as pending, list, send one (it moves to sent), delete one, delete all. */
	@Test
	public void pendingReportsAreListedSentAndDeleted() throws Exception {
		start();
		app.clickRow(list(), "Report a Flood");
		for (String details : new String[] {"first", "second", "third"}) {
			app.clickRow(list(), "Send Flood Report");
			fillPages(details);
			option("Save as pending");
			assertEquals("Report saved to PENDING", ShadowToast.getTextOfLatestToast());
		}
		app.clickRow(list(), "View Pending Reports");
		List<String> rows = AppDriver.texts(list());
		// Rows alternate id text and date text, so indexes 0, 2 and 4 hold the ids 0, 1 and 2
		// given in save order, and index 1 holds the first report's date.
		assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(rows.get(0), rows.get(2), rows.get(4)));
		assertTrue(rows.get(1), rows.get(1).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

		longPress("0", "Send report");
		sendThrough(NoahReportListWizard.class);
		// The assertion message is the raw post, so a failure shows the whole multipart body.
		assertTrue(posts.get(0), msg(0).endsWith(";4!first"));
		// Sending report 0 takes it off the pending list.
		assertEquals(Arrays.asList("1", "2"), ids());
		longPress("1", "Delete report");
		yes();
		assertEquals(Arrays.asList("2"), ids());
		option("Delete all rows");
		yes();
		assertEquals(Arrays.asList(), ids());
		// Next leaves the list and returns to the flood menu; the empty pending list then gives
		// only a toast, and id 0 appears under sent.
		app.current().findViewById(R.id.next).performClick();
		app.clickRow(list(), "View Pending Reports");
		assertEquals("There are no pending reports available.", ShadowToast.getTextOfLatestToast());
		app.clickRow(list(), "View Sent Reports");
		assertEquals(Arrays.asList("0"), ids());
	}

	/** Job 2: the sent list; view (read only, Back closes it), resend and delete. */
	@Test
	public void sentReportsAreViewedResentAndDeleted() throws Exception {
		start();
		app.clickRow(list(), "Report a Flood");
		for (String details : new String[] {"one", "two"}) {
			app.clickRow(list(), "Send Flood Report");
			fillPages(details);
			sendThrough(NoahMenuSystem.class);
		}
		app.clickRow(list(), "View Sent Reports");
		assertEquals(Arrays.asList("0", "1"), ids());

		longPress("1", "View report");
		ConfirmWizard view = app.current(ConfirmWizard.class);
		// The read-only view shows one labelled line per field, followed by the Back button text,
		// in on-screen order.
		assertEquals(Arrays.asList("Viewing 1/1", "Date: 06/07/2011 3:05 PM", "Location: 14.6507,121.1029",
				"Flood Height: 4 - Medium (orange)", "Details: two", "Back"), visibleTexts(view.findViewById(android.R.id.content)));
		view.findViewById(R.id.next).performClick();
		app.current(NoahReportListWizard.class);

		longPress("1", "Resend report");
		sendThrough(NoahReportListWizard.class);
		// A resend posts exactly the same message as the first send of report 1 (posts 1 and 2).
		assertEquals(msg(1), msg(2));
		// The resent copy keeps id 1, so the sent list holds 1 twice.
		assertEquals(Arrays.asList("0", "1", "1"), ids());
		longPress("0", "Delete report");
		yes();
		assertEquals(Arrays.asList("1", "1"), ids());
	}

	/** Job 3: save as template with a name, then start a new report from it and send it. */
	@Test
	public void templatesAreSavedAndStartNewReports() throws Exception {
		start();
		app.clickRow(list(), "Report a Flood");
		for (String name : new String[] {"T1", "T2"}) {
			app.clickRow(list(), "Send Flood Report");
			fillPages("tpl " + name);
			saveTemplate(name);
			assertEquals("Report saved as TEMPLATE", ShadowToast.getTextOfLatestToast());
		}
		app.clickRow(list(), "Use Template");
		// Each template row shows its name and an empty second text.
		assertEquals(Arrays.asList("T1", "", "T2", ""), AppDriver.texts(list()));
		longPress("T2", "Send report");
		// Index 1 of the first editor page is the date copied from the template.
		assertEquals("06/07/2011", visibleTexts(app.current(BeanWizard2.class).findViewById(R.id.view_holder)).get(1));
		// Sending from a template returns to the plain ReportListWizard, not the Noah subclass.
		sendThrough(ReportListWizard.class);
		// lastIndexOf(';') keeps only the final segment, which ends with the details typed for T2.
		assertEquals(";4!tpl T2", msg(0).substring(msg(0).lastIndexOf(';')));
		XtendReport report = app.current(ReportListWizard.class).getDataModel().getReport("Flood Report");
		assertEquals(2, report.getTemplateList().size());
		assertEquals(1, report.getSentList().size());
		// The sent report gets a new id rather than the template's own.
		assertFalse(report.getSentList().get(0).getId().equals(report.getTemplateList().get(1).getId()));
	}

	/**
	 * Job 4: Admin Options behind their password (a wrong one, later the replaced one, is refused);
	 * Save feeds the next send; Save refuses an empty required field and names it; Cancel keeps the
	 * old values.
	 */
	@Test
	public void adminOptionsNeedTheirPasswordAndFeedTheNextSend() throws Exception {
		server();
		app = AppDriver.launch();
		app.clickRow(list(), "Options");
		// admin returns null because the wrong password leaves the menu on screen instead of
		// opening the editor.
		assertNull(admin("secret"));
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		BeanWizard2 options = admin("noah");
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/new";
		type(options, "URL", url);
		type(options, "Remote ID", "ops");
		type(options, "Remote Password", "s3cret");
		type(options, "Keyword", "noahx");
		options.findViewById(R.id.previous).performClick();
		assertEquals("Admin Options saved", ShadowToast.getTextOfLatestToast());
		menu().onBackPressed();
		app.clickRow(list(), "Report a Flood");
		app.clickRow(list(), "Send Flood Report");
		fillPages("admin");
		sendThrough(NoahMenuSystem.class);
		assertTrue(posts.get(0), posts.get(0).startsWith("/new "));
		assertEquals("ops", part(0, "usr"));
		// The pass field must be the MD5 of the password in lowercase hex; BigInteger(1, …) reads
		// the digest as positive, and %032x pads it to 32 digits when it has leading zeros.
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("s3cret".getBytes()))), part(0, "pass"));
		// The keyword typed as "noahx" goes out upper-cased as "NOAHX".
		assertTrue(msg(0), msg(0).startsWith("0 NOAHX;FLOOD;"));

		menu().onBackPressed();
		app.clickRow(list(), "Options");
		// Once Remote Password is saved as s3cret, the old password "noah" is refused.
		assertNull(admin("noah"));
		options = admin("s3cret");
		type(options, "Remote ID", "other");
		type(options, "URL", "");
		options.findViewById(R.id.previous).performClick();
		app.current(BeanWizard2.class);
		// Save with an empty URL is refused: the editor stays open and the toast names the field.
		assertEquals("URL must have a value.", ShadowToast.getTextOfLatestToast());
		options.findViewById(R.id.next).performClick();
		assertEquals("Changes canceled", ShadowToast.getTextOfLatestToast());
		GenericBean kept = ((DataModel) menu().getDataModel()).getAdminConfiguration();
		// Cancel discards both "other" and the empty URL, leaving the values from the first save.
		assertEquals(Arrays.asList(url, "ops"), Arrays.asList(kept.getFieldValueAsString("URL"), kept.getFieldValueAsString("Remote ID")));
	}

	/**
	 * Job 5: Exit asks first, then closes the store; a new app on the same files shows the data
	 * kept and sends with the stored Keyword.
	 */
	@Test
	public void exitClosesTheStoreAndARestartShowsTheDataKept() throws Exception {
		start();
		app.clickRow(list(), "Report a Flood");
		// Two pending, two sent and two templates; the "p", "s" and other prefixes choose the
		// action.
		for (String details : new String[] {"p1", "p2", "s1", "s2", "T1", "T2"}) {
			app.clickRow(list(), "Send Flood Report");
			fillPages(details);
			if (details.startsWith("p")) {
				option("Save as pending");
			} else if (details.startsWith("s")) {
				sendThrough(NoahMenuSystem.class);
			} else {
				saveTemplate(details);
			}
		}
		menu().onBackPressed();
		app.clickRow(list(), "Options");
		BeanWizard2 options = admin("noah");
		type(options, "Remote ID", "kept");
		type(options, "Keyword", "bantay");
		options.findViewById(R.id.previous).performClick();
		menu().onBackPressed();
		GenericBean oldAdmin = ((DataModel) menu().getDataModel()).getAdminConfiguration();

		menu().findViewById(R.id.exit).performClick();
		assertEquals("Are you sure you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		yes();
		assertTrue(app.current().isFinishing());
		// After Exit is confirmed, the activity is finishing and the store is closed.
		assertFalse(PerstProvider.getInstance().getStorage().isOpened());

		Application before = RuntimeEnvironment.getApplication();
		restart();
		assertNotSame(before, menu().getApplication());
		GenericBean admin = ((DataModel) menu().getDataModel()).getAdminConfiguration();
		assertNotSame(oldAdmin, admin);
		assertEquals("kept", admin.getFieldValueAsString("Remote ID"));
		app.clickRow(list(), "Report a Flood");
		app.clickRow(list(), "View Pending Reports");
		assertEquals(Arrays.asList("0", "1"), ids());
		app.current().findViewById(R.id.next).performClick();
		app.clickRow(list(), "Use Template");
		assertEquals(Arrays.asList("T1", "", "T2", ""), AppDriver.texts(list()));
		app.current().findViewById(R.id.next).performClick();
		app.clickRow(list(), "View Sent Reports");
		// The sent reports show 2 and 3, because p1 and p2 already took ids 0 and 1.
		assertEquals(Arrays.asList("2", "3"), ids());
		longPress("3", "View report");
		assertTrue(visibleTexts(app.current(ConfirmWizard.class).findViewById(android.R.id.content)).contains("Details: s2"));
		app.current().findViewById(R.id.next).performClick();
		app.follow();
		app.current().findViewById(R.id.next).performClick();
		app.clickRow(list(), "Send Flood Report");
		fillPages("after");
		sendThrough(NoahMenuSystem.class);
		// The third post uses the stored keyword "bantay", upper-cased.
		assertTrue(msg(2), msg(2).matches("\\d+ BANTAY;FLOOD;.*"));
	}

	// ---- helpers ----

	/** A local server that takes the reports, then the app pointed at it through its data model. */
	private void start() throws Exception {
		// The server starts before the app so its port is known when the URL is built.
		server();
		app = AppDriver.launch();
		DataModel model = (DataModel) menu().getDataModel();
		model.getAdminConfiguration().setField("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/noah/report");
		// setField only changes the bean; beanChanged then hands the changed bean to the model.
		model.beanChanged(model.getAdminConfiguration());
	}

	private void server() throws Exception {
		// Port 0 asks the system for a free port, which is read back through
		// getAddress().getPort(); a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Each entry is "path body", so tests can check the path with startsWith and search
			// the body with part().
			posts.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] reply = "OK:Received".getBytes();
			// The content length is the reply's byte count, followed by the body and then close.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
	}

	/** A form field of the i-th post. */
	private String part(int i, String name) {
		// After the part's name line, the pattern skips any further header lines and the blank
		// line, then lazily captures the value up to the next CRLF and "--" boundary; for example,
		// 'name="usr"\r\n\r\nops\r\n--' gives "ops". DOTALL lets a value span several lines.
		Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(posts.get(i));
		assertTrue(posts.get(i), m.find());
		return m.group(1);
	}

	private String msg(int i) {
		return part(i, "msg");
	}

	/**
	 * Fills each report page as its editors would (the bean field values), passing every page
	 * and its validator through the wizard's Next, and stops on the Details page.
	 */
	private void fillPages(String details) {
		// Screens that are not BeanWizard2 are simply passed with Next; each bean page finds its
		// bean by the OID in the intent, with -1 when the extra is missing.
		while (true) {
			EditorWizard page = app.current(EditorWizard.class);
			if (page instanceof BeanWizard2) {
				GenericBean bean = (GenericBean) PerstProvider.getInstance().getStorage()
						.getObjectByOID(page.getIntent().getIntExtra(BeanWizard2.CURRENT_BEAN, -1));
				if (bean.getBeanName().equals("When?")) {
					bean.setField("Date", "06/07/2011");
					bean.setField("Time", "3:05 PM");
				} else if (bean.getBeanName().equals("Where?")) {
					bean.setField("GPS Editor", "14.6507,121.1029");
				} else if (bean.getBeanName().equals("Details")) {
					bean.setField("Flood Height", "4 - Medium (orange)");
					// Details is typed through its field so the editor takes it on Enter; the
					// method returns without pressing Next, leaving the caller to send or save.
					type(page, "Details", details);
					return;
				}
			}
			page.findViewById(R.id.next).performClick();
			app.follow();
		}
	}

	/** Presses Next through the remaining report pages, then waits for the send to end on back. */
	private void sendThrough(Class<? extends Activity> back) {
		// Next is pressed until the current screen is no longer an EditorWizard, then the test
		// waits up to 10000 for the screen given as back.
		while (app.current() instanceof EditorWizard) {
			app.current().findViewById(R.id.next).performClick();
			app.follow();
		}
		app.waitFor(back, 10000);
	}

	/** Types into the text field with this hint and presses Enter, as the field editor takes it. */
	private static void type(Activity activity, String hint, String text) {
		EditText field = field(activity.getWindow().getDecorView(), hint);
		field.setText(text);
		// Only the key-down Enter is sent.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private static EditText field(View view, String hint) {
		// Depth-first search in child order, returning the first match or null; a missing hint
		// becomes the string "null".
		if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Picks an item of the screen's options menu. */
	private void option(String title) {
		Activity activity = app.current();
		// A fresh menu is built each time, so items that onPrepareOptionsMenu adds or changes
		// reflect the current state; a missing title throws an AssertionError.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				activity.onOptionsItemSelected(menu.getItem(i));
				app.follow();
				return;
			}
		}
		throw new AssertionError("No menu item " + title);
	}

	/** "Save as template" from the options menu, naming it in the dialog. */
	private void saveTemplate(String name) {
		option("Save as template");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.template_input)).setText(name);
		yes();
	}

	/** Long-presses the list row showing text and picks an item of its context menu. */
	private void longPress(String text, String item) {
		// The first row containing the text is long-pressed; its context menu appears as an
		// AlertDialog whose list items are MenuItems.
		for (View row : AppDriver.rows(list())) {
			if (AppDriver.texts(row).contains(text)) {
				row.performLongClick();
				app.follow();
				AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
				ListAdapter items = menu.getListView().getAdapter();
				for (int j = 0; j < items.getCount(); j++) {
					if (((MenuItem) items.getItem(j)).getTitle().toString().equals(item)) {
						shadowOf(menu).clickOnItem(j);
						app.follow();
						return;
					}
				}
				throw new AssertionError("No context item " + item);
			}
		}
		throw new AssertionError("No row " + text + " in " + AppDriver.texts(list()));
	}

	/** Enters the password for Admin Options; their editor, or null when refused. */
	private BeanWizard2 admin(String password) {
		app.clickRow(list(), "Admin Options");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password_edit)).setText(password);
		yes();
		// A refused password leaves another screen current, which the caller sees as null.
		return app.current() instanceof BeanWizard2 ? (BeanWizard2) app.current() : null;
	}

	private void yes() {
		// Always presses the positive button of the latest dialog, whatever dialog that is.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.follow();
	}

	private NoahMenuSystem menu() {
		return app.current(NoahMenuSystem.class);
	}

	private ListView list() {
		// follow() runs first so the list comes from the screen just reached.
		app.follow();
		return (ListView) app.current().findViewById(R.id.list);
	}

	/** The ids shown by a report list. */
	private List<String> ids() {
		List<String> ids = new ArrayList<>();
		for (View row : AppDriver.rows(list())) {
			// Each row's id is read from R.id.report_id, so date or name texts are left out.
			ids.add(((TextView) row.findViewById(R.id.report_id)).getText().toString());
		}
		return ids;
	}

	private static List<String> visibleTexts(View view) {
		List<String> out = new ArrayList<>();
		// An invisible view hides its whole subtree; empty texts are skipped and the rest are
		// returned depth-first.
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** Starts the app again as after its process ends: a new NoahApplication on the same files. */
	private void restart() {
		Application old = RuntimeEnvironment.getApplication();
		NoahApplication fresh = new NoahApplication();
		// Attaching the old base context gives the new Application the same files, so the store
		// reopens with the saved data.
		ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, old.getBaseContext()));
		fresh.onCreate();
		RuntimeEnvironment.application = fresh;
		app = AppDriver.launch();
	}
}
