package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.albevia.budiu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The store page loads the store, and a tel: link on it is dialled once confirmed. */
public class StorePageTest extends PagesCase {

	@Test
	public void loadsStoreAndDialsAfterConfirming() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_store_vset, R.id.view_budiu_store);
		assertEquals(server.baseUrl(), loaded(R.id.view_budiu_store, R.id.web_budiu_store));

		// The page has loaded (which closes the app's wait dialog), then the user taps a phone link on it.
		final WebView web = web(R.id.view_budiu_store, R.id.web_budiu_store);
		// The shadow web view loads nothing, so page-finished is called by hand on every poll
		// until no content dialog is showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl());
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && d.findViewById(R.id.tv_content_text) != null) {
						return false;
					}
				}
				return true;
			}
		});
		// Stands in for the user tapping a phone link on the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234");
		confirmDialog();
		// The confirmation has to have shown the number that is about to be dialled.
		assertEquals("tel:4008001234", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_text)).getText().toString());
		// The dial intent names no class, so it is found by its missing component.
		Intent dial = startedImplicit();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}
}
