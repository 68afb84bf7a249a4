/*
 * Drives the launched main menu as a person would. One test enters the hot lines submenu, checks
 * the call and text intents its rows start, and returns through the button that reads Back there.
 * The other opens About and comes back, then refuses the Exit confirmation. Each test launches a
 * fresh app and closes the store afterwards.
 */
package xtend.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import welrenix.framework.xtend.data.perst.PerstProvider;

/** The main menu's own actions: submenus and Back, hot line calls and texts, About, Exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {
	@After
	public void tearDown() {
		// Closes the store so the next test opens it anew.
		AppDriver.closeStore();
	}

	@Test
	public void hotLinesSubmenuCallsTextsAndGoesBack() {
		AppDriver app = AppDriver.launch();
		NoahMenuSystem menu = app.current(NoahMenuSystem.class);
		ListView list = (ListView) menu.findViewById(R.id.list);
		// The same button reads Back inside a submenu and Exit at the top level.
		Button exit = (Button) menu.findViewById(R.id.exit);

		app.clickRow(list, "Emergency Hot Lines");
		assertEquals("Back", exit.getText().toString());

		app.clickRow(list, "Call Flood Hotline");
		// Call rows start ACTION_CALL with a tel: URI, which places the call directly rather than
		// opening the dialer.
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+639171234567", call.getDataString());

		app.clickRow(list, "Call Emergency 911");
		assertEquals("tel:911", shadowOf(menu).getNextStartedActivity().getDataString());

		app.clickRow(list, "Text Flood Hotline");
		// Text rows start ACTION_VIEW with the SMS type and the number in the "address" extra.
		Intent sms = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("+639171234567", sms.getStringExtra("address"));

		app.clickRow(list, "Text Emergency 911");
		assertEquals("911", shadowOf(menu).getNextStartedActivity().getStringExtra("address"));

		// Back returns to the top menu, whose first row is Report a Flood again.
		exit.performClick();
		assertEquals("Exit", exit.getText().toString());
		assertEquals("Report a Flood", AppDriver.texts(AppDriver.rows(list).get(0)).get(0));
	}

	@Test
	public void aboutOpensItsScreenAndExitCanBeRefused() {
		AppDriver app = AppDriver.launch();
		NoahMenuSystem menu = app.current(NoahMenuSystem.class);
		app.clickRow((ListView) menu.findViewById(R.id.list), "About");
		About about = app.current(About.class);
		assertTrue(((TextView) about.findViewById(R.id.about)).getText().toString().startsWith("Flood Patrol is"));
		about.onBackPressed();
		// follow runs after each action that changes the screen, before current() is asked for the
		// next one.
		app.follow();

		menu = app.current(NoahMenuSystem.class);
		menu.findViewById(R.id.exit).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is the refusal: the menu keeps running and the store stays open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.follow();
		assertFalse(menu.isFinishing());
		assertTrue(PerstProvider.getInstance().getStorage().isOpened());
	}
}
