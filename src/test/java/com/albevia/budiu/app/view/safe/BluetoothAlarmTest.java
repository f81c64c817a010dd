package com.albevia.budiu.app.view.safe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.HomeTestBase;
import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.framework.bluetooth.service.BluetoothService;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.ui.UIControler;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The Bluetooth anti-loss alarm. Robolectric's adapter, device and GATT are the child's tag, and
 * the test plays the system for the service (it hands the service the intents the app starts it with).
 */
@Config(shadows = BluetoothAlarmTest.HeardAudioTrack.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothAlarmTest extends HomeTestBase {

	/**
	 * Given to getRemoteDevice below; the GATT notifications name the same address.
	 */
	private static final String TAG_ADDRESS = "B0:D1:E0:00:00:01";
	/**
	 * Both are 16-bit UUIDs expanded with the Bluetooth base UUID.
	 */
	private static final UUID FFE0 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID FFE1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	/** The samples the app writes to its AudioTrack: how many, and the loudest. */
	static volatile int heard, loudest;

	/** AudioTrack.write(short[]) reaches the speaker through this native call; the stand-in keeps count. */
	@Implements(AudioTrack.class)
	public static class HeardAudioTrack extends ShadowAudioTrack {
		/**
		 * Returns size, so every write reports all its samples taken. The counters are volatile
		 * because the app may write from its own audio thread while the test reads them.
		 */
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			for (int i = offset; i < offset + size; i++) {
				loudest = Math.max(loudest, Math.abs(data[i]));
			}
			heard += size;
			return size;
		}
	}

	private ServiceController<BluetoothService> service;
	private int startId;

	/**
	 * The phone has BLE. AppTestBase made its service before that, so the app binds again
	 * (BudiuApplication.bindService) and gets the binder of a service created with BLE, which the test runs.
	 */
	@Before
	public void bleService() {
		Application app = RuntimeEnvironment.getApplication();
		// The feature must be on before the service is created below.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Intent bind = new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService").setPackage(app.getPackageName());
		service = Robolectric.buildService(BluetoothService.class, bind);
		// Binding this intent now returns the controller's service binder, so the app talks to the
		// service the test drives.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BluetoothService.class), service.get().onBind(bind));
		service.create();
		((BudiuApplication) app).bindService();
		idle();
		// Counts restart here, so only this test's sound is measured.
		heard = 0;
		loudest = 0;
	}

	@Test
	public void theTagDropsAndThePhoneRingsAndShakesUntilStopped() throws Exception {
		final MainActivity main = login(PHONE, "123456");
		final Application app = RuntimeEnvironment.getApplication();
		Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		// The scan animation repeats forever: from here frames run only as the test moves the clock.
		ShadowChoreographer.setPaused(true);
		// Safe tab: "+" shows the monitors, then the Bluetooth one; the first time a guide covers the page.
		click(main, R.id.rl_outdoormonitor_safefence_hide);
		click(main, R.id.rl_safefence);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.start_bt) != null && main.findViewById(R.id.start_bt).isShown()
						&& main.findViewById(R.id.fl_blueth).isShown();
			}
		});
		main.findViewById(R.id.fl_blueth).performClick();
		assertEquals(app.getString(R.string.buletooth_status_off), text(main, R.id.buletooth_status_text));

		// Start: Bluetooth is off, so the system is asked to turn it on; the user agrees.
		shadowOf(app).clearStartedServices();
		click(main, R.id.start_bt);
		assertEquals(app.getString(R.string.conetecting), text(main, R.id.buletooth_status_text));
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		// The adapter is turned on before RESULT_OK arrives, as the system would have done once
		// the user agreed.
		adapter.enable();
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
		runServiceWhenStarted();

		// The tag is near: the scan finds it, the service connects and sends it the password.
		BluetoothDevice tag = adapter.getRemoteDevice(TAG_ADDRESS);
		shadowOf(tag).setName("BUDIU-B0D1E0000001");
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			scan.onLeScan(tag, -50, null);
		}
		final BluetoothDevice found = tag;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the looper's clock 500 ms, so posted or delayed work toward the
				// connection runs.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return !shadowOf(found).getBluetoothGatts().isEmpty();
			}
		});
		BluetoothGatt gatt = shadowOf(tag).getBluetoothGatts().get(0);
		BluetoothGattService ffe0 = new BluetoothGattService(FFE0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The service needs FFE1, writable and notifying, under FFE0. It is added before the
		// connection is reported so the discovery finds it.
		BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(FFE1,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		ffe0.addCharacteristic(ffe1);
		shadowOf(gatt).addDiscoverableService(ffe0);
		shadowOf(gatt).setRssi(-58);
		shadowOf(gatt).notifyConnection(TAG_ADDRESS);
		// The first write after connecting must be exactly these seven bytes.
		assertArrayEquals(new byte[] { (byte) 0xFD, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36 },
				shadowOf(gatt).getLatestWrittenBytes());

		// Its signal comes back (the service reads it at once, then every 3 s): monitoring is on, and the
		// page follows the signal the tag gives.
		final long connected = System.currentTimeMillis();
		final View page = (View) UIControler.getInstance().getViewByID(R.id.view_bluetooth);
		waitForBabyAt(page, -58);
		assertEquals(app.getString(R.string.buletooth_status_on), text(main, R.id.buletooth_status_text));
		assertEquals("关  闭", text(main, R.id.start_bt));
		assertEquals(app.getString(R.string.buletooth_status_on), text(main, R.id.tv_safe_bluetooth));
		shadowOf(gatt).setRssi(-95);
		waitForBabyAt(page, -95);

		// The sound is off in the system settings; a link that held over 5 s then drops: out of range.
		AppData.getInstance().putBoolean("is_voice", false);
		// The looper's clock moves 6 s, and real time is made to reach at least 5.1 s after
		// connection, so whichever clock the service reads, the link held over 5 s. For example,
		// with 1.2 s gone, the sleep is 3.9 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Thread.sleep(Math.max(0, connected + 5100 - System.currentTimeMillis()));
		shadowOf(gatt).notifyDisconnection(TAG_ADDRESS);
		final Vibrator phone = vibrator;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(phone).isVibrating();
			}
		});
		assertEquals(app.getString(R.string.buletooth_status_close_connect), text(main, R.id.buletooth_status_text));
		assertEquals(app.getString(R.string.baby_distence_up), ShadowToast.getTextOfLatestToast());
		assertEquals(0, heard);

		// With the sound back on, the next ring plays the decoded alarm.
		AppData.getInstance().putBoolean("is_voice", true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard > 0;
			}
		});
		// A short peaks at 32767; above 10000 means an audible signal, not silence.
		assertTrue("loudest " + loudest, loudest > 10000);

		// Stop: the service is told to stop, the page is off again and the alarm ends.
		click(main, R.id.start_bt);
		runServiceWhenStarted();
		// The stop intent makes the service stop itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(app.getString(R.string.btn_open), text(main, R.id.start_bt));
		assertEquals(app.getString(R.string.buletooth_status_off), text(main, R.id.buletooth_status_text));
		// The wait lets sound already queued finish. Then 2.5 s with no new samples shows the
		// alarm has ended.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int before = heard;
		Thread.sleep(2500);
		idle();
		assertEquals(before, heard);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	/**
	 * Waits until the page draws the baby's icon (on its centre column) where a signal of rssi puts it: at
	 * the phone for -40 dBm or more, at the far edge for -120 or less, in proportion between.
	 */
	private static void waitForBabyAt(final View page, int rssi) throws Exception {
		final int phone = page.findViewById(R.id.phone_image).getTop();
		// This holds only for rssi in -120..-40. With integer maths, phone at 800 and scan_top at
		// 100, -58 gives 800 - 700 * 18 / 80 = 643 and -95 gives 800 - 481 = 319.
		final int at = phone - (phone - page.findViewById(R.id.scan_top).getTop()) * (-rssi - 40) / 80;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
				page.draw(new Canvas(shot));
				int first = -1, last = -1;
				for (int y = 0; y < shot.getHeight(); y++) {
					// Only the centre column is read; the first and last rows of this opaque
					// colour bound the icon.
					if (shot.getPixel(shot.getWidth() / 2, y) == 0xFFFF9800) { // common_linshi
						last = y;
						first = first < 0 ? y : first;
					}
				}
				// The icon's middle must lie within 2 px of the expected row.
				return first >= 0 && Math.abs((first + last) / 2 - at) <= 2;
			}
		});
	}

	/** Hands the service the next intent the app starts it with, as the system would. */
	private void runServiceWhenStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				return next[0] != null;
			}
		});
		// The app's manifest must route the started intent to BluetoothService.
		ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveService(next[0], 0);
		assertNotNull("no service takes " + next[0].getAction(), to);
		assertEquals(BluetoothService.class.getName(), to.serviceInfo.name);
		// Each start gets a new id, as the system gives.
		service.withIntent(next[0]).startCommand(0, ++startId);
		idle();
	}

	/** Clicks pass 300 ms after the last one. */
	private static void click(Activity act, int id) throws Exception {
		// Both real time and the looper's clock move past the 300 ms gap between clicks.
		Thread.sleep(310);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
		act.findViewById(id).performClick();
		idle();
	}
}
