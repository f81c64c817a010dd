package com.albevia.budiu.framework.zxing.camera;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.albevia.budiu.framework.log.Log;

/**
 * The scanner's camera: opens it on the preview surface, runs the preview, hands single preview
 * frames and auto-focus results to handlers, and knows the scan window in frame coordinates.
 */
public final class CameraManager {

	private static final String TAG = "CameraManager";
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * One instance per process; get() returns null until init has run.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	private boolean rotate;
	private boolean previewing;
	private final PreviewCallback previewCallback = new PreviewCallback();
	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

	public static void init(Context context) {
		if (cameraManager == null) {
			// The application context keeps the singleton from holding on to an activity.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera on the given surface and sets it up for scanning.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// Opening while already open does nothing, so the first open's settings, rotate included,
		// stay.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open() returns null when the device has no back-facing camera.
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);

			Camera.Parameters parameters = camera.getParameters();
			// The decoder reads frames as NV21.
			parameters.setPreviewFormat(ImageFormat.NV21);
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Auto focus is set only where supported; otherwise the device's default focus mode
			// stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.setParameters(parameters);
			// Frames arrive at this size; it goes with each frame and sizes the scan window.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;

			// Camera frames are landscape; on a portrait screen the picture is turned a quarter
			// turn and so is each frame before decoding.
			rotate = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			if (rotate) {
				camera.setDisplayOrientation(90);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping the preview first also clears both callbacks' handlers before release.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			// Clearing the handlers means a callback still arriving after the stop sends nothing.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what: obj the NV21 bytes, arg1 the
	 * frame width, arg2 its height.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			// One-shot: one frame per request, so the handler must ask again for the next one.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Focuses once; when done, message what goes to handler after a pause, so that the handler
	 * can ask again.
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, what);
			try {
				// If this throws, no focus message follows, and the repeated focusing ends.
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// cameras without auto-focus refuse it
				Log.w(TAG, "autoFocus: " + e);
			}
		}
	}

	/**
	 * Whether frames must be turned a quarter turn clockwise before decoding.
	 */
	public boolean needRotate() {
		return rotate;
	}

	/**
	 * The scan window, a centred square of three quarters of the frame's shorter side, in the
	 * coordinates of the frame as decoded (turned when needRotate()).
	 */
	public Rect getFramingRectInPreview() {
		int width = rotate ? previewHeight : previewWidth;
		int height = rotate ? previewWidth : previewHeight;
		// For example, a 640 x 480 preview on a portrait screen gives width 480, height 640, side
		// 360 and rect (60, 140, 420, 500).
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	private final class PreviewCallback implements Camera.PreviewCallback {
		private Handler handler;
		private int what;

		void setHandler(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (handler != null) {
				Message message = handler.obtainMessage(what, previewWidth, previewHeight, data);
				message.sendToTarget();
				// Dropped after one frame, so a stray second callback sends nothing until the next
				// request.
				handler = null;
			}
		}
	}

	private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
		private Handler handler;
		private int what;

		void setHandler(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (handler != null) {
				// Sent whether focus succeeded or not, after 1.5 seconds, so focusing repeats at
				// that pace.
				handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
				handler = null;
			}
		}
	}
}
