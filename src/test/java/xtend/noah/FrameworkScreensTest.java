/*
 * Drives framework screens directly with Robolectric, apart from the app's own menus: the login
 * language picker, the camera screen's Back, the batch sender against a closed port and then a
 * local HTTP server, and the list row editor with its Insert row action. Most tests first launch
 * the app through AppDriver so that the store and data model exist. They then build intents that
 * carry store object ids, as the screens' callers would. The store and the optional server are
 * released in tearDown, so each test starts with a fresh store and a free port.
 */
package xtend.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welrenix.framework.xtend.data.bean.GenericBean;
import welrenix.framework.xtend.data.bean.XtendTableField;
import welrenix.framework.xtend.data.perst.PerstItemData;
import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.data.perst.PerstXtendBeanList2;
import welrenix.framework.xtend.report.XtendReport;
import welrenix.framework.xtend.report.reportinfo.XtendReportInfo;
import welrenix.framework.xtend.ui.android.LoginScreen;
import welrenix.framework.xtend.ui.android.wizard.report.beanlist2.BeanListWizard2;
import welrenix.framework.xtend.ui.android.wizard.report.beanlist2.RowDataWizard2;
import welrenix.framework.xtend.ui.android.wizard.report.camera.XtendCameraActivity;
import welrenix.framework.xtend.ui.android.wizard.report.group.BatchSendWizard;

