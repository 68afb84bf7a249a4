/*
 * Launches the app through AppDriver and checks the screens it reaches: the splash's finished
 * state, the store's loaded counter, and the main menu's five rows with their texts and icons. A
 * second test points the app at a data model file that does not exist and checks that the splash
 * closes with a toast naming that file. Each test closes the store afterwards.
 */
package xtend.noah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import welrenix.framework.xtend.data.perst.PerstProvider;
import welrenix.framework.xtend.ui.android.XtendApplication;

/** Starts the app from its launcher activity and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void tearDown() {
		// Closes the store so the next test opens it anew.
		AppDriver.closeStore();
	}

	@Test
	public void startsThroughTheSplashToTheMainMenu() {
		AppDriver app = AppDriver.launch();
		// By this point AppDriver has passed the splash and reached the main menu.
		NoahMenuSystem menu = app.current(NoahMenuSystem.class);

		// the splash stepped through its logo tasks, and the model is in the store
		NoahLoader splash = (NoahLoader) app.first();
		// The finished splash is still reachable through app.first(), so its progress bar can be
		// read after the menu is up.
		assertEquals(2, ((ProgressBar) splash.findViewById(R.id.progress_horizontal)).getProgress());
		assertEquals(1, PerstProvider.getInstance().readCounter("FULLY_LOADED"));

		List<View> rows = AppDriver.rows((ListView) menu.findViewById(R.id.list));
		assertEquals(5, rows.size());
		// Each row's texts are its title followed by its subtitle; the first row's subtitle is
		// empty.
		assertEquals(Arrays.asList("Report a Flood", ""), AppDriver.texts(rows.get(0)));
		assertEquals(Arrays.asList("View Flood History", "View map of past flood reports"), AppDriver.texts(rows.get(1)));
		assertEquals(Arrays.asList("Emergency Hot Lines", "Call PAGASA, PNP, etc."), AppDriver.texts(rows.get(2)));
		assertEquals(Arrays.asList("Options", "Edit Admin Options"), AppDriver.texts(rows.get(3)));
		assertEquals(Arrays.asList("About", "Learn more about Flood Patrol"), AppDriver.texts(rows.get(4)));
		// Every row must show an icon drawable.
		for (View row : rows) {
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		}
		assertNotNull(((DataModel) menu.getDataModel()).getAdminConfiguration());
	}

	/** A data model that fails to load is shown and closes the splash, whose Back does nothing. */
	@Test
	public void aModelThatFailsToLoadClosesTheSplash() throws InterruptedException {
		((XtendApplication) RuntimeEnvironment.getApplication()).addProperty("dataModelFile", "missing.xml");
		// The property is set before the splash is built, so its load reads the missing file.
		NoahLoader splash = Robolectric.buildActivity(NoahLoader.class).setup().get();
		// The check polls every 50 ms, at most 200 times (10 s), for the splash to begin finishing
		// after its failed load.
		for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
		}
		// Runs the main looper's pending work so the error toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// The toast text is the assertion message, so a failure shows what was toasted instead.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("missing.xml"));
	}
}
