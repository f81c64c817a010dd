/*
 * Decodes camera preview frames off the UI thread. run() gives the thread its own Looper and
 * DecodeHandler, and getHandler() waits on a latch until that handler exists, so the thread must
 * be started first or callers block. Each decode reads the scan window and rotation from the
 * CameraManager singleton. The reply goes to whatever handler the activity holds at that moment.
 */
package com.albevia.budiu.framework.zxing.decode;

import java.util.concurrent.CountDownLatch;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.zxing.MipcaActivity;
import com.albevia.budiu.framework.zxing.QRDec;
import com.albevia.budiu.framework.zxing.camera.CameraManager;

/**
 * The scanner's decoding thread: preview frames arrive as CaptureActivityHandler.HANDLER_DECODE
 * (obj the NV21 bytes, arg1 width, arg2 height) and are read by QRDec inside the scan window;
 * the activity's handler then gets HANDLER_DECODE_SUCCEEDED with the text, or
 * HANDLER_DECODE_FAILED. HANDLER_QUIT ends the thread.
 */
final class DecodeThread extends Thread {

	private static final String TAG = "DecodeThread";

	private final MipcaActivity activity;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(MipcaActivity activity) {
		super("qr_decode_thread");
		this.activity = activity;
	}

	Handler getHandler() {
		try {
			// An interrupt ends the wait early; the flag is set again, and the handler may still
			// be null.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler();
		// Counted down only after the handler is assigned, so a completed wait in getHandler()
		// sees it set.
		handlerInitLatch.countDown();
		// Blocks here, serving messages, until HANDLER_QUIT quits this looper.
		Looper.loop();
	}

	private final class DecodeHandler extends Handler {
		private final QRDec qrDec = new QRDec();

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case CaptureActivityHandler.HANDLER_DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case CaptureActivityHandler.HANDLER_QUIT:
				Looper.myLooper().quit();
				break;
			default:
				break;
			}
		}

		private void decode(byte[] data, int width, int height) {
			CameraManager manager = CameraManager.get();
			Rect rect = manager.getFramingRectInPreview();
			String result = qrDec.decode(data, width, height, manager.needRotate(),
					rect.left, rect.top, rect.right, rect.bottom);
			Handler target = activity.getHandler();
			// The activity's handler is null after onPause, so a late result is dropped.
			if (target == null) {
				return;
			}
			if (result != null) {
				Log.i(TAG, "decoded: " + result);
				Message.obtain(target, CaptureActivityHandler.HANDLER_DECODE_SUCCEEDED, result).sendToTarget();
			} else {
				Message.obtain(target, CaptureActivityHandler.HANDLER_DECODE_FAILED).sendToTarget();
			}
		}
	}
}
