/*
 * Builds the list row for one MediaEntry by inflating xtend_imagerow into this layout. It fills in
 * the pixel size, a thumbnail, the byte size and the modification date. Each value is computed
 * from the file only when the entry lacks it, then stored on the entry, so later rows for the same
 * entry skip the file reads.
 */
package welrenix.framework.xtend.ui.android.wizard.report.camera;

import welrenix.framework.xtend.data.media.MediaEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import xtend.demo.R;

public class MediaListRowView extends RelativeLayout {
	/**
	 * The box the thumbnail is scaled to fit.
	 */
	public static final int THUMBNAIL_WIDTH = 64;
	public static final int THUMBNAIL_HEIGHT = 64;

	public MediaListRowView(Context context, MediaEntry entry) {
		super(context);

		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.xtend_imagerow, this);

		
		if (entry.getPictureInfo() == null) {
			// retrieve the width and height of the image.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image header is read, filling outWidth and outHeight without loading
			// pixels; an undecodable file leaves them at -1, giving "-1 x -1 px".
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(entry.getFileLocator(), options);
			String info = options.outWidth + " x " + options.outHeight + " px";
			entry.setPictureInfo(info);
		}

		ImageView thumbnail = (ImageView) findViewById(R.id.icon);
		Bitmap imageBitmap = entry.getBitmap();
		if (imageBitmap == null) {
			imageBitmap = BitmapFactory.decodeFile(entry.getFileLocator());
			// A missing or undecodable file gets a blank thumbnail.
			if (imageBitmap == null)
				imageBitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, Bitmap.Config.ARGB_8888);
			Float width = new Float(imageBitmap.getWidth());
			Float height = new Float(imageBitmap.getHeight());
			// The thumbnail keeps the aspect ratio within 64x64. A 1200x1600 photo has ratio 0.75
			// and becomes 48x64; a 1600x1200 one becomes 64x48.
			Float ratio = width / height;
			// The scaled bitmap replaces the full decode, and only it is kept on the entry.
			imageBitmap = Bitmap.createScaledBitmap(imageBitmap,
					(int) (THUMBNAIL_WIDTH * Math.min(ratio, 1)), (int) (THUMBNAIL_HEIGHT / Math.max(ratio, 1)), false);

			entry.setBitmap(imageBitmap);
		}
		
		// Centres narrower thumbnails in the 64 px slot: a 48 px wide image gets 8 px on each
		// side, a 64 px one gets none.
		int padding = (THUMBNAIL_WIDTH - imageBitmap.getWidth()) / 2;

		thumbnail.setPadding(padding, 0, padding, 0);
		thumbnail.setImageBitmap(imageBitmap);

		if (entry.getDataSize() == null || entry.getDateSaved() == null) {
			// set the filesize and date created on the entry
			File file = new File(entry.getFileLocator());
			// For a missing file, File reports length 0 and modification time 0, so the row shows
			// "0 bytes" and the time-0 date.
			String size = String.valueOf(file.length()), dateCreated = String
					.valueOf(new Date(file.lastModified()));

			entry.setDataSize(size + " bytes");
			entry.setDateSaved(dateCreated);
		}
		TextView dimensions = (TextView) findViewById(R.id.dimensions);
		dimensions.setText(entry.getPictureInfo());
		TextView sizeTextView = (TextView) findViewById(R.id.size);
		sizeTextView.setText(entry.getDataSize());
		TextView createdTextView = (TextView) findViewById(R.id.date_created);
		createdTextView.setText(entry.getDateSaved());
	}

}
