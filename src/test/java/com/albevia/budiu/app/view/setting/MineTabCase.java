package com.albevia.budiu.app.view.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.EntryActivity;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIControler;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the mine tab's tests share: the start from the launcher with a login of the stand-in's seeded
 * user, and steps through the app's views. One job per test class, since the app keeps its state in
 * static singletons and surefire gives each class its own JVM.
 */
public abstract class MineTabCase extends AppTestBase {

	/**
	 * Set by openMineTab; null until it has run.
	 */
	protected Activity main;

	/** The next activity started of that class (others started meanwhile are skipped). */
	protected static Intent started(final Class<?> cls) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				// Each intent read is taken off the queue, and those of other classes are dropped
				// for good, so a later call cannot find them.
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
	protected void openMineTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Written before the launcher starts, after which a start of the login screen is awaited.
		app.getSharedPreferences("Budiu", Context.MODE_PRIVATE).edit().putBoolean("app_first_login", false).commit();
		Robolectric.buildActivity(EntryActivity.class).setup();
		// The login activity is built from the intent the launcher sent, so its extras carry over.
		Activity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText("13800138000");
		((EditText) login.findViewById(R.id.edt_password_al)).setText("123456");
		login.findViewById(R.id.btn_login_al).performClick();
		Intent in = started(com.albevia.budiu.MainActivity.class);
		main = Robolectric.buildActivity(com.albevia.budiu.MainActivity.class, in).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The click is repeated on every poll until the setting page shows, not sent just
				// once.
				main.findViewById(R.id.btn_setting_ah).performClick();
				return page(R.id.view_setting).isShown();
			}
		});
	}

	/** A click as a person makes it: MonkeyClick drops a click within 300 ms of the one before. */
	protected static void click(View v) throws InterruptedException {
		// 320 ms clears the 300 ms window by 20 ms; a shorter pause would let two clicks in a row
		// be dropped.
		Thread.sleep(320);
		v.performClick();
	}

	protected static View page(int id) {
		// Pages are views kept by UIControler under their layout id, not looked up in an activity.
		return (View) UIControler.getInstance().getViewByID(id);
	}

	/** Clicks a view of a page, then waits until the page next is shown. */
	protected static void go(int pageId, int viewId, final int next) throws Exception {
		click(page(pageId).findViewById(viewId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(next).isShown();
			}
		});
	}

	protected static String text(int pageId, int viewId) {
		return ((TextView) page(pageId).findViewById(viewId)).getText().toString();
	}

	protected static void waitText(final int pageId, final int viewId, final String want) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(pageId, viewId));
			}
		});
	}

	/**
	 * setText runs the field's input filters, which the nickname test relies on, but sends no key
	 * events.
	 */
	protected static void type(int pageId, int viewId, String s) {
		((EditText) page(pageId).findViewById(viewId)).setText(s);
	}

	/** Presses the button a shown custom dialog has first (ok). */
	protected static void confirmDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only a dialog with its first button visible counts, so a button-less wait dialog
				// is passed over.
				return d != null && d.isShowing() && d.findViewById(R.id.re_btn1).getVisibility() == View.VISIBLE;
			}
		});
		click(ShadowDialog.getLatestDialog().findViewById(R.id.re_btn1));
	}

	/** What the stand-in holds for the user now (get_uc_info). */
	protected static JsonObject stored() throws Exception {
		// Asked anew on every call, using the uid of the user logged in now.
		return ask(APIParams.getGetBabyListParam(((UserInfo) Constants.getObject("obj_cur_user_info")).uid)).getAsJsonObject();
	}

	protected static void openBaby() throws Exception {
		go(R.id.view_setting, R.id.re_babylist_vset, R.id.view_baby_list);
		ListView list = (ListView) page(R.id.view_baby_list).findViewById(R.id.lv_babylist_as);
		// The row view comes fresh from the adapter, so no laid-out child is needed; this always
		// opens the first baby.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitText(R.id.view_monit_baby, R.id.tv_name_mb, "小布");
	}

	protected static com.google.zxing.LuminanceSource rgb(android.graphics.Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Pixels are read row by row with a stride of the width, the layout RGBLuminanceSource
		// takes.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
	}

	/** Whether the switch shows the "on" picture. */
	protected static boolean on(int id) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) page(R.id.view_system_settings).findViewById(id)).getDrawable();
		// Relies on Robolectric recording the resource a bitmap was decoded from; a switch drawn
		// any other way reads as off.
		return shadowOf(d.getBitmap()).getCreatedFromResId() == R.drawable.systemsettings_turn_on;
	}
}
