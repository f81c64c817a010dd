/*
 * Runs the first registration step, where the user enters and validates a phone number. A valid
 * number triggers an existence check. When the number is not yet registered, an SMS code is
 * requested for it. When that succeeds, the number is handed to the verification-code view and the
 * parent login view is asked to show it. Replies are handled on ThreadHandler, with UI work posted
 * back through UIHandler. The loading dialog opened on click stays up across both requests until a
 * final reply closes it.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewRegistePhone extends LVCBase implements View.OnClickListener,CallBackClickHandler {
	public static final String TAG = ViewRegistePhone.class.getSimpleName();

	private EditText mEdtPhoneNum;
	/** 电话号码 */
	private String mPhoneNum;
	/** 下一步按钮 */
	private Button mNextBtn;
	
	private DialogUtils mDialog = DialogUtils.getInstance();
	
	public ViewRegistePhone(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
        //加载界面
        setBackgroundResource(R.color.color_bg);
	}
	@Override
	public void init(){
		super.init();
		
		Bar.showTitleView(this, R.string.verify_phone);

		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_next_button_arp).setOnClickListener(this);
		mEdtPhoneNum = (EditText) findViewById(R.id.edt_phonenumber_arp);
		
		EditUtil.fixEditTextBug(mEdtPhoneNum);
		// The limit of 11 matches the length isMobileNo accepts.
		EditUtil.showInputLenthMethop(mEdtPhoneNum,mDialog, 11);
		
		mNextBtn = (Button)findViewById(R.id.btn_next_button_arp);
	}

	@Override
	public void onCome() {

		changeSkin();
	}

	@Override
	public void onLeave() {
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {

	}

	@Override
	public void netHandle(final Request data) {
		if (data != null) {
			// Only replies to requests made with this view's identity are processed.
			if (data.getIntExtra("what_from", -1) == getIdentity()) {
				// All reply parsing is handed to ThreadHandler; dialogs are shown or closed only
				// inside Runnables posted to UIHandler.
				ThreadHandler.getInstance().send(new Runnable() {
					
					@Override
					public void run() {
						if ("is_exists".equals(data.getStringExtra("net_response_api"))) {
							String result = data.getStringExtra("net_response_result");		
							
							JsonParser parser = new JsonParser();
							JsonObject obj = (JsonObject) parser.parse(result);
							
							switch (data.getIntExtra("net_response_type", -1)) {
							case 0:
								Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
								
								if (obj == null) {
									Log.i(TAG, "Invalid response data!");

									UIHandler.getInstance().post(new Runnable() {

										@Override
										public void run() {
											mDialog.DisMissPDnow();
											mDialog.showPDautoClose("Invalid response data");
										}
									});
									return;
								}
								// The "data" value 1 means the number is already registered. Any
								// other value requests the SMS code without closing the loading
								// dialog, which stays up until the "get_vercode" reply.
								final int integer = obj.get("data").getAsInt();
								
								if (1 == integer) {
									
									UIHandler.getInstance().post(new Runnable() {
										
										@Override
										public void run() {
											mDialog.DisMissPDnow();
											mDialog.showPDautoClose("手机号已注册！");
										}
									});
								}else {
									
									UIHandler.getInstance().post(new Runnable() {
										
										@Override
										public void run() {
											// The reply to this request comes back to netHandle as
											// "get_vercode".
											NetAPI.requestUserVercode(getIdentity(), mPhoneNum);
										}
									});
								}
								break;
							case 1:
								Log.i(TAG, "netHandle NET_RESPONSE_FAILED");

								if (obj == null) {
									Log.i(TAG, "Invalid response data!");

									UIHandler.getInstance().post(new Runnable() {

										@Override
										public void run() {
											mDialog.DisMissPDnow();
											mDialog.showPDautoClose("Invalid response data");
										}
									});
									return;
								}

								// The failure text is taken from "data" through JsonUtil.getText
								// and shown in an auto-closing dialog.
								final String str = JsonUtil.getText(obj.get("data"));
								
								UIHandler.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose(str);
									}
								});
								
								break;
							default:
								break;
							}
						} else if ("get_vercode".equals(data.getStringExtra("net_response_api"))) {
							// handle the result by different response type  
							
							String result = data.getStringExtra("net_response_result");		
							
							JsonParser parser = new JsonParser();
							JsonObject obj = (JsonObject) parser.parse(result);
							
							switch (data.getIntExtra("net_response_type", -1)) {
							case 0:
								Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
								UIHandler.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										mDialog.DisMissPDnow();
									}
								});
								// The order matters: first the verification-code view receives the
								// phone under type 2, which its viewHandle reads, then the parent
								// login view gets type 0 with that view's id.
								Request rqt = new Request();
								
								Bundle userInfo = new Bundle();
								userInfo.putString("user_phone", mPhoneNum);
								
								rqt.putExtra("view_action_type", 2);
								rqt.putExtra("view_action_result", userInfo);
								
								updateView(R.id.view_registe_identycode, rqt);
								
								rqt = new Request();
								
								rqt.putExtra("view_action_type", 0);
								rqt.putExtra("view_action_result", R.id.view_registe_identycode);
			 
								updateView(R.id.p_view_login, rqt);
								break;
							case 1:
								Log.i(TAG, "netHandle NET_RESPONSE_FAILED");

								if (obj == null) {
									Log.i(TAG, "Invalid response data!");

									UIHandler.getInstance().post(new Runnable() {

										@Override
										public void run() {
											mDialog.DisMissPDnow();
											mDialog.showPDautoClose("Invalid response data");
										}
									});
									return;
								}

								final String str = JsonUtil.getText(obj.get("data"));
								UIHandler.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose(str);
									}
								});
								
								break;
							default:
								break;
							}
						}
					}
				});
				
			}
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin(){
		mNextBtn.setBackgroundResource(R.drawable.btn_bg_color_selector);
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_left), "common_top_left",  1,true);
		
	}
	
	public void delSkin(){
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_left), "common_top_left",1, false);
	}

	@Override
	public void onClick(View v) {
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.screen:
				EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
				break;
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey back_button");
				Request rqt = new Request();
				rqt.putExtra("view_action_type", 3);
				
				updateView(R.id.p_view_login, rqt);
				break;
			case R.id.btn_next_button_arp:
				Log.i(TAG, "onClickMonkey next_button");
				// judge whether is phone number or not
				mPhoneNum = mEdtPhoneNum.getText().toString().trim();
				if (isMobileNo(mPhoneNum)) {
					
					mDialog.showPDnow("正在获取数据请稍候...");
					
					NetAPI.requestUserIsExists(getIdentity(), mPhoneNum);
				}else {
					mPhoneNum = "";
					mDialog.showPDautoClose("手机号格式不正确！");
				}
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @discription 使用正则表达式判断电话号码的合法性
	 */
	private boolean isMobileNo(String mobiles){   
    	// Requires exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more
    	// digits. For example, "13812345678" passes, while "16812345678" and the 10-digit
    	// "1381234567" fail.
    	Pattern p = Pattern.compile("[1][34578]\\d{9}");    
    	Matcher m = p.matcher(mobiles);   
	    // matches() tests the whole string, so extra characters before or after the digits cause
	    // rejection.
	    return m.matches();   
	} 
}
