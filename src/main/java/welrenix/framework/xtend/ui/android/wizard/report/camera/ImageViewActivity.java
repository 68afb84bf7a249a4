package welrenix.framework.xtend.ui.android.wizard.report.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
		imageView.setImageBitmap(decodeImage(this, filename));
	}
	
	/**
	 * Decodes the file halving its size until it fits the screen, e.g. a 2048x1536 photo on a
	 * 480x800 screen is read at 512x384. Gives null if the file can't be decoded.
	 */
	static Bitmap decodeImage(Activity activity, String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int sample = 1;
		while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
			sample *= 2;
		}
		
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filename, options);
	}
}
