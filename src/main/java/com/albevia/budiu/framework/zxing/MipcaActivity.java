package com.albevia.budiu.framework.zxing;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.zxing.camera.CameraManager;
import com.albevia.budiu.framework.zxing.decode.CaptureActivityHandler;

/**
 * The QR scanner. It is started for result (request code 1000) and answers RESULT_OK with
 * zxing_scan_result_type: 0 a code was read, its text in zxing_scan_result_data; 1 the user
 * chose to type the serial by hand; 2 the user went back. The caller's view_action_type and
 * view_action_result extras are handed back unchanged.
 */
public class MipcaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = "MipcaActivity";

	private static final int RESULT_TYPE_SCANNED = 0;
	private static final int RESULT_TYPE_HAND = 1;
	private static final int RESULT_TYPE_BACK = 2;

	private CaptureActivityHandler handler;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Must run before any CameraManager.get(); later calls keep the first instance.
		CameraManager.init(getApplication());
		findViewById(R.id.btn_scan_back).setOnClickListener(this);
		findViewById(R.id.btn_scan_hand).setOnClickListener(this);
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// On a resume where the surface survived, surfaceCreated does not come again, so the
		// camera is opened here.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// the camera is opened once the preview surface exists
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is quit before the camera closes, and dropped so that getHandler()
			// returns null and late decode results are ignored.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException e) {
			Log.e(TAG, "openDriver: " + e);
			Toast.makeText(this, R.string.scan_camera_error, Toast.LENGTH_LONG).show();
			// No handler is made after a failure, so nothing is scanned; the buttons and back key
			// still return a result.
			return;
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is busy or not allowed
			Log.e(TAG, "openDriver: " + e);
			Toast.makeText(this, R.string.scan_camera_error, Toast.LENGTH_LONG).show();
			return;
		}
		// After onPause the handler is null, so each resume gets a fresh one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A second surfaceCreated while the flag is set does not open the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not closed here; onPause does that.
		hasSurface = false;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * A code was read: its text goes back to the caller. An empty code is refused and scanning
	 * goes on.
	 */
	public void handleDecode(String result) {
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, R.string.device_erro, Toast.LENGTH_SHORT).show();
			if (handler != null) {
				// Asks for scanning to go on instead of finishing with an empty result.
				handler.sendEmptyMessage(CaptureActivityHandler.HANDLER_RESTART_PREVIEW);
			}
			return;
		}
		Intent data = resultIntent(RESULT_TYPE_SCANNED);
		data.putExtra("zxing_scan_result_data", result);
		// Every outcome uses RESULT_OK; callers tell them apart only by zxing_scan_result_type.
		setResult(RESULT_OK, data);
		finish();
	}

	private Intent resultIntent(int type) {
		Intent data = new Intent();
		data.putExtra("zxing_scan_result_type", type);
		Intent request = getIntent();
		// Extras the caller did not send come back as -1.
		data.putExtra("view_action_type", request.getIntExtra("view_action_type", -1));
		data.putExtra("view_action_result", request.getIntExtra("view_action_result", -1));
		return data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan_hand:
			setResult(RESULT_OK, resultIntent(RESULT_TYPE_HAND));
			finish();
			break;
		case R.id.btn_scan_back:
			setResult(RESULT_OK, resultIntent(RESULT_TYPE_BACK));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key answers like the back button, so the caller always gets a result.
		setResult(RESULT_OK, resultIntent(RESULT_TYPE_BACK));
		finish();
	}
}
