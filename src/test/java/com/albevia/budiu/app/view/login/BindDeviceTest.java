package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.gif.GifDrawable;

import org.junit.Test;

/** A new account goes through the binding guide, types a serial, then scans its device. */
public class BindDeviceTest extends BindFlowBase {

	@Test
	public void aNewAccountIsToldOfAnUnknownSerialThenScansItsDevice() throws Exception {
		loginNewAccount();
		View bind = screen(R.id.view_bind_device);
		TextView step = (TextView) bind.findViewById(R.id.tv_open);
		assertEquals(login.getString(R.string.text_open), step.getText().toString());
		GifDrawable gif = (GifDrawable) ((ImageView) bind.findViewById(R.id.gifimg_bind)).getDrawable();
		// The guide's animation runs while its first step is shown.
		assertTrue(gif.isRunning());
		click(bind, R.id.btn_next);
		// Two steps forward reach the third text; btn_next_left then goes back to the second.
		click(bind, R.id.btn_next);
		assertEquals(login.getString(R.string.guide_bing2), step.getText().toString());
		assertEquals(login.getString(R.string.guide_bing3), ((Button) bind.findViewById(R.id.btn_adddevice)).getText().toString());
		click(bind, R.id.btn_next_left);
		assertEquals(login.getString(R.string.guide_bing), step.getText().toString());

		// the scanner, then "type it by hand": a serial the server does not know
		click(bind, R.id.btn_adddevice);
		scan(null);
		View hand = screen(R.id.view_bind_hand);
		waitFor(shown(hand, R.id.edt_cdkey_abh));
		((EditText) hand.findViewById(R.id.edt_cdkey_abh)).setText("B0D1E0009999");
		click(hand, R.id.btn_next_button_abh);
		waitFor(told(login.getString(R.string.no_num_erro)));
		assertTrue(hand.isShown());

		// back to the guide, and this time the device's code is scanned
		click(hand, R.id.bar_rl_left);
		waitFor(shown(bind, R.id.btn_adddevice));
		click(bind, R.id.btn_adddevice);
		// A scanned serial skips hand entry and goes straight to the baby's info.
		scan(FREE_DEVICE);
		waitFor(shown(screen(R.id.view_baby_info), R.id.edt_babyname_edit_abi));
		// The serial being bound is kept under "cur_bind_baby_mac", a separate key from
		// "cur_baby_mac".
		assertEquals(FREE_DEVICE, AppData.getInstance().getString("cur_bind_baby_mac"));
	}
}
