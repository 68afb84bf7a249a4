/*
 * Shows the picture whose file path arrives in the IMAGE_FILENAME extra, full screen.
 */
package welrenix.framework.xtend.ui.android.wizard.report.camera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import xtend.demo.R;

/**
 * Shows the picture whose path is in the MediaListWizard.IMAGE_FILENAME extra.
 */
public class ImageViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtend_image_view_activity);
		
		String filename = getIntent().getStringExtra(MediaListWizard.IMAGE_FILENAME);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// BitmapFactory.decodeFile gives null for a missing or unreadable file, and
		// setImageBitmap(null) then leaves the view empty instead of failing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(filename));
	}
}
