/*
 * Second step of password recovery: it shows the phone number handed over by the previous view,
 * runs a 60-second resend countdown and checks the entered code with the server. viewHandle stores
 * the phone number, and onCome starts the countdown. Clicks pass through MonkeyClick to
 * onClickMonkey, which sends NetAPI requests tagged with getIdentity(). netHandle takes only
 * responses carrying that identity: a confirmed code forwards the phone and code to the reset
 * view, and a voice-code reply either restarts the countdown or frees the resend button. The
 * timer, mTvWaiting and mBtnPhoneIdentycode are shared by the countdown and the response handlers.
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

public class ViewForgetPasswordCdkey extends LVCBase implements View.OnClickListener ,CallBackClickHandler{
	public final static String TAG = ViewForgetPasswordCdkey.class.getSimpleName();
	
	/**
	 * Shared dialog helper; a progress dialog opened in onClickMonkey is closed from netHandle
	 * when the matching reply arrives.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	
	private TextView mTvWaiting;
	private EditText mCdKey;
	private Button mBtnPhoneIdentycode;
	
	private TextView mTvPhoneNum;
	/**
	 * The running countdown, or null when none runs; startTimer replaces it and stopTimer cancels
	 * it and clears it.
	 */
	private TimeCount mTimeCount;
	private String mPhoneNum;

	/**
	 * One tick in milliseconds: startTimer multiplies it by 60 to get a 60000 ms countdown, and
	 * TimeCount divides the remaining time by 1000 to show seconds.
	 */
	public static final int TIME_INTERVAL = 1000;
	/**
	 * True until the first countdown starts; after that, onCome and the voice-code success path
	 * cancel the old timer before starting a new one, so an old timer does not keep writing to
	 * mTvWaiting.
	 */
	private boolean flag = true;
	
	/**
	 * The resend button is disabled here and is enabled again only by TimeCount.onFinish or by a
	 * failed voice-code reply; txt is the label placed in the countdown message.
	 */
	private void startTimer(String txt) {
		mBtnPhoneIdentycode.setEnabled(false);
		mTimeCount = new TimeCount(60 * TIME_INTERVAL, TIME_INTERVAL,txt);
		mTimeCount.start();// 开始计时
	}
	
	/**
	 * The null check lets this run when no timer was started, for example from onLeave.
	 */
	private void stopTimer() {
		if (mTimeCount != null) {
			mTimeCount.cancel();
			mTimeCount = null;
		}
	}
	
	public ViewForgetPasswordCdkey(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_bg);
	}
	
	

	@Override
	public void init() {
		super.init();
		((RelativeLayout) findViewById(R.id.bar_rl_left))
		.setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_next_button_ari).setOnClickListener(this);
		
		mTvWaiting =(TextView) findViewById(R.id.tv_identycode_textremind_ari);
		
		mBtnPhoneIdentycode=(Button) findViewById(R.id.btn_retrysend_button_ari);
		mBtnPhoneIdentycode.setOnClickListener(this);
		
		mTvPhoneNum=(TextView) findViewById(R.id.phonenumber_ari);
		
		mCdKey=(EditText) findViewById(R.id.edt_identycode_ari);
		EditUtil.fixEditTextBug(mCdKey);
		// Passes 4 for the code field; the Next handler still checks separately that the trimmed
		// code is non-empty and all digits.
		EditUtil.showInputLenthMethop(mCdKey, mDialog, 4);
	}
	
	
	
	@Override
	public void viewHandle(Request data) {
		Bundle userInfo;
		 // Only action type 2 is handled, and its bundle carries user_phone from the phone-entry
		 // view; if the bundle is missing, the previous mPhoneNum stays.
		 if (data != null) {
			switch (data.getIntExtra("view_action_type", -1)) {
			//获取手机号码
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				userInfo = data.getBundleExtra("view_action_result");
				
				if(userInfo!=null){
					mPhoneNum=userInfo.getString("user_phone");
				}
				
				//保留最新一次记录
				if(!TextUtils.isEmpty(mPhoneNum)&&mTvPhoneNum!=null){
					// The label is overwritten only with a non-empty number, so the latest valid
					// number stays shown.
					mTvPhoneNum.setText("+86 "+mPhoneNum);
				}
				break;
				
			}
		} 
		
	}
	
	@Override
	public void onCome() {
		changeSkin();
		// Each arrival starts a fresh 60-second countdown with the first label; from the second
		// arrival on, any leftover timer is cancelled first.
		if(!flag){
			stopTimer();
		}
		startTimer("\u77ed\u4fe1");
		flag=false;		
	}
	
	@Override
	public void onLeave(){
		// Clears the typed code and stops the countdown, so a later visit starts empty with a new
		// timer.
		mCdKey.setText("");
		EditUtil.hideInputMethod(getContext(), mCdKey);
		stopTimer();
		delSkin();
	}

	
	@Override
	public void netHandle(final Request data) {
		// A response is matched by comparing what_from with getIdentity(), the id that every
		// NetAPI call here passes, so replies for other views are ignored.
		if (data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
			//提交验证码请求
			if("code_exit".equals(data.getStringExtra("net_response_api"))){
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						mDialog.DisMissPDnow();
					}
				});
				//提取json数据
				final String result = data.getStringExtra("net_response_result");
				JsonParser parser = new JsonParser();
				final JsonObject obj = (JsonObject) parser.parse(result);
				
				switch (data.getIntExtra("net_response_type", -1)) {
				// 请求成功
				case 0:
					// On success, the phone number and trimmed code go to the reset view as action
					// type 2, and then the login container gets type 0 with the reset view's id;
					// the data is delivered before the second request is sent.
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					//跳转到重置密码页面
					Request rqt = new Request();
					Bundle userInfo=new Bundle();
					userInfo.putString("user_phone", mPhoneNum);
					userInfo.putString("user_cdkey", mCdKey.getText().toString().trim());
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", userInfo);
					updateView(R.id.view_forget_password_reset, rqt);

					rqt = new Request();
					rqt.putExtra("view_action_type", 0);
					rqt.putExtra("view_action_result",
							R.id.view_forget_password_reset);
					updateView(R.id.p_view_login, rqt);
					break;

				// 请求失败
				case 1:
					Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
					// On failure, the server text in data is shown as a toast only when it is
					// non-empty; a null object shows only a generic toast.
					if (obj == null) {
						Log.i(TAG, "Invalid response data!");
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								mDialog.showToast("Invalid response data");
							}
						});
						break;
					}
					final String message = obj.get("data").getAsString();
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(message)) {
								mDialog.showToast(message);
								}
						}
					});
					break;
				default:
					break;
					}
				//获取语音验证码
			}else if("get_voicecode".equals(data.getStringExtra("net_response_api"))){
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						mDialog.DisMissPDnow();
					}
				});
				final String result = data.getStringExtra("net_response_result");
				JsonParser parser = new JsonParser();
				final JsonObject obj = (JsonObject) parser.parse(result);
				switch (data.getIntExtra("net_response_type", -1)) {
				// 请求成功
				case 0:
					// Success restarts the countdown on the UI thread with the second label, which
					// keeps the resend button disabled for another 60 seconds.
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							if(!flag){
								stopTimer();
							}
							startTimer("\u7535\u8bdd");
							flag=false;						
						}
					});
					break;
				// 请求失败
				case 1:
					// Failure hides the countdown text and enables the resend button right away,
					// whether or not the server sent a message.
					Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
					if (obj == null) {
						Log.i(TAG, "Invalid response data!");
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								mDialog.showToast("Invalid response data");
								mTvWaiting.setVisibility(View.INVISIBLE);
								mBtnPhoneIdentycode.setEnabled(true);
							}
						});
						break;
					}
					final String message = obj.get("data").getAsString();
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(message)) {
								mDialog.showToast(message);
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
	
	
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	
	/**
	 * Reapplies the button backgrounds, the title and the skinned back icon; it runs on each
	 * arrival and on each skin change, and delSkin repeats the back-icon call with false when the
	 * view is left.
	 */
	public void changeSkin(){
		findViewById(R.id.btn_retrysend_button_ari).setBackgroundResource(R.drawable.bg_zoon_color);
		findViewById(R.id.btn_next_button_ari).setBackgroundResource(R.drawable.btn_bg_color_selector);
		Bar.showTitleView(this, R.string.getback_password);
		SkinTools.getSkinDrawable(Bar.showLeftView(this,1,R.drawable.common_top_left),"common_top_left",1,true);
	}
	
	public void delSkin(){
		SkinTools.getSkinDrawable(Bar.showLeftView(this,1,R.drawable.common_top_left),"common_top_left",1,false);
	}
	

	@Override
	public void onClick(View view) {
		// Hides the keyboard on every click, then hands the view and this handler to MonkeyClick;
		// the ids are handled in onClickMonkey.
		EditUtil.hideInputMethod(getContext(), mCdKey);
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);	
	}



	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {

		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.screen:
				EditUtil.hideInputMethod(getContext(),mCdKey);
				break;
			case R.id.bar_rl_left:
				// Back sends action type 3 to the login container.
				Log.i(TAG, "onClickMonkey back_button");

				rqt = new Request();
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.p_view_login, rqt);
				break;
				
				
			//重新获取
			case R.id.btn_retrysend_button_ari:

				// Requests a voice code for mPhoneNum behind a progress dialog, which the
				// get_voicecode branch of netHandle closes.
				Log.i(TAG, "onClickMonkey phonecdkey_button");
				mDialog.showPDnow("\u6b63\u5728\u83b7\u53d6\u6570\u636e\u8bf7\u7a0d\u5019...");
				NetAPI.requestUserVoicecode(getIdentity(), mPhoneNum);
			
				break;



			//下一步
			case R.id.btn_next_button_ari:
				String cdkey = mCdKey.getText().toString().trim();
				// Only a non-empty, all-digit code is sent; for example, "12a4" shows an
				// auto-closing message and makes no request.
				if (!TextUtils.isEmpty(cdkey) && TextUtils.isDigitsOnly(cdkey)) {
					mDialog.showPDnow("\u6b63\u5728\u83b7\u53d6\u6570\u636e\u8bf7\u7a0d\u5019...");
					NetAPI.requestUserVercodeExist(
							getIdentity(), mPhoneNum, cdkey);
				} else {
					mDialog.showPDautoClose("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e\uff01");
				}
				
				break;
				
				
			}
		}
	}
	

	/**
	 * Countdown tied to this view: the constructor shows mTvWaiting at once, and each tick writes
	 * the label and the whole seconds left (59999 ms shows 59); onFinish hides the text and
	 * enables the resend button.
	 */
	class TimeCount extends CountDownTimer {
		String content;
		public TimeCount(long millisInFuture, long countDownInterval,String text) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			mTvWaiting.setVisibility(TextView.VISIBLE);
			mTvWaiting.postInvalidate();
			this.content=text;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mTvWaiting.setVisibility(TextView.INVISIBLE);
			mBtnPhoneIdentycode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// get_security_timeout is formatted with the label first and the seconds second.
			mTvWaiting.setText(String.format(getResources().getString(R.string.get_security_timeout),content,millisUntilFinished / 1000));
			mTvWaiting.postInvalidate();

		}
	}

}
