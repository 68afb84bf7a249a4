package welrenix.framework.xtend.ui.android.wizard.report.camera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import xtend.demo.R;

/**
 * Shows the photo XtendCameraActivity just saved and returns one of its result codes, with the
 * launching intent (and so the MediaListWizard.IMAGE_FILENAME extra) as data: RESULT_SAVED keeps
 * the photo, RESULT_NO_REAR_CAMERA deletes it and goes back to the camera for another one, and
 * RESULT_CANCELED deletes it and closes the camera.
 */
public class ImageConfirmActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtend_image_confirm_activity);
		
		String filename = getIntent().getStringExtra(MediaListWizard.IMAGE_FILENAME);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(BitmapFactory.decodeFile(filename));
		
		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(XtendCameraActivity.RESULT_SAVED);
			}
		});
		
		Button retake = (Button) findViewById(R.id.retake);
		retake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(XtendCameraActivity.RESULT_NO_REAR_CAMERA);
			}
		});
		
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(XtendCameraActivity.RESULT_CANCELED);
			}
		});
	}
	
	/**
	 * Back goes back to the camera like Retake. Without this the result would be 0 with no data,
	 * which XtendCameraActivity reads as a save and then fails on the missing file name.
	 */
	@Override
	public void onBackPressed() {
		close(XtendCameraActivity.RESULT_NO_REAR_CAMERA);
	}
	
	private void close(int resultCode) {
		setResult(resultCode, getIntent());
		finish();
	}
}
