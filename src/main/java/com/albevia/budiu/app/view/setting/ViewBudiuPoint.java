/*
 * Shows the user's points page in an embedded WebView. onCome reads the uid from the shared user
 * object, builds a signed request URL with flowmeterHttp and loads it with JavaScript enabled,
 * keeping followed links inside the WebView. Both the hardware back key and the bar's back button
 * step back through the page history first. The back key then falls through to the default
 * handling, and the back button sends the leave request to the main activity.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.JniInterface;
import com.albevia.budiu.framework.utils.MonkeyClick;

import java.util.Map;
import java.util.TreeMap;

/**
 * 点得积分
 */
public class ViewBudiuPoint extends LVCBase implements View.OnClickListener, CallBackClickHandler {

	public static final String TAG = ViewBudiuPoint.class.getSimpleName();
	/**
	 * Base address, passed through ServerUrl.of when the request URL is built.
	 */
	public static String HTTP_MSG = "http://api.points-service.example/jifen/";
	
	private DialogUtils mDialog = DialogUtils.getInstance();
	
	/**
	 * The current user's id, refreshed on each onCome before the URL is built.
	 */
	private String uid;
	private WebView webpoint;

	public ViewBudiuPoint(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}
	
	/**
	 * Builds the list request URL from uid and the current time in seconds. The same two values go
	 * into Params, and its sorted parameter string is passed to JniInterface.getEncData to make
	 * _sign. The uid and _time in the query therefore have to match the values that were signed.
	 */
	public String flowmeterHttp(){	
		long time_sys = System.currentTimeMillis() / 1000;
		Params param = new Params();		
		param.put("uid", uid);
		param.put("_time", String.valueOf(time_sys));		
			
		Map<String, String> map = new TreeMap<String, String>();
		map.put("uid", uid);
		map.put("_time", String.valueOf(time_sys));		
		
		String url_flow = ServerUrl.of(HTTP_MSG) + "jifen_item_list?" + "uid=" + uid + "&_time="
				+ String.valueOf(time_sys) + "&_sign="+ JniInterface.getEncData(param.getParamSortString());
		
		return url_flow;		
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		webpoint = (WebView)findViewById(R.id.web_budiu_point);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Returns true, consuming the key, only when a history step was taken.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webpoint.canGoBack()) {  
        	webpoint.goBack();  
            // goBack()表示返回WebView的上一页面    
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  

	@Override
	public void viewHandle(Request data) {		
	}

	@Override
	public void onCome() {
		super.onCome();
		changeSkin();
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		uid = userinfo.uid;
		// Settings are applied before loadUrl so the first page gets them.
		webpoint.getSettings().setJavaScriptEnabled(true);
		webpoint.loadUrl(flowmeterHttp());
		// Loading the url in the same view and returning true keeps link taps inside this WebView
		// instead of handing them to another app.
		webpoint.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		webpoint.setWebChromeClient(new WebChromeClient() {
		});

	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public void netHandle(Request data) {
	}

	@Override
	public void onSkinChange() {
		changeSkin();

	}

	public void changeSkin() {
		// Skins the back arrow and sets the title; delSkin reverses the arrow skin when the view
		// is left.
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,
				R.drawable.common_top_leftwhite), "common_top_leftwhite",
				1, true);
		Bar.showTitleView(this, R.string.point_store);

	}

	public void delSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,
				R.drawable.common_top_leftwhite), "common_top_leftwhite",
				1, false);
	}
	
	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance()
				.onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {

			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey back_button");
				// Same order as onKeyDown: page history first, otherwise type 3 to the main
				// activity to leave.
				if (webpoint.canGoBack()) {
					webpoint.goBack();
				}else{
					rqt.putExtra("view_action_type", 3);
					updateView(R.id.activity_main, rqt);
				}
				break;
			default:
				break;
			}
		}
	}

}