/** The framework screens that this app never opens, started as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkScreensTest {
	/**
	 * Only the batch send test starts a server; in the other tests it stays null, which tearDown
	 * checks.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		// Closes the store so the next test can open it again from the start.
		AppDriver.closeStore();
		// stop(0) ends the server without waiting for exchanges, which frees its port.
		if (server != null) server.stop(0);
	}

	/** Language lists the languages; a choice and OK stores LOCALE and tells to restart. */
	@Test
	public void loginLanguageStoresTheChoice() {
		// Launches the app so that the store the language choice is written to is open.
		AppDriver.launch();
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		login.findViewById(R.id.language).performClick();
		// The language button's click opened this dialog, and its list holds the languages to
		// choose from.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("English", dialog.getListView().getAdapter().getItem(0));
		// Choosing item 0 and then OK should store 0, the index of the chosen item, as the LOCALE
		// counter.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the toast posted by OK is shown before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Restart the application to use the new language.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PerstProvider.getInstance().readCounter("LOCALE"));
	}

	/** Back on the camera screen is a cancel, not a save. */
	@Test
	public void cameraBackIsACancel() {
		// Built without AppDriver, because this check needs no store or model.
		XtendCameraActivity camera = Robolectric.buildActivity(XtendCameraActivity.class).setup().get();
		camera.onBackPressed();
		assertEquals(XtendCameraActivity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	/** Each pending report is tried once while the server is down; once it is up, all are sent. */
	@Test
	public void batchSendTriesEachReportOnceThenSendsThemAll() throws Exception {
		AppDriver app = AppDriver.launch();
		DataModel model = (DataModel) app.current(NoahMenuSystem.class).getDataModel();
		XtendReport report = model.getReport("Flood Report");
		// Two pending reports that differ only in their Details text, so the server's posts can be
		// told apart.
		for (String details : new String[] {"one", "two"}) {
			XtendReportInfo info = report.createReportInfo();
			((GenericBean) info.getDataForName("When?")).setField("Date", "06/07/2011");
			((GenericBean) info.getDataForName("When?")).setField("Time", "3:05 PM");
			((GenericBean) info.getDataForName("Where?")).setField("GPS Editor", "14.6507,121.1029");
			((GenericBean) info.getDataForName("Details")).setField("Flood Height", "4 - Medium (orange)");
			((GenericBean) info.getDataForName("Details")).setField("Details", details);
			report.addPendingReport(info);
		}
		// Commits both pending reports to the store before the wizard looks up the pending list by
		// its oid.
		PerstProvider.getInstance().commit();
		// Binds a free port and closes the socket at once, so the URL names a port where nothing
		// listens and every send fails to connect.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		pointAt(model, closed);
		batchSend(app, report);
		// Both sends failed, and both reports stay pending for the next try.
		assertEquals("Some reports failed to send.  Please check them.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, report.getPendingList().size());

		List<String> posts = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler runs on the server's own thread; it records each request body as text and
		// answers 200 with an OK reply.
		server.createContext("/", exchange -> {
			posts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] reply = "OK:Received".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		pointAt(model, server.getAddress().getPort());
		batchSend(app, report);
		// Both sends succeeded: the pending list is empty and the server got exactly two posts.
		assertEquals("2 valid reports sent.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, report.getPendingList().size());
		assertEquals(2, posts.size());
		// The first post carries "two", the second report's details, after the leading 4 of its
		// flood height; the post itself is the assertion message, so a failure shows it.
		assertTrue(posts.get(0), posts.get(0).contains(";4!two\r\n"));
	}

	/** A list's rows: Next shows the next row's date; a cancelled insert frees only the new row. */
	@Test
	public void rowEditorStepsThroughRowsAndACancelledInsertKeepsTheRow() {
		AppDriver app = AppDriver.launch();
		XtendTableField day = new XtendTableField();
		day.setDisplayName("Day");
		day.setEditorType(3);
		// The prototype bean defines the single Day field that each row of the list copies.
		GenericBean prototype = new GenericBean(PerstProvider.getInstance().getStorage());
		prototype.putField(day);
		PerstXtendBeanList2 days = new PerstXtendBeanList2(PerstProvider.getInstance().getStorage());
		days.setName("Days");
		days.setPrototype(prototype);
		days.setAllowAddDelete(true);
		// Two rows, so that Next on the first row has a row to move to.
		for (String date : new String[] {"06/07/2011", "06/08/2011"}) {
			PerstItemData row = (PerstItemData) days.getRowPrototype().createPrototype();
			row.setFieldAt(0, date);
			days.addElement(row);
		}
		// Makes the list persistent so the oid put in the intent names it in the store.
		PerstProvider.getInstance().getStorage().makePersistent(days);
		Intent intent = new Intent(app.current(), BeanListWizard2.class);
		intent.putExtra(BeanListWizard2.CURRENT_BEANLIST, days.getOid());
		app.current().startActivity(intent);
		app.clickRow((ListView) app.current(BeanListWizard2.class).findViewById(R.id.list), "[06/07/2011,true]");
		RowDataWizard2 edit = app.current(RowDataWizard2.class);
		// Next moves the editor to the second row, whose date its views then show.
		edit.findViewById(R.id.next).performClick();
		assertTrue(AppDriver.texts(edit.findViewById(R.id.view_holder)).contains("06/08/2011"));

		RoboMenu menu = new RoboMenu(edit);
		// onPrepareOptionsMenu fills the menu as a device would before showing it; the loop then
		// selects the item titled Insert row.
		edit.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals("Insert row")) edit.onOptionsItemSelected(menu.getItem(i));
		}
		// Insert opened another row editor whose intent carries the new row's oid; -1 is only the
		// default when that extra is absent.
		RowDataWizard2 insert = app.current(RowDataWizard2.class);
		PerstItemData added = (PerstItemData) PerstProvider.getInstance().getStorage()
				.getObjectByOID(insert.getIntent().getIntExtra(RowDataWizard2.CURRENT_ROW_DATA, -1));
		// Next on the unfilled inserted row ends the insert as a cancel: the second original row
		// is still persistent and the new row is not.
		insert.findViewById(R.id.next).performClick();
		app.current(RowDataWizard2.class);
		assertTrue(((PerstItemData) days.elementAt(1)).isPersistent());
		assertFalse(added.isPersistent());
	}

	/**
	 * Sets the admin URL to this port on the loopback address and passes the changed bean to the
	 * model, so the next send uses it.
	 */
	private static void pointAt(DataModel model, int port) {
		model.getAdminConfiguration().setField("URL", "http://127.0.0.1:" + port + "/noah/report");
		model.beanChanged(model.getAdminConfiguration());
	}

	/** Starts the wizard with the pending list and the report's name, and waits until it closes. */
	private static void batchSend(AppDriver app, XtendReport report) {
		// The wizard finds the pending list by its store oid and the report by its name.
		Intent intent = new Intent(app.current(), BatchSendWizard.class);
		intent.putExtra(BatchSendWizard.CURRENT_REPORTLIST, report.getPendingList().getOid());
		intent.putExtra(BatchSendWizard.CURRENT_REPORT, report.getReportName());
		app.current().startActivity(intent);
		// Blocks until the main menu is current again, so the toast read next is the one from the
		// wizard's final result.
		app.waitFor(NoahMenuSystem.class, 10000);
	}
}
