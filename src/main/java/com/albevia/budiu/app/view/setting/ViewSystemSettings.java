/*
 * Settings screen with four on/off switches (voice, vibration, message receiving and showing phone
 * location) plus two rows that lead to the feedback and about-us views. Each time the view is
 * shown, onCome calls changeSkin, which reloads the switch states from AppData (default true) and
 * draws a matching icon for each. onLeave calls delSkin, which repeats the same icon calls with
 * the final flag false. Every click goes through MonkeyClick back into onClickMonkey, which flips
 * a flag, stores it and redraws its icon. Only message receiving involves the server: its replies
 * reach netHandle, which parses them on a worker thread and posts any view change back through
 * UIHandler.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewSystemSettings extends LVCBase implements View.OnClickListener, CallBackClickHandler{
	public static final String TAG = ViewSystemSettings.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	private ImageView mTvMsgControl, mImgvibration, mImgvoice,
			img_right_feedback, img_right_aboutus;
	/**
	 * Cached copies of the AppData keys is_message_receive, is_vibration and is_voice. changeSkin
	 * refreshes them and onClickMonkey flips them, so they must be loaded before the first click.
	 */
	private boolean isMsgReceive, isVibration, isVoice;
	private ImageView mImgphonelocation;
	private boolean isPhoneLocationShow;
	public ViewSystemSettings(Context context) {		
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}
	@Override
	public void init() {
		super.init();
		mTvMsgControl = (ImageView) findViewById(R.id.img_receiveMsg_control);
		mImgvibration = (ImageView) findViewById(R.id.img_vibration_control);
		mImgvoice = (ImageView) findViewById(R.id.img_voice_control);
		mImgphonelocation=(ImageView) findViewById(R.id.img_show_phone_lcation_control);
		img_right_feedback = (ImageView) findViewById(R.id.img_right_feedback);
		img_right_aboutus = (ImageView) findViewById(R.id.img_right_aboutus);
		// Every listener points at this view, so onClick funnels the bar's left area, the four
		// switches and both rows into onClickMonkey.
		mImgvibration.setOnClickListener(this);
		mImgvoice.setOnClickListener(this);
		mImgphonelocation.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.bar_rl_left))
		.setOnClickListener(this);
		((ImageView) findViewById(R.id.img_receiveMsg_control))
		.setOnClickListener(this);
		findViewById(R.id.re_feedback_st).setOnClickListener(this);
		findViewById(R.id.re_aboutus_st).setOnClickListener(this);
	}
	@Override
	public void onCome() {
		super.onCome();
		changeSkin();
	
		//Phone version  old_version
	    String curVersion = Build.VERSION.RELEASE;
	    // isDialogShow becomes true only when the fixed version 4.1.0 is newer than the device
	    // release, compared part by part. For example, release 4.0.3 ties on 4, then 1 > 0 gives
	    // true, while 8.1.0 gives false at the first part.
	    isDialogShow = false;
	    String[] old_m = curVersion.split("\\.");
	    String[] new_m = version.split("\\.");
        // A release with fewer than three dot-separated parts, such as "10", leaves the flag
        // false.
        if (new_m.length >= 3 && old_m.length >= 3) {
            if (Integer.valueOf(new_m[0]) > Integer.valueOf(old_m[0])) {
                isDialogShow = true;
            }else if (Integer.valueOf(new_m[0]) == Integer.valueOf(old_m[0])){
                if (Integer.valueOf(new_m[1]) > Integer.valueOf(old_m[1])) {
                    isDialogShow = true;
                }else if (Integer.valueOf(new_m[1]) == Integer.valueOf(old_m[1])){
                    if (Integer.valueOf(new_m[2]) > Integer.valueOf(old_m[2])) {
                        isDialogShow = true;
                    }
                }
            }
        }
	}
	
	/**
	 * Reference version that onCome compares against Build.VERSION.RELEASE.
	 */
	private String version="4.1.0";
	private boolean isDialogShow;
	@Override
	public void onLeave() {
		super.onLeave();
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		
	}

	@Override
	public void netHandle(final Request data) {
		if (data == null) {
			return;
		}
		
		// getIdentity() is what onClickMonkey passes to NetAPI, so this keeps only replies to this
		// view's own requests.
		if (data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}

		String api = data.getStringExtra("net_response_api");
		
		// Only the logout and bind_pusher replies close the progress dialog; every other api
		// returns here without touching the UI.
		if("logout".equals(api)||"bind_pusher".equals(api)){
			mDialog.DisMissPDnow();
		}
		else{
			return;
		}
			
		// JSON parsing runs on ThreadHandler's thread, and any view change is posted back through
		// UIHandler.
		ThreadHandler.getInstance().send(new Runnable() {

			@Override
			public void run() {
				String result = data.getStringExtra("net_response_result");
				JsonParser parser = new JsonParser();
				JsonObject obj = (JsonObject) parser.parse(result);

				// Type 0 is success and type 1 is failure; any other value, including the -1
				// default, does nothing.
				switch (data.getIntExtra("net_response_type", -1)) {
				case 0:
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					if (obj == null) {
						Log.i(TAG, "Invalid response data!");
					}else{
						final String responseApi = data.getStringExtra("net_response_api");
						// Only a successful logout changes state here: the message switch is drawn
						// off and false is stored. A successful bind_pusher needs nothing, because
						// the confirm handler has already turned the switch on.
						if("logout".equals(responseApi)){
							UIHandler.getInstance().post(new Runnable() {
								
								@Override
								public void run() {
									SkinTools.getSkinDrawable(mTvMsgControl, "systemsettings_turn_off", 1,
											true);
									isMsgReceive = false;
									AppData.getInstance().putBoolean("is_message_receive", isMsgReceive);
								}
							});
						}
					}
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
					}else{	
						// A missing "data" member makes get return null and throws.
						final String str = JsonUtil.getText(obj.get("data"));
						// The failure text is read on the worker thread and captured as a final
						// value for the posted toast. The toast is skipped when that text is
						// empty.
						UIHandler.getInstance().post(new Runnable() {
							
							@Override
							public void run() {
								if (!TextUtils.isEmpty(str)) {
									mDialog.showToast(str);
								}
							}
						});
					}
					break;
				}
			}
		});
	}
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	/**
	 * Redraws the bar, the row backgrounds and the arrows, then reloads all four flags from
	 * AppData with default true and picks the turn_on or turn_off icon for each. With nothing
	 * stored yet, every switch shows as on.
	 */
	public void changeSkin(){
		SkinTools.getSkinDrawable(
				Bar.showLeftView(this,1,R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, true);
		Bar.showTitleView(this, R.string.settings);

		findViewById(R.id.re_feedback_st).setBackgroundResource(
				R.drawable.item_bg_color_selector);
		findViewById(R.id.re_aboutus_st).setBackgroundResource(
				R.drawable.item_bg_color_selector);
		
		SkinTools.getSkinDrawable(img_right_feedback, "common_right_grey", 1, true);
		SkinTools.getSkinDrawable(img_right_aboutus, "common_right_grey", 1, true);
		
		isVoice = AppData.getInstance().getBoolean("is_voice", true);
		isVibration = AppData.getInstance().getBoolean("is_vibration", true);
		isMsgReceive = AppData.getInstance().getBoolean("is_message_receive",
				true);
		isPhoneLocationShow=AppData.getInstance().getBoolean("is_phone_location_show", true);
		if (!isVoice) {
			isVoice=false;
			AppData.getInstance().putBoolean(
					"is_voice", isVoice);
			SkinTools.getSkinDrawable(mImgvoice, "systemsettings_turn_off", 1, true);
		} else {
			SkinTools.getSkinDrawable(mImgvoice, "systemsettings_turn_on", 1, true);
		}
		
		if (!isVibration) {
			isVibration=false;
			AppData.getInstance().getBoolean(
					"is_vibration", isVibration);
			SkinTools.getSkinDrawable(mImgvibration, "systemsettings_turn_off", 1, true);
		} else {
			SkinTools.getSkinDrawable(mImgvibration, "systemsettings_turn_on", 1, true);
		}
		if (!isMsgReceive) {
			isMsgReceive=false;
			AppData.getInstance().getBoolean(
					"is_message_receive", isMsgReceive);
			SkinTools.getSkinDrawable(mTvMsgControl, "systemsettings_turn_off", 1, true);
		} else {
			SkinTools.getSkinDrawable(mTvMsgControl, "systemsettings_turn_on", 1, true);
		}
		if (!isPhoneLocationShow) {
			isPhoneLocationShow=false;
			AppData.getInstance().getBoolean(
					"is_phone_location_show", isPhoneLocationShow);
			SkinTools.getSkinDrawable(mImgphonelocation, "systemsettings_turn_off", 1, true);
		} else {
			SkinTools.getSkinDrawable(mImgphonelocation, "systemsettings_turn_on", 1, true);
		}
		
	}
	/**
	 * Pairs with changeSkin: the same targets get getSkinDrawable with the last flag false. Only
	 * onLeave calls it.
	 */
	private void delSkin(){
		SkinTools.getSkinDrawable(
				Bar.showLeftView(this,1,R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, false);
		SkinTools.getSkinDrawable(img_right_feedback, "systemsettings_turn_off", 1, false);
		SkinTools.getSkinDrawable(img_right_aboutus, "systemsettings_turn_off", 1, false);
		SkinTools.getSkinDrawable(mImgvoice, "systemsettings_turn_off", 1, false);
		SkinTools.getSkinDrawable(mImgvibration, "systemsettings_turn_off", 1, false);
		SkinTools.getSkinDrawable(mTvMsgControl, "systemsettings_turn_off", 1, false);
		SkinTools.getSkinDrawable(mImgphonelocation, "systemsettings_turn_off", 1, false);
		
	}
	@Override
	public void onClick(View v) {
		// Hands the view to MonkeyClick with this view as the callback; the actual work happens
		// when it calls onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (null == v) {
			return;
		}
		 // One Request is built per click and filled according to which view was clicked.
		 Request rqt = new Request();
		switch (v.getId()) {
		// Sends request type 3 to activity_main, the same request ViewUserName sends for cancel
		// and after a successful save.
		case R.id.bar_rl_left:
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);	
			break;
		case R.id.img_vibration_control:
			if (!isVibration) {
				SkinTools.getSkinDrawable(mImgvibration,
						"systemsettings_turn_on", 1, true);

				isVibration = true;
			} else {
				SkinTools.getSkinDrawable(mImgvibration,
						"systemsettings_turn_off", 1, true);
				isVibration = false;
			}
			// The flag is stored before buildPushNotification runs, and that call is made only
			// when the current activity is a MainActivity.
			AppData.getInstance().putBoolean(
					"is_vibration", isVibration);
            if (AppContext.getInstance().getCurAct() instanceof MainActivity) {
                ((MainActivity)AppContext.getInstance().getCurAct()).buildPushNotification();
            }
			break;
		case R.id.img_voice_control:
			if (!isVoice) {
				SkinTools.getSkinDrawable(mImgvoice,
						"systemsettings_turn_on", 1, true);
				isVoice = true;
			} else {
				SkinTools.getSkinDrawable(mImgvoice,
						"systemsettings_turn_off", 1, true);
				isVoice = false;
			}
			AppData.getInstance().putBoolean("is_voice", isVoice);
			
			if (AppContext.getInstance().getCurAct() instanceof MainActivity) {
				((MainActivity)AppContext.getInstance().getCurAct()).buildPushNotification();
			}
			break;
		case R.id.img_receiveMsg_control:
			// Both objects come from the shared cache in Constants. baby supplies uid and mac for
			// binding, and userinfo supplies the uid for quitting.
			final UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
			final BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
			if (!isMsgReceive) {
				final String push_id=Constants.getString("push_userid");
				final String push_channel = Constants.getString("push_channelid");
				// If either the push id or the channel is empty, the click does nothing and the
				// switch stays off.
				if (!TextUtils.isEmpty(push_channel)&&!TextUtils.isEmpty(push_id)) {
					Log.d(TAG, "bind_pusher ----> requestBindPusher");
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
									mDialog.showDialogCB(true, getResources()
											.getString(R.string.system_receiveMsg),
											getResources().getString(R.string.ok),
											new View.OnClickListener() {
												
												@Override
												public void onClick(View arg0) {
													// On confirm, the switch is turned on and stored at
													// once, before any reply to the bind request
													// arrives.
													NetAPI.requestBindPusher(getIdentity(),baby.uid,baby.mac,push_id, push_channel);
													SkinTools.getSkinDrawable(mTvMsgControl,
															"systemsettings_turn_on", 1, true);
													isMsgReceive = true;
													AppData.getInstance().putBoolean("is_message_receive", isMsgReceive);
													mDialog.DisMissDialog();
												}
											});
								}
					});
				}
			}else{
				// Turning the switch off waits for the server: it stays on until netHandle sees a
				// successful logout reply.
				mDialog.showPDnow("正在提交数据请稍候...");
				NetAPI.requestQuitAcount(getIdentity(),userinfo.uid,baby.mac);
			}
			break;
		case R.id.re_feedback_st:
			Log.i(TAG, "onClickMonkey feedback_button");
			// Type 0 with a target view id in view_action_result, sent to activity_main, is how
			// both rows reach their next view.
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", R.id.view_feedback_edit);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_aboutus_st:
			Log.i(TAG, "onClickMonkey aboutus_button");
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", R.id.view_about_us);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.img_show_phone_lcation_control:
			if (!isPhoneLocationShow) {
				SkinTools.getSkinDrawable(mImgphonelocation,
						"systemsettings_turn_on", 1, true);
				isPhoneLocationShow = true;
			} else {
				SkinTools.getSkinDrawable(mImgphonelocation,
						"systemsettings_turn_off", 1, true);
				isPhoneLocationShow = false;
			}	
			AppData.getInstance().putBoolean(
					"is_phone_location_show", isPhoneLocationShow);
			// After the flag is stored, safe_fragment gets a type 2 request whose result is a
			// Bundle carrying 10. This is the same nesting ViewUserName uses for its name update.
			Bundle rqt_data = new Bundle();
			rqt_data.putInt("view_action_result", 10);
			rqt.putExtra("view_action_type", 2);
			rqt.putExtra("view_action_result", rqt_data);
			updateView(R.id.safe_fragment, rqt);
			break;
		default:
			break;
		}
	}
}
