package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.EntryActivity;
import com.albevia.budiu.JifenActivity;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.bluetooth.service.BluetoothService;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.net.CommonService;
import com.albevia.budiu.framework.net.ResultHandle;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The mine tab's jobs, each from the launcher and a login of the stand-in's seeded user. */
public class MineTabTest extends AppTestBase {

	private Activity main;

	/** As the base, but the service's binder is registered before the looper runs the bind the app queued. */
	@Override
	public void startHost() throws Exception {
		server = StubServer.start(0).pointApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService").setPackage(app.getPackageName());
		ServiceController<BluetoothService> sc = Robolectric.buildService(BluetoothService.class, bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BluetoothService.class), sc.get().onBind(bind));
		sc.create();
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return cond.call();
			}
		});
	}

	/** The next activity started of that class (others started meanwhile are skipped). */
	private static Intent started(final Class<?> cls) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(app).getNextStartedActivity()) != null) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
						got[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return got[0];
	}

	/** Launcher, login as 13800138000, the main screen, then the mine tab. */
	private void openMineTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Budiu", Context.MODE_PRIVATE).edit().putBoolean("app_first_login", false).commit();
		Robolectric.buildActivity(EntryActivity.class).setup();
		Activity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText("13800138000");
		((EditText) login.findViewById(R.id.edt_password_al)).setText("123456");
		login.findViewById(R.id.btn_login_al).performClick();
		Intent in = started(com.albevia.budiu.MainActivity.class);
		main = Robolectric.buildActivity(com.albevia.budiu.MainActivity.class, in).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				main.findViewById(R.id.btn_setting_ah).performClick();
				return page(R.id.view_setting).isShown();
			}
		});
	}

	/** A click as a person makes it: MonkeyClick drops a click within 300 ms of the one before. */
	private static void click(View v) throws InterruptedException {
		Thread.sleep(320);
		v.performClick();
	}

	private static View page(int id) {
		return (View) UIControler.getInstance().getViewByID(id);
	}

	/** Clicks a view of a page, then waits until the page next is shown. */
	private static void go(int pageId, int viewId, final int next) throws Exception {
		click(page(pageId).findViewById(viewId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(next).isShown();
			}
		});
	}

	private static String text(int pageId, int viewId) {
		return ((TextView) page(pageId).findViewById(viewId)).getText().toString();
	}

	private static void waitText(final int pageId, final int viewId, final String want) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(pageId, viewId));
			}
		});
	}

	private static void type(int pageId, int viewId, String s) {
		((EditText) page(pageId).findViewById(viewId)).setText(s);
	}

	/** Presses the button a shown custom dialog has first (ok). */
	private static void confirmDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.re_btn1).getVisibility() == View.VISIBLE;
			}
		});
		click(ShadowDialog.getLatestDialog().findViewById(R.id.re_btn1));
	}

	/** The stand-in's reply data to params, sent through the app's service. */
	private static com.google.gson.JsonElement ask(com.albevia.budiu.framework.api.Params params) throws Exception {
		final AtomicReference<String> reply = new AtomicReference<String>();
		new CommonService().request(params, new ResultHandle() {
			public void netRequestSuccess(String response) {
				reply.set(response);
			}

			public void netRequestFailed(String response) {
				reply.set(response);
			}

			public void netRequestProgress(int current_step, int total_step) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply.get() != null;
			}
		});
		return JsonParser.parseString(reply.get()).getAsJsonObject().get("data");
	}

	/** What the stand-in holds for the user now (get_uc_info). */
	private static JsonObject stored() throws Exception {
		return ask(APIParams.getGetBabyListParam(((UserInfo) Constants.getObject("obj_cur_user_info")).uid)).getAsJsonObject();
	}

	private static void openBaby() throws Exception {
		go(R.id.view_setting, R.id.re_babylist_vset, R.id.view_baby_list);
		ListView list = (ListView) page(R.id.view_baby_list).findViewById(R.id.lv_babylist_as);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitText(R.id.view_monit_baby, R.id.tv_name_mb, "小布");
	}

	@Test
	public void editsNickname() throws Exception {
		openMineTab();
		assertEquals("小布爸爸", text(R.id.view_setting, R.id.tv_nickname_vset));
		go(R.id.view_setting, R.id.re_personal_vset, R.id.view_personal_settings);
		go(R.id.view_personal_settings, R.id.re_nickname_ps, R.id.view_user_name);
		type(R.id.view_user_name, R.id.edt_name, "布丁爸爸");
		go(R.id.view_user_name, R.id.bar_rl_right, R.id.view_personal_settings);
		waitText(R.id.view_personal_settings, R.id.tv_nickname_ps, "布丁爸爸");
		assertEquals("布丁爸爸", stored().get("nickname").getAsString());
	}

	@Test
	public void editsBabyInfo() throws Exception {
		openMineTab();
		openBaby();
		go(R.id.view_monit_baby, R.id.re_name_mb, R.id.view_baby_name);
		type(R.id.view_baby_name, R.id.edt_name, "");
		click(page(R.id.view_baby_name).findViewById(R.id.bar_rl_right));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& "用户名不能为空！".equals(((TextView) d.findViewById(R.id.tv_content_text)).getText().toString());
			}
		});
		ShadowDialog.getLatestDialog().dismiss();
		type(R.id.view_baby_name, R.id.edt_name, "布丁");
		go(R.id.view_baby_name, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_name_mb, "布丁");

		go(R.id.view_monit_baby, R.id.re_height_mb, R.id.view_baby_height);
		type(R.id.view_baby_height, R.id.edt_babyheight, "118");
		go(R.id.view_baby_height, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_height_mb, "118cm");

		go(R.id.view_monit_baby, R.id.re_weight_mb, R.id.view_baby_weight);
		type(R.id.view_baby_weight, R.id.edt_babyweight, "21");
		go(R.id.view_baby_weight, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_weight_mb, "21kg");

		go(R.id.view_monit_baby, R.id.re_sex_mb, R.id.view_sex_select);
		click(page(R.id.view_sex_select).findViewById(R.id.re_girl_vss));
		go(R.id.view_sex_select, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_sex_mb, "女孩");

		go(R.id.view_monit_baby, R.id.re_relation_mb, R.id.view_babyrelation_edit);
		click(page(R.id.view_babyrelation_edit).findViewById(R.id.rl_grandfather_f_vss));
		go(R.id.view_babyrelation_edit, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_relation_mb, "爷爷");

		JsonObject baby = stored().getAsJsonArray("babylist").get(0).getAsJsonObject();
		assertEquals("布丁", baby.get("baby_nickname").getAsString());
		assertEquals("118cm", baby.get("baby_height").getAsString());
		assertEquals("21kg", baby.get("baby_weight").getAsString());
		assertEquals("2", baby.get("baby_gender").getAsString());
		assertEquals("爷爷", baby.get("role").getAsString());
		assertFalse(baby.get("baby_icon").getAsString().endsWith("kg"));
	}

	@Test
	public void showsBabyQrCode() throws Exception {
		openMineTab();
		openBaby();
		go(R.id.view_monit_baby, R.id.re_qr_mb, R.id.view_baby_qr);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) page(R.id.view_baby_qr).findViewById(R.id.img_qr)).getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals("芯片编号：B0D1E0000001", text(R.id.view_baby_qr, R.id.tv_baby_qr_text));
		BitmapDrawable qr = (BitmapDrawable) ((ImageView) page(R.id.view_baby_qr).findViewById(R.id.img_qr)).getDrawable();
		com.google.zxing.Result read = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(rgb(qr.getBitmap()))));
		assertEquals("B0D1E0000001", read.getText());
	}

	private static com.google.zxing.LuminanceSource rgb(android.graphics.Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
	}

	@Test
	public void showsChipUsers() throws Exception {
		openMineTab();
		openBaby();
		go(R.id.view_monit_baby, R.id.re_bindlist_mb, R.id.view_bindlist);
		final ListView list = (ListView) page(R.id.view_bindlist).findViewById(R.id.lv_bindlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		View mother = list.getAdapter().getView(1, null, list);
		assertEquals("小布的妈妈", ((TextView) mother.findViewById(R.id.tv_bindrelation)).getText().toString());
		assertEquals("13900139000", ((TextView) mother.findViewById(R.id.tv_bindphone)).getText().toString());
	}

	/** Whether the switch shows the "on" picture. */
	private static boolean on(int id) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) page(R.id.view_system_settings).findViewById(id)).getDrawable();
		return shadowOf(d.getBitmap()).getCreatedFromResId() == R.drawable.systemsettings_turn_on;
	}

	@Test
	public void keepsSystemSettings() throws Exception {
		openMineTab();
		// The push service's ids, which no class of the app stores.
		Constants.putString("push_userid", "u-1");
		Constants.putString("push_channelid", "c-1");
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		int[] switches = {R.id.img_voice_control, R.id.img_vibration_control, R.id.img_show_phone_lcation_control,
				R.id.img_receiveMsg_control};
		for (int id : switches) {
			assertTrue(on(id));
			click(page(R.id.view_system_settings).findViewById(id));
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AppData.getInstance().getBoolean("is_message_receive", true);
			}
		});
		go(R.id.view_system_settings, R.id.bar_rl_left, R.id.view_setting);
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		for (int id : switches) {
			assertFalse(on(id));
		}
		assertFalse(AppData.getInstance().getBoolean("is_voice", true));
		assertFalse(AppData.getInstance().getBoolean("is_vibration", true));
		assertFalse(AppData.getInstance().getBoolean("is_phone_location_show", true));

		click(page(R.id.view_system_settings).findViewById(R.id.img_receiveMsg_control));
		confirmDialog();
		go(R.id.view_system_settings, R.id.bar_rl_left, R.id.view_setting);
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		assertTrue(on(R.id.img_receiveMsg_control));
		assertTrue(AppData.getInstance().getBoolean("is_message_receive", false));
	}

	@Test
	public void sendsFeedback() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		go(R.id.view_system_settings, R.id.re_feedback_st, R.id.view_feedback_edit);
		click(page(R.id.view_feedback_edit).findViewById(R.id.bar_rl_right));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& "反馈内容不能为空".equals(((TextView) d.findViewById(R.id.tv_content_text)).getText().toString());
			}
		});
		ShadowDialog.getLatestDialog().dismiss();
		type(R.id.view_feedback_edit, R.id.edt_feedback_fe, "定位很准，希望增加夜间模式");
		go(R.id.view_feedback_edit, R.id.bar_rl_right, R.id.view_system_settings);
		Intent points = started(JifenActivity.class);
		while (!Constants.EVENT_FEEDBACK.equals(points.getStringExtra("event_type"))) {
			points = started(JifenActivity.class);
		}
		String uid = ((UserInfo) Constants.getObject("obj_cur_user_info")).uid;
		assertEquals(ask(APIParams.getIntegralNumParam(uid)).getAsString(), points.getStringExtra("jifen_sum"));
	}

	@Test
	public void unbindsBaby() throws Exception {
		openMineTab();
		openBaby();
		click(page(R.id.view_monit_baby).findViewById(R.id.btn_unbind_mb));
		confirmDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(R.id.view_bind_device).isShown();
			}
		});
		assertNull(((UserInfo) Constants.getObject("obj_cur_user_info")).babylist);
		assertEquals(0, stored().getAsJsonArray("babylist").size());
	}

	@Test
	public void logsOut() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_personal_vset, R.id.view_personal_settings);
		click(page(R.id.view_personal_settings).findViewById(R.id.btn_logout_ps));
		assertNotNull(started(LoginActivity.class));
	}
}
