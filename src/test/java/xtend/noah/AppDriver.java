package xtend.noah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import welrenix.framework.xtend.data.perst.PerstProvider;

/**
 * Runs the app as the system would: starts the launcher activity, then follows every activity
 * that the current one starts, and hands results back to the activity that asked for them.
 */
public class AppDriver {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

	/** Starts the manifest's launcher activity and waits until the splash opens the menu. */
	public static AppDriver launch() {
		AppDriver app = new AppDriver();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		app.push(intent, -1);
		app.waitFor(NoahMenuSystem.class, 30000);
		return app;
	}

	/** Closes the store the way the app's exit does, so the next test opens its own. */
	public static void closeStore() {
		if (PerstProvider.getInstance().getStorage().isOpened()) {
			PerstProvider.getInstance().close();
		}
	}

	public Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	/** The activity the app was started with. */
	public Activity first() {
		return stack.get(0).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T current(Class<T> cls) {
		follow();
		if (!cls.isInstance(current())) {
			throw new AssertionError("Expected " + cls.getSimpleName() + " but showing " + current().getClass().getSimpleName());
		}
		return (T) current();
	}

	private void push(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.add(requestCode);
			System.out.println(describe());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper, then starts what the current activity asked for and pops finished
	 * activities, handing their results back, until nothing changes.
	 */
	public void follow() {
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Activity top = current();
			IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				push(next.intent, next.requestCode);
				changed = true;
			} else if (top.isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				int requestCode = requestCodes.remove(requestCodes.size() - 1);
				done.pause().stop().destroy();
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				if (requestCode >= 0) {
					shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
							shadowOf(done.get()).getResultIntent());
				}
				below.restart().resume();
				changed = true;
			}
		}
	}

	/** Recreates the current activity, as after the system ended it in the background. */
	public void recreate() {
		stack.get(stack.size() - 1).recreate();
		follow();
	}

	/** Follows the app (background threads included) until cls shows. */
	public <T extends Activity> T waitFor(Class<T> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			follow();
			if (cls.isInstance(current())) {
				return cls.cast(current());
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + cls.getSimpleName() + ", showing " + current().getClass().getSimpleName());
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The rows that a list shows, laid out as the screen would. */
	public static List<View> rows(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** Clicks the list row whose texts contain text. */
	public void clickRow(ListView list, String text) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (texts(rows.get(i)).contains(text)) {
				list.performItemClick(rows.get(i), i, list.getItemIdAtPosition(i));
				follow();
				return;
			}
		}
		throw new AssertionError("No row " + text + " in " + texts(list));
	}

	/** Every text under view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ListView) {
			for (View row : rows((ListView) view)) {
				collect(row, out);
			}
		} else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The screen as a person sees it: activity, title and view tree with ids and texts. */
	public String describe() {
		Activity a = current();
		StringBuilder sb = new StringBuilder("== " + a.getClass().getName() + " \"" + a.getTitle() + "\"\n");
		describe(a.getWindow().getDecorView().findViewById(android.R.id.content), "  ", sb);
		return sb.toString();
	}

	private static void describe(View view, String indent, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		sb.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// a generated id has no name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" \"").append(((TextView) view).getText()).append('"');
		}
		sb.append('\n');
		if (view instanceof ListView) {
			for (View row : rows((ListView) view)) {
				describe(row, indent + "  - ", sb);
			}
		} else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", sb);
			}
		}
	}

	/**
	 * The last intent that the current activity sent out of the app (no component: the camera,
	 * the gallery), which follow() leaves alone; null if none.
	 */
	public Intent outsideIntent() {
		Intent last = null;
		for (Intent i; (i = shadowOf(current()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() == null) {
				last = i;
			}
		}
		return last;
	}

	/** Answers an intent sent out of the app as the other app would, then follows the app. */
	public void answer(Intent request, int resultCode, Intent data) {
		shadowOf(current()).receiveResult(request, resultCode, data);
		follow();
	}
}
