/*
 * Runs a camera screen that shows a live preview, takes a JPEG when the capture button is pressed,
 * writes it under /sdcard/XtendCamera and hands the path to ImageConfirmActivity for approval.
 * onCreate stores the system accelerometer-rotation setting in default shared preferences and then
 * switches rotation off. The overridden finish reads that stored value back and restores it, so
 * exits are expected to go through finish. The confirm screen's result decides whether the photo
 * is returned to the caller with RESULT_SAVED or deleted.
 */
package welrenix.framework.xtend.ui.android.wizard.report.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import xtend.demo.R;

public class XtendCameraActivity extends Activity {
	/**
	 * Result codes sent to the caller and also expected back from ImageConfirmActivity in
	 * onActivityResult.
	 */
	public static final int RESULT_SAVED = 0;
	public static final int RESULT_CANCELED = 1;
	public static final int RESULT_NO_REAR_CAMERA = 2;
	private static final int REQUEST_CONFIRM_PHOTO = 0; // Request the ImageConfirmActivity to open

	private Preview preview;

    /**
     * The shutter and raw callbacks have empty bodies, so only the JPEG callback passes picture
     * data on.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
    
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			processByteArray(data);
		}
    };
    
    private void processByteArray(byte data[]){
		FileOutputStream fileout=null;
		// The file name is the current time in milliseconds, so a time of 12345 gives
		// /sdcard/XtendCamera/12345.jpg.
		final String path=String.format("/sdcard/XtendCamera/%d.jpg", System.currentTimeMillis());
		try{
			System.out.println("Making directories");
			File f = new File(path);
		    // The parent directory is created first because FileOutputStream does not create
		    // missing directories.
		    f.getParentFile().mkdirs();
			System.out.println("Writing file");
			fileout= new FileOutputStream(path);
			fileout.write(data);
			System.out.println("Next Activity");
			// The confirm screen is started through runOnUiThread so the launch happens on the UI
			// thread whatever thread delivered the picture. The path goes under the same key that
			// onActivityResult later reads back from the result.
			runOnUiThread(new Runnable(){
	    		@Override
	    		public void run() {
	    			Intent i=new Intent(XtendCameraActivity.this, ImageConfirmActivity.class);
	    			i.putExtra("welrenix.framework.xtend.ui.android.wizard.editor.MediaListWizard.imagefilename", path);
	    			XtendCameraActivity.this.startActivityForResult(i, REQUEST_CONFIRM_PHOTO);
	    		}	    		
	        });
		}catch (Throwable t){
			t.printStackTrace();
		}finally{
			try{
				fileout.close();
			}catch (Exception e){}
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The current value is saved before being overwritten so that finish can put it back; 0 is
		// used if the setting is missing.
		int oldRotationSetting = Settings.System.getInt(getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, 0);
		System.out.println("Saving old rotation "+oldRotationSetting);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit=prefs.edit();
		edit.putInt("oldRotation", oldRotationSetting);
		edit.commit();
		// Disable auto-rotation while the camera is open
		Settings.System.putInt(getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, 0);
		
		setContentView(R.layout.xtend_camera_activity);
		
		String prompt = getIntent().getStringExtra(
				"welrenix.framework.xtend.ui.android.wizard.editor.MediaListWizard.instructions");
		if (prompt!=null) {
			TextView tv = (TextView) findViewById(R.id.prompt);
			tv.setText(prompt);
		}
		
		// The preview is added inside the layout's FrameLayout, and the capture button asks it for
		// a picture with the three callbacks above.
		preview = new Preview(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout previewView = (FrameLayout) findViewById(R.id.preview);
		previewView.addView(preview, params);
        
	    //Callback for the image
	    Button buttonClick = (Button) findViewById(R.id.capture);
	    buttonClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preview.takePicture(shutterCallback, rawCallback, jpegCallback);
			}
	    });
	    
	    Button cancel = (Button) findViewById(R.id.cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports RESULT_CANCELED and closes without having written any file.
				setResult(RESULT_CANCELED);
				finish();
			}
	    });
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the confirm request are handled, and the file name is read from data
		// before the result code is checked.
		switch (requestCode) {
			case REQUEST_CONFIRM_PHOTO :
				String filename = data.getStringExtra(
					"welrenix.framework.xtend.ui.android.wizard.editor.MediaListWizard.imagefilename");
				switch (resultCode) {
					case XtendCameraActivity.RESULT_SAVED :
						setResult(RESULT_SAVED, data);
						finish();					
						break;
					// A rejected photo is deleted and the camera screen closes.
					case XtendCameraActivity.RESULT_CANCELED :
						// From ImageConfirmActivity
						deleteImage(filename);
						finish();
						break;
					// After RESULT_NO_REAR_CAMERA the file is deleted, but the camera screen stays
					// open.
					case XtendCameraActivity.RESULT_NO_REAR_CAMERA :
						// From ImageConfirmActivity
						deleteImage(filename);
						break;
				}
		}
	}
	
	private void deleteImage(String filename) {
		File image = new File(filename);
		// File.delete reports failure by returning false rather than throwing, so a failure only
		// shows a short toast and the flow carries on.
		boolean success = image.delete();
		if (!success) {
			Toast.makeText(this, "Unable to delete "+filename, Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Back is a cancel, like the cancel button. The platform's default result 0 would read as
	 * RESULT_SAVED.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

    @Override
    public void finish() {
		// The rotation saved in onCreate is restored, with 0 as the default if the preference is
		// absent. This happens before the activity finishes and the preview's camera is released.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int oldRotationSetting = prefs.getInt("oldRotation", 0);
		System.out.println("Returning rotation to "+oldRotationSetting);
		Settings.System.putInt(getContentResolver(), 
			Settings.System.ACCELEROMETER_ROTATION, oldRotationSetting);
    	super.finish();
    	preview.disconnectCamera();
    }	
}
