/*
 * Goes from the Mine tab through settings to about-us, waits for the version text, then opens the
 * share sheet once per target and checks the chooser intent each target sends, and ends on the
 * disclaimer page. The tab, page and navigation helpers, clicks, waits and the main activity come
 * from PagesCase. A cancel tap is also checked to close the sheet.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevia.budiu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** About us shows the version, shares the app's link and opens the disclaimer. */
public class AboutUsTest extends PagesCase {

	@Test
	public void sharesAppAndShowsDisclaimer() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		go(R.id.view_system_settings, R.id.re_aboutus_st, R.id.view_about_us);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The version text fills in after the page shows, so it is waited for.
				return "2.0.7".equals(((TextView) page(R.id.view_about_us).findViewById(R.id.tv_budiu_version)).getText().toString());
			}
		});

		// The sheet's four targets and cancel show, each with its word; each target sends its share.
		int[][] targets = {{R.id.btn_share1, R.string.share_to_wxfriends}, {R.id.btn_share2, R.string.share_to_weixin},
				{R.id.btn_share3, R.string.share_to_sinawb}, {R.id.btn_share4, R.string.share_to_qzone}};
		// Each share closes the sheet, so it is reopened for every target.
		for (int[] target : targets) {
			Dialog sheet = openSheet();
			for (int id : new int[] {R.id.btn_share1, R.id.btn_share2, R.id.btn_share3, R.id.btn_share4, R.id.btn_cancel}) {
				View v = sheet.findViewById(id);
				// Every button, cancel included, must be shown, laid out with a nonzero height and
				// hold child views.
				assertTrue(v.isShown() && v.getHeight() > 0 && ((ViewGroup) v).getChildCount() > 0);
			}
			click(sheet.findViewById(target[0]));
			// Each target sends a chooser titled with its word that wraps an ACTION_SEND intent.
			Intent chooser = startedImplicit();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(main.getString(target[1]), chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			if (target[0] != R.id.btn_share4) { // QQ space takes the logo's picture, the others the link
				assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://shop.example"));
			}
			// The sheet must have closed after the share.
			assertTrue(!sheet.isShowing());
		}
		Dialog sheet = openSheet();
		click(sheet.findViewById(R.id.btn_cancel));
		assertTrue(!sheet.isShowing());

		go(R.id.view_about_us, R.id.re_mianze, R.id.view_voice);
		assertEquals(main.getString(R.string.mianze_content),
				((TextView) page(R.id.view_voice).findViewById(R.id.tv_content_voice)).getText().toString());
	}

	/** Opens the share sheet from about-us's share row. */
	private static Dialog openSheet() throws Exception {
		// Waits until cancel is on screen, since the sheet may not be showing yet right after the
		// click.
		click(page(R.id.view_about_us).findViewById(R.id.re_share));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_cancel) != null
						&& d.findViewById(R.id.btn_cancel).isShown();
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
