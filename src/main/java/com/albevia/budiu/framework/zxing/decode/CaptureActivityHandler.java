/*
 * Drives the scan loop on the activity's thread. The constructor starts DecodeThread and the
 * camera preview, then asks for the first frame. A failed decode requests another frame. A
 * successful one passes the text to the activity and stays in SUCCESS until
 * HANDLER_RESTART_PREVIEW arrives. Auto-focus repeats only while in PREVIEW, and quitSynchronously
 * ends the loop.
 */
package com.albevia.budiu.framework.zxing.decode;

import android.os.Handler;
import android.os.Message;

import com.albevia.budiu.framework.zxing.MipcaActivity;
import com.albevia.budiu.framework.zxing.camera.CameraManager;

/**
 * Handler to manage scanning
 */
public final class CaptureActivityHandler extends Handler {
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	/**
	 * Controls whether frame and auto-focus requests are issued.
	 */
	private State state;
	DecodeThread decodeThread = null;
	MipcaActivity activity = null;
	
	public static final int HANDLER_AUTO_FOCUS = 0;
	public static final int HANDLER_RESTART_PREVIEW = 1;
	public static final int HANDLER_DECODE_SUCCEEDED = 2;
	public static final int HANDLER_DECODE_FAILED = 3;
	public static final int HANDLER_DECODE = 4;
	public static final int HANDLER_QUIT = 5;

	public CaptureActivityHandler(MipcaActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		// Starting in SUCCESS lets restartPreviewAndDecode pass its check and send the first
		// requests.
		state = State.SUCCESS;
		// Camera on
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case HANDLER_AUTO_FOCUS:
			// Repeat auto-focus
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, HANDLER_AUTO_FOCUS);
			}
			break;
		case HANDLER_RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case HANDLER_DECODE_SUCCEEDED:
			state = State.SUCCESS;
			// The decoded text arrives as a String in message.obj.
			activity.handleDecode((String) message.obj);
			break;
		case HANDLER_DECODE_FAILED:
			state = State.PREVIEW;
			// The frame goes to the decode thread's handler as HANDLER_DECODE.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),HANDLER_DECODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the preview, quits and joins the decode thread, then drops queued messages.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// Ending the looper lets the thread finish, so the join below returns.
		decodeThread.getHandler().getLooper().quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Removes results already posted, so none reach the activity after quitting.
		removeMessages(HANDLER_DECODE_SUCCEEDED);
		removeMessages(HANDLER_DECODE_FAILED);
		removeMessages(HANDLER_DECODE);
		removeMessages(HANDLER_AUTO_FOCUS);
	}

	/**
	 * Switches to preview state and requests a frame to decode
	 */
	private void restartPreviewAndDecode() {
		// Skipped while already previewing, so requests are not doubled.
		if (state != State.PREVIEW) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(),HANDLER_DECODE);
			CameraManager.get().requestAutoFocus(this, HANDLER_AUTO_FOCUS);
		}
	}
}
