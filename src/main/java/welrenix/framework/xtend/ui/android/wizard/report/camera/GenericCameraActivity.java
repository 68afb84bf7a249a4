/*
 * Takes one photo through the device's camera app and returns the file path it was written to.
 * onCreate picks a new path under /sdcard/XtendCamera, turns accelerometer rotation off, and
 * launches the image-capture intent aimed at that file. onActivityResult reports RESULT_SAVED with
 * the path, or RESULT_CANCELED. The overridden finish() puts the saved rotation setting back. The
 * old setting is kept in default shared preferences so that finish() can read it even after the
 * activity has been recreated.
 */
package welrenix.framework.xtend.ui.android.wizard.report.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;

public class GenericCameraActivity extends Activity {
	/**
	 * These are the codes the caller switches on; MediaListWizard adds a photo only on
	 * RESULT_SAVED and reads the path from the IMAGE_FILENAME extra.
	 */
	public static final int RESULT_SAVED = 0;
	public static final int RESULT_CANCELED = 1;

	private File outputFile;

	/**
	 * Absolute path the camera app is told to write to. It is saved under "path" across recreation
	 * and returned to the caller on success.
	 */
	private String path;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Recreated while the camera app is open: keep the path it writes to and the rotation
			// stored by the first start, and wait for its result.
			if (savedInstanceState != null) {
				path = savedInstanceState.getString("path");
				return;
			}
			// The file is named after the current time in milliseconds, so a count of 1234 gives
			// "/sdcard/XtendCamera/1234.jpg".
			path = String.format("/sdcard/XtendCamera/%d.jpg", System
					.currentTimeMillis());
			System.out.println("Making directories");
			outputFile = new File(path);
			// mkdirs also returns false when the directory already exists, so its result is not a
			// failure signal here.
			outputFile.getParentFile().mkdirs();
			// disable auto-rotation while the camera is open; the old setting
			// is stored and restored in finish()
			int oldRotationSetting = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			System.out.println("Saving old rotation "+oldRotationSetting);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt("oldRotation",oldRotationSetting);
	        editor.commit(); 
			Settings.System.putInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			startCameraActivity();
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
			Toast
					.makeText(this, "Error occured. Please try again later.",
							Toast.LENGTH_SHORT).show();
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	protected void startCameraActivity() {
		Uri outputFileUri = Uri.fromFile(outputFile);

		// With EXTRA_OUTPUT the camera app writes the full image to the file, so the returned data
		// intent may be empty and only the path is passed back.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println(resultCode);
		
		// Only RESULT_OK and RESULT_CANCELED close this activity; any other code leaves it open.
		switch (resultCode) {
		case Activity.RESULT_OK:

			System.out.println("SAVING");
			try {
				// just in case phone actually gives us data.
				System.out.println(data);
				Intent resultData = new Intent();
				resultData.putExtra(MediaListWizard.IMAGE_FILENAME, path);
				setResult(RESULT_SAVED, resultData);

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Activity.RESULT_CANCELED:
			System.out.println("CANCELLED");
			setResult(RESULT_CANCELED);
			// cancelled
			finish();
			break;
		default:
			// do nothing.
		}

	}

	/**
	 * Back counts as a cancel.
	 */
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	};
	/**
	 * Every exit goes through here: save, cancel, back and error. The rotation stored in onCreate
	 * is restored, or 0 if none was ever stored.
	 */
	public void finish()
	{
		int oldRotation = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("oldRotation", 0);
		System.out.println("Returning rotation to "+oldRotation);
		Settings.System.putInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, oldRotation);
		super.finish();
	}
}
