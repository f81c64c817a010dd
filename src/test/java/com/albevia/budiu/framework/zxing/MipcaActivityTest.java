/*
 * Runs MipcaActivity under Robolectric. start() launches it with two view_action extras and fires
 * the preview surface's callbacks so the camera opens. The tests then read the result intent that
 * the activity sets. The scan test reaches the camera through reflection and feeds it NV21 frames
 * until the activity finishes; the other test checks the result types for the hand button and for
 * back.
 */
package com.albevia.budiu.framework.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.zxing.camera.CameraManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MipcaActivityTest {

	private MipcaActivity start() {
		Intent intent = new Intent();
		// The test expects both extras to come back unchanged in the result intent.
		intent.putExtra("view_action_type", 7);
		intent.putExtra("view_action_result", 4242);
		ActivityController<MipcaActivity> controller = Robolectric.buildActivity(MipcaActivity.class, intent).setup();
		MipcaActivity activity = controller.get();
		// the preview surface appears
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder does not call its callbacks by itself, so each
		// surfaceCreated is called here; after this the camera is expected to be previewing.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return activity;
	}

	@Test
	public void aFrameWithACodeEndsTheScanWithItsText() throws Exception {
		MipcaActivity activity = start();
		// "camera" is a private field, so it is read by reflection from the CameraManager.get()
		// instance.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		ShadowCamera camera = shadowOf((Camera) field.get(CameraManager.get()));
		assertTrue(camera.isPreviewing());

		// a blank frame: nothing read, the scanner asks for another one; the camera keeps sending
		// frames of a code (landscape frame, portrait screen: found in the turned frame)
		camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		// A code 280 px wide at (180, 100) in a 640x480 frame, built by QRDecTest's helper.
		byte[] code = QRDecTest.frame("BD0123456789", 640, 480, 180, 100, 280);
		// At most 500 rounds, each draining the main looper, sending the frame and waiting 10 ms;
		// the loop stops as soon as the activity is finishing.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			camera.invokePreviewCallback(code);
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		// In these tests, type 0 is a scanned code, 1 is the hand button and 2 is back.
		assertEquals(0, result.getIntExtra("zxing_scan_result_type", -1));
		assertEquals("BD0123456789", result.getStringExtra("zxing_scan_result_data"));
		assertEquals(7, result.getIntExtra("view_action_type", -1));
		assertEquals(4242, result.getIntExtra("view_action_result", -1));
	}

	@Test
	public void handAndBackAnswerTypesOneAndTwo() {
		MipcaActivity activity = start();
		activity.findViewById(R.id.btn_scan_hand).performClick();
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("zxing_scan_result_type", -1));
		// A new activity is started because the first one has already set its result.
		activity = start();
		activity.onBackPressed();
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("zxing_scan_result_type", -1));
	}
}
