/*
 * Runs the registration step where the user enters the verification code sent to a phone number.
 * viewHandle receives the number, onCome starts a 60-second countdown, and the retry button asks
 * for a voice code, which restarts the countdown on success. The next button sends the entered
 * code for checking. A "code_exit" success reply forwards the phone and code to the user
 * registration view and asks the parent login view to show it. Countdown state lives in mTimeCount
 * and flag, and every network reply is filtered by this view's identity.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewRegisteIdentyCode extends LVCBase implements View.OnClickListener,CallBackClickHandler {
	public static final String TAG = ViewRegisteIdentyCode.class.getSimpleName();
	
	// time interval
	public static final int TIME_INTERVAL = 1000;
	
	private TextView mTvPhoneNum,mTvWaiting;
	private EditText mEdtIdentyCode;
	private Button mBtnPhoneIdentycode;
	/** 电话号码 */
	private String mPhoneNum;

	/**
	 * Holds the running countdown, or null when none is running; stopTimer cancels it and resets
	 * it to null.
	 */
	private TimeCount mTimeCount;
	
	private DialogUtils mDialog = DialogUtils.getInstance();
	
	/**
	 * Stays true until the first onCome, and is false after that, so later restarts cancel the
	 * previous countdown first.
	 */
	private boolean flag= true;

	public ViewRegisteIdentyCode(Context context) {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
        //加载界面
        setBackgroundResource(R.color.color_bg);
	}
	
	/**
	 * @discription 开始计时器
	 */
	private void startTimer(String txt) {
		// The retry button stays disabled while the countdown runs; TimeCount.onFinish or a failed
		// voice-code reply enables it again.
		mBtnPhoneIdentycode.setEnabled(false);
		// 60000 ms split into 1000 ms ticks gives roughly sixty label updates. Building the
		// TimeCount also makes the waiting label visible.
		mTimeCount = new TimeCount(60000, TIME_INTERVAL,txt);
		mTimeCount.start();
	}

	/**
	 * @discription 关闭计时器
	 */
	private void stopTimer() {
		if (mTimeCount != null) {
			mTimeCount.cancel();
			mTimeCount = null;
		}
	}
	
	@Override
	public void init(){
		super.init();
		
		Bar.showTitleView(this, R.string.enter_verifycode);

		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_next_button_ari).setOnClickListener(this);
		
		mTvPhoneNum = (TextView)findViewById(R.id.tv_phonenumber_ari);
		mTvWaiting  = (TextView)findViewById(R.id.tv_identycode_textremind_ari);
		mBtnPhoneIdentycode = (Button) findViewById(R.id.btn_retrysend_button_ari);
		mBtnPhoneIdentycode.setOnClickListener(this);
		mEdtIdentyCode = (EditText) findViewById(R.id.edt_identycode_ari);
		EditUtil.fixEditTextBug(mEdtIdentyCode);
	}

	@Override
	public void onCome() {

		changeSkin();
		if (!flag) {
			stopTimer();
		}
		
		// Every arrival starts a fresh countdown labelled with the SMS channel text.
		startTimer("短信");
		flag = false;
	}

	@Override
	public void onLeave() {
		// Clearing the code and stopping the timer on leave means the next visit starts with an
		// empty field and a new countdown.
		mEdtIdentyCode.setText("");
		EditUtil.hideInputMethod(getContext(), mEdtIdentyCode);
		stopTimer();
		
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		if (data != null) {
			// Only action type 2 is handled. ViewRegistePhone sends it with a Bundle whose
			// "user_phone" holds the number to verify.
			switch (data.getIntExtra("view_action_type", -1)) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle userInfo = data.getBundleExtra("view_action_result");
				if (userInfo != null) {
					mPhoneNum = userInfo.getString("user_phone");
				}
				// If the bundle is missing, mPhoneNum keeps its previous value. The null check
				// covers a call made before init has looked up the views.
				if (!TextUtils.isEmpty(mPhoneNum) && mTvPhoneNum != null) {
					mTvPhoneNum.setText("+86 " + mPhoneNum);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void netHandle(Request data) {
		if (data != null) {
			// Replies to other views' requests are ignored: only those whose "what_from" equals
			// the identity passed to NetAPI in onClickMonkey are handled.
			if (data.getIntExtra("what_from", -1) == getIdentity()) {
				if ("code_exit".equals(data.getStringExtra("net_response_api"))) {
					// handle the result by different response type  
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							mDialog.DisMissPDnow();
						}
					});
					
					String result = data.getStringExtra("net_response_result");		
					
					JsonParser parser = new JsonParser();
					JsonObject obj = (JsonObject) parser.parse(result);
					
					switch (data.getIntExtra("net_response_type", -1)) {
					// On success, two requests go out in order. First the phone and the code, read
					// again from the field, go to the user registration view under type 2. Then
					// the parent login view gets type 0 with that view's id.
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						
						Request rqt = new Request();
						
						Bundle userInfo = new Bundle();
						userInfo.putString("user_phone", mPhoneNum);
						userInfo.putString("user_cdkey", mEdtIdentyCode.getText().toString().trim());
						
						rqt.putExtra("view_action_type", 2);
						rqt.putExtra("view_action_result", userInfo);
						
						updateView(R.id.view_registe_user, rqt);
						
						rqt = new Request();
						
						rqt.putExtra("view_action_type", 0);
						rqt.putExtra("view_action_result", R.id.view_registe_user);
	 
						updateView(R.id.p_view_login, rqt);
						break;
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");

							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									mDialog.showToast("Invalid response data");
								}
							});
							return;
						}

						// The server's message is the "data" field read as a string, and the toast
						// is skipped when it is empty.
						final String str = obj.get("data").getAsString();
						UIHandler.getInstance().post(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(str)) {
									mDialog.showToast(str);
								}
							}
						});
						break;
					default:
						break;
					}
				} else if ("get_voicecode".equals(data.getStringExtra("net_response_api"))) {
					// handle the result by different response type  
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							mDialog.DisMissPDnow();
						}
					});
					
					String result = data.getStringExtra("net_response_result");		
					
					JsonParser parser = new JsonParser();
					JsonObject obj = (JsonObject) parser.parse(result);
					
					switch (data.getIntExtra("net_response_type", -1)) {
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						// After a voice code is sent, the countdown restarts with the phone-call
						// label. The running timer is cancelled first once flag is false.
						UIHandler.getInstance().post(new Runnable(){

							@Override
							public void run() {
								if (flag) {
									
								}else {
									stopTimer();
								}
								startTimer("电话");
								flag = false;
							}
							
						});
						break;
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");

							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									mDialog.showToast("Invalid response data");
									// A failed voice request hides the waiting label and enables
									// the retry button, so the user can try again.
									mTvWaiting.setVisibility(View.INVISIBLE);
									mBtnPhoneIdentycode.setEnabled(true);
								}
							});
							return;
						}

						final String str = obj.get("data").getAsString();
						UIHandler.getInstance().post(new Runnable() {

							@Override
							public void run() {
								if (!TextUtils.isEmpty(str)) {
									mDialog.showToast(str);
								}
								mTvWaiting.setVisibility(View.INVISIBLE);
								mBtnPhoneIdentycode.setEnabled(true);
							}
						});
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin(){
		// changeSkin runs on every onCome and on skin change. delSkin, called from onLeave,
		// repeats the left-icon call with its last argument set to false.
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_left), "common_top_left",  1,true);
		findViewById(R.id.btn_next_button_ari).setBackgroundResource(R.drawable.btn_bg_color_selector);
		findViewById(R.id.btn_retrysend_button_ari).setBackgroundResource(R.drawable.bg_zoon_color);
		
	}
	
	public void delSkin(){
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_left), "common_top_left",1, false);
		
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on any click before MonkeyClick dispatches it, which calls back
		// onClickMonkey on this view.
		EditUtil.hideInputMethod(getContext(), mEdtIdentyCode);
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.screen:
				EditUtil.hideInputMethod(getContext(), mEdtIdentyCode);
				break;
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey back_button");
				Request rqt = new Request();
				// Back sends action type 3, with no payload, to the parent login view.
				rqt.putExtra("view_action_type", 3);
				
				updateView(R.id.p_view_login, rqt);
				break;
			case R.id.btn_retrysend_button_ari:
				Log.i(TAG, "onClickMonkey phonecdkey_button");
				mDialog.showPDnow("正在获取数据请稍候...");
				// Uses the number received in viewHandle; the reply comes back to netHandle as
				// "get_voicecode".
				NetAPI.requestUserVoicecode(getIdentity(), mPhoneNum);
				break;
			case R.id.btn_next_button_ari:
				String cdkey = mEdtIdentyCode.getText().toString().trim();
				// The code must be non-empty and digits only; for example, "12a4" is rejected
				// before any request is made. Length is not checked.
				if (TextUtils.isEmpty(cdkey) ||
						!TextUtils.isDigitsOnly(cdkey)) {
					mDialog.showPDautoClose("验证码不正确！");
					break;
				}
				
				mDialog.showPDnow("正在获取数据请稍候...");
				// The reply returns to netHandle as "code_exit".
				NetAPI.requestUserVercodeExist(getIdentity(), mPhoneNum, cdkey);
				break;
			default:
				break;
			}
		}
	}
	
	/** * 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {    
        /**
         * Channel label inserted into each countdown message.
         */
        String content ;
        public TimeCount(long millisInFuture, long countDownInterval ,String str) {    
            super(millisInFuture, countDownInterval);// 参数依次为总时长, 和计时的时间间隔    
            // The label is shown at once, before the first tick arrives.
            mTvWaiting.setVisibility(View.VISIBLE);
            mTvWaiting.postInvalidate();
            content = str;
        }    
        @Override   
        public void onFinish() {// 计时完毕时触发    
        	// Ends the countdown by hiding the label and enabling the retry button that startTimer
        	// disabled.
        	mTvWaiting.setVisibility(View.INVISIBLE);
        	mBtnPhoneIdentycode.setEnabled(true);
        }    
        @Override    
        public void onTick(long millisUntilFinished){// 计时过程显示    
            
        	// Integer division turns the remaining time into whole seconds; for example, 42800 ms
        	// shows 42. The format string gets the channel label and that number.
        	mTvWaiting.setText(String.format(getResources().getString(R.string.get_security_timeout),content,millisUntilFinished / 1000) );
            mTvWaiting.postInvalidate();
        }    
    }
}
