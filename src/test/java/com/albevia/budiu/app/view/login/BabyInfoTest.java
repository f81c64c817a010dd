/*
 * A new account reaches the baby form by typing the free serial by hand. A start with nothing
 * filled in is refused with a toast. Then the form gets a name, a sex from a dialog, a birthday
 * from wheels, a relation from its own screen, and a gallery photo as avatar. The test waits until
 * the server serves that avatar as a JPEG. Start then opens MainActivity, where the current user
 * has exactly one baby with these values, that baby's serial is the current one, and its name is
 * on screen.
 */
package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.datepicker.AbstractWheel;
import com.albevia.budiu.framework.utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's serial typed by hand, the new baby's name, sex, birthday, relation and
 * avatar; "start" binds the device and the main screen opens with that baby.
 */
public class BabyInfoTest extends BindFlowBase {

	@Test
	public void theNewBabyIsBoundAndTheMainScreenShowsIt() throws Exception {
		loginNewAccount();
		click(screen(R.id.view_bind_device), R.id.btn_adddevice);
		// Passing null makes the scanner choose typing by hand.
		scan(null);
		View hand = screen(R.id.view_bind_hand);
		waitFor(shown(hand, R.id.edt_cdkey_abh));
		((EditText) hand.findViewById(R.id.edt_cdkey_abh)).setText(FREE_DEVICE);
		click(hand, R.id.btn_next_button_abh);
		View info = screen(R.id.view_baby_info);
		waitFor(shown(info, R.id.btn_start_button_al));

		// nothing filled in yet: no binding
		click(info, R.id.btn_start_button_al);
		// With every field empty, the app shows the failure toast and binds nothing.
		assertEquals(login.getString(R.string.message_fail), ShadowToast.getTextOfLatestToast());

		((EditText) info.findViewById(R.id.edt_babyname_edit_abi)).setText("小豆");
		click(info, R.id.rl_babysex_ly_abi);
		// In the sex dialog this item is the boy, as the next assert checks.
		clickInDialog(R.id.ly_text2);
		assertEquals(login.getString(R.string.boy), text(info, R.id.tv_babysex_value_abi));

		// the birthday wheels turned to 2014, May, the 20th
		click(info, R.id.rl_babybirthday_ly_abi);
		// The latest dialog is the date picker just opened by the birthday click.
		Dialog date = ShadowDialog.getLatestDialog();
		((AbstractWheel) date.findViewById(R.id.year)).setCurrentItem(2014);
		((AbstractWheel) date.findViewById(R.id.month)).setCurrentItem(4);
		((AbstractWheel) date.findViewById(R.id.day)).setCurrentItem(19);
		// The year wheel's index equals the year, while month and day start at 0. So 2014, 4 and
		// 19 read as 2014, May and the 20th, shown without padding as 2014-5-20.
		click(date.getWindow().getDecorView(), R.id.re_ok);
		assertEquals("2014-5-20", text(info, R.id.tv_babybirthday_value_abi));

		click(info, R.id.rl_babyrelation_ly_abi);
		View relation = screen(R.id.view_babyrelation_edit);
		waitFor(shown(relation, R.id.rl_mother_vss));
		click(relation, R.id.rl_mother_vss);
		click(relation, R.id.bar_rl_right);
		waitFor(shown(info, R.id.btn_start_button_al));
		assertEquals(login.getString(R.string.mother), text(info, R.id.tv_babyrelation_value_abi));

		// the avatar: a photo from the gallery, cropped and saved, goes up to the image store
		click(info, R.id.img_baby_icon_abi);
		// In the avatar dialog the same id opens the gallery, started for result with request code
		// 101.
		clickInDialog(R.id.ly_text2);
		ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(101, pick.requestCode);
		// A plain 400x300 orange JPEG in the cache folder serves as the photo the gallery returns.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries the photo's file URI as its data.
		shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(shown(info, R.id.avatar_save));
		click(info, R.id.avatar_save);
		// The upload is named by the MD5 of the phone number followed by the serial, plus .jpg,
		// and served from the server's root.
		final URL avatar = new URL(server.baseUrl() + "/" + MD5Utils.getMD5(PHONE + FREE_DEVICE) + ".jpg");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A status other than 200 returns false, and waitFor asks again.
				HttpURLConnection c = (HttpURLConnection) avatar.openConnection();
				if (c.getResponseCode() != 200) {
					return false;
				}
				InputStream in = c.getInputStream();
				// FF D8 is the JPEG start-of-image marker, so a body of another kind fails the
				// check.
				boolean jpeg = in.read() == 0xFF && in.read() == 0xD8;
				in.close();
				return jpeg;
			}
		});

		// Clearing the record makes follow() take the start caused by this click, not one left
		// from earlier steps.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(info, R.id.btn_start_button_al);
		final Activity main = follow();
		assertTrue(main instanceof MainActivity);
		UserInfo user = (UserInfo) Constants.getObject("obj_cur_user_info");
		assertEquals(1, user.babylist.length);
		BabyInfo baby = user.babylist[0];
		assertEquals(FREE_DEVICE, baby.mac);
		assertEquals("小豆", baby.baby_nickname);
		// The boy picked in the sex dialog is stored as gender 1.
		assertEquals("1", baby.baby_gender);
		// The stored birthday is zero-padded, unlike the 2014-5-20 shown on the form.
		assertEquals("2014-05-20", baby.baby_birthday);
		assertEquals(login.getString(R.string.mother), baby.role);
		assertEquals(FREE_DEVICE, AppData.getInstance().getString("cur_baby_mac"));
		// Waits until a shown TextView in the main window reads exactly the baby's name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return says(main.getWindow().getDecorView(), "小豆");
			}
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
