package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.EntryActivity;
import com.albevia.budiu.GuideActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.zxing.MipcaActivity;
import com.albevia.budiu.framework.zxing.camera.CameraManager;
import com.albevia.budiu.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new account on the way to binding its first device: the stand-in knows one more account with
 * no baby (13700137000 / 111111), and the app is run from its launcher to the bind screen.
 */
public abstract class BindFlowBase extends AppTestBase {

	/**
	 * Matches the pid of the account added to the seed in newAccount; the login form is filled
	 * with it.
	 */
	static final String PHONE = "13700137000";
	/** A device of the stand-in's seed that nobody has bound yet. */
	static final String FREE_DEVICE = "B0D1E0000002";

	/**
	 * Set by loginNewAccount; scan reads the scanner's start from it and hands the answer back to
	 * it.
	 */
	protected Activity login;

	/** The stand-in again, its seed holding one more account, with no baby yet. */
	@Before
	public void newAccount() throws Exception {
		// StubServer takes its seed file when it starts, so the running server is stopped and a
		// new one is started on a rewritten copy that holds the extra account.
		server.stop();
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.SEED)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject user = new JsonObject();
		user.addProperty("pid", PHONE);
		user.addProperty("password", "111111");
		user.addProperty("nickname", "新用户");
		user.addProperty("gender", "1");
		user.addProperty("days_ago", 0);
		user.addProperty("hicon", "#7ED321");
		user.add("jifen", new JsonArray());
		seed.getAsJsonArray("users").add(user);
		// A temporary copy leaves StubServer.SEED as it is for every other test class;
		// deleteOnExit removes the copy when the JVM ends.
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		server = StubServer.start(0, file).pointApp();
	}

	/** From the launcher (past the first-run guide) the new account logs in: the bind screen. */
	protected void loginNewAccount() throws Exception {
		Robolectric.buildActivity(EntryActivity.class).setup();
		Activity a = follow();
		// The guide appears only on a first run, so the branch may be skipped.
		if (a instanceof GuideActivity) {
			ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
			// enter_app is on the guide's last page: the pager is moved there and the looper idled
			// before the click.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			idle();
			click(a.getWindow().getDecorView(), R.id.enter_app);
			a = follow();
		}
		login = a;
		((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText(PHONE);
		((EditText) login.findViewById(R.id.edt_password_al)).setText("111111");
		click(login.getWindow().getDecorView(), R.id.btn_login_al);
		// A login with no baby ends on the bind screen; its add-device button showing is the sign
		// it arrived.
		waitFor(shown(screen(R.id.view_bind_device), R.id.btn_adddevice));
	}

	/** The one instance of a screen of the app. */
	protected static View screen(int viewId) {
		return (View) UIControler.getInstance().getViewByID(viewId);
	}

	/** Starts the activity the app asked for last, as the system would. */
	protected static Activity follow() throws Exception {
		// A one-element array lets the anonymous callable hand out the intent it found.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The activity is built with the started intent itself, so its extras reach it.
		return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
				next[0]).setup().get();
	}

	/** A person's click: a moment after the last one (the app drops clicks closer than 300 ms). */
	protected static void click(View root, int id) throws Exception {
		// Both real time and the main looper's clock move 310 ms, just past the app's 300 ms gap,
		// whichever clock its guard reads.
		Thread.sleep(310);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
		root.findViewById(id).performClick();
		idle();
	}

	/** A click on a view of the dialog on show that has it. */
	protected static void clickInDialog(int id) throws Exception {
		// The list still holds dialogs that have closed since, so only showing ones count; the
		// first that holds the view takes the click.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				click(d.getWindow().getDecorView(), id);
				return;
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}

	protected static Callable<Boolean> shown(final View root, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View v = root.findViewById(id);
				return v != null && v.isShown();
			}
		};
	}

	/** Whether a dialog on show says text. */
	protected static Callable<Boolean> told(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && says(d.getWindow().getDecorView(), text)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	protected static boolean says(View v, String text) {
		// Matches the whole text exactly, and only on a shown TextView, buttons included; other
		// views are searched depth-first through their children.
		if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (says(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The scanner the app started for result: its preview up, it reads the QR code of text from
	 * the camera's frames, or with text null the user picks "type it by hand". Its answer goes back.
	 */
	protected void scan(String text) throws Exception {
		// The scanner must have been started for result by the login activity with request code
		// 1000, or the test fails here.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(MipcaActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1000, started.requestCode);
		MipcaActivity scanner = Robolectric.buildActivity(MipcaActivity.class, started.intent).setup().get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		// The fake surface is never created by itself; its callbacks are called by hand so the
		// scanner's preview starts.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		if (text == null) {
			click(scanner.getWindow().getDecorView(), R.id.btn_scan_hand);
		} else {
			// The private camera field is read by reflection so its shadow can be fed preview
			// frames.
			Field field = CameraManager.class.getDeclaredField("camera");
			field.setAccessible(true);
			ShadowCamera camera = shadowOf((Camera) field.get(CameraManager.get()));
			byte[] frame = frame(text);
			// At most 500 frames, about 10 ms apart, so at least 5 s; the loop ends as soon as the
			// scanner finishes, and the assert below fails if it never does.
			for (int i = 0; i < 500 && !scanner.isFinishing(); i++) {
				idle();
				camera.invokePreviewCallback(frame);
				Thread.sleep(10);
			}
		}
		assertTrue(scanner.isFinishing());
		// The scanner's result code and intent are delivered to the login activity as its activity
		// result.
		shadowOf(login).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** A 640x480 NV21 camera frame, white, with the QR code of text in it. */
	private static byte[] frame(String text) throws Exception {
		// The QR code is 280 by 280 pixels.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 280, 280);
		// An NV21 frame is a full Y plane, 640 * 480 = 307200 bytes, then interleaved chroma at
		// half that, 153600; 460800 in all.
		byte[] yuv = new byte[640 * 480 * 3 / 2];
		// Luma 0xF0 is near white. Chroma 0x80 is neutral, so the frame has no colour.
		Arrays.fill(yuv, 0, 640 * 480, (byte) 0xF0);
		Arrays.fill(yuv, 640 * 480, yuv.length, (byte) 0x80);
		// The code is centred: (640 - 280) / 2 = 180 across and (480 - 280) / 2 = 100 down. Its
		// dark modules get luma 0x10.
		for (int y = 0; y < 280; y++)
			for (int x = 0; x < 280; x++)
				if (code.get(x, y))
					yuv[(100 + y) * 640 + 180 + x] = 0x10;
		return yuv;
	}
}
