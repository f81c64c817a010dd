package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.albevia.budiu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 28: About us shows the version, shares the app's link and opens the disclaimer. */
public class AboutUsTest extends PagesCase {

	@Test
	public void sharesAppAndShowsDisclaimer() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		go(R.id.view_system_settings, R.id.re_aboutus_st, R.id.view_about_us);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2.0.7".equals(((TextView) page(R.id.view_about_us).findViewById(R.id.tv_budiu_version)).getText().toString());
			}
		});

		Thread.sleep(320);
		page(R.id.view_about_us).findViewById(R.id.re_share).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_share2) != null
						&& d.findViewById(R.id.btn_share2).getVisibility() == View.VISIBLE;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share2).performClick();
		Intent chooser = started(null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://shop.example"));

		go(R.id.view_about_us, R.id.re_mianze, R.id.view_voice);
		assertEquals(main.getString(R.string.mianze_content),
				((TextView) page(R.id.view_voice).findViewById(R.id.tv_content_voice)).getText().toString());
	}
}
