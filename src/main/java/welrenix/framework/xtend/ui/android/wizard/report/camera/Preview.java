package welrenix.framework.xtend.ui.android.wizard.report.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live camera preview for XtendCameraActivity. The camera is opened when the surface is created
 * and released when it is destroyed, so it is free while ImageConfirmActivity covers the screen
 * and opened again if the user comes back to retake the photo.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;

	public Preview(Context context) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Required for camera previews before API 11.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Camera.open() gives null when there is no back-facing camera. The activity is then closed
	 * with RESULT_NO_REAR_CAMERA, which MediaListWizard answers by using the default camera app.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		if (camera == null) {
			Activity activity = (Activity) getContext();
			activity.setResult(XtendCameraActivity.RESULT_NO_REAR_CAMERA);
			activity.finish();
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			disconnectCamera();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		disconnectCamera();
	}

	/**
	 * The preview stops once the picture is taken. It restarts when the surface is shown again.
	 */
	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		camera.takePicture(shutter, raw, jpeg);
	}

	/**
	 * Stops the preview and releases the camera. Safe to call when it is already released.
	 */
	public void disconnectCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
