/*
 * Shows a guide page in a WebView under a title bar, with JavaScript enabled and the address
 * passed through ServerUrl.of. Followed links load in the same WebView, so the page builds up a
 * history. The hardware back key and the bar's left button both step back through that history
 * first. They leave the screen only when there is no history left, and the button then sends a
 * Request with view_action_type 3 to activity_main. Skin handling follows the same come, leave and
 * skin-change pattern as the disclaimer screen.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;

/**
 * 使用指南
 */
public class View_VoiceUse extends LVCBase implements OnClickListener, CallBackClickHandler {

	/**
	 * Assigned only in init; onKeyDown and onClickMonkey dereference it, so both need init to have
	 * run first.
	 */
	private WebView usedWeb;

	public View_VoiceUse(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		super.init();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(180, RelativeLayout.LayoutParams.MATCH_PARENT);
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setLayoutParams(lp);
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);

		usedWeb = (WebView) findViewById(R.id.web_budiu_use);
		usedWeb.getSettings().setJavaScriptEnabled(true);
		// The fixed guide address goes through ServerUrl.of, the same call APIFactory.getAPI makes
		// for its registered endpoints.
		usedWeb.loadUrl(ServerUrl.of("http://api.vendor.example/user/guide"));
		usedWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this
				// WebView, which gives canGoBack a history to walk.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		usedWeb.setWebChromeClient(new WebChromeClient() {
		});

	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void netHandle(Request data) {
	}

	@Override
	public void onCome() {
		changeSkin();
	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tmp;

		// Back pops one page of web history while there is one; from the first page the key falls
		// through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && usedWeb.canGoBack()) {
			usedWeb.goBack();
			return true;
		}

		tmp = super.onKeyDown(keyCode, event);
		return tmp;
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {

		Bar.showTitleView(this, R.string.usered);

		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite", 1, true);
	}

	public void delSkin() {

		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite", 1, false);
	}

	@Override
	public void onClick(View v) {
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);

	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {

		if (view == null) {
			return;
		}

		Request rqt = new Request();
		switch (view.getId()) {
		case R.id.bar_rl_left:

			// Same rule as the back key: each tap goes back one page, and the screen is left only
			// when the WebView has no page to return to.
			if (usedWeb.canGoBack()) {
				usedWeb.goBack();
			} else {

				rqt.putExtra("view_action_type", 3);

				updateView(R.id.activity_main, rqt);
			}

			break;

		}

	}

}
