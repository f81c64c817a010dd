/*
 * Lets the user pick a baby's gender for one device entry, marks the chosen row with an icon, and
 * saves the choice to the server. viewHandle receives the device mac, and initBabyInfo looks it up
 * in the cached current-user info to preselect a row. Clicks reach onClickMonkey, which either
 * changes baby_sex or sends an edit request. netHandle stores the confirmed gender in a new
 * UserInfo, saves it, goes back and tells the settings and monitor views to refresh. mID and
 * baby_sex are shared by all these steps, so a mac must be delivered before Save is pressed, or
 * mID stays at its default of 0.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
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
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@SuppressWarnings("unchecked")
public class ViewSexSelect extends LVCBase implements View.OnClickListener , CallBackClickHandler {

	public static final String TAG = ViewSexSelect.class.getSimpleName();
	private ImageView mImgBoy; // 男-跟-女-都是当前被选择的图标
	private ImageView mImgGirl;
	private DialogUtils mDialog = DialogUtils.getInstance();

	/**
	 * Index in babylist of the baby whose mac matched; if several entries match, the last one
	 * wins.
	 */
	private int mID;
	/**
	 * "1" is boy and "2" is girl, as in initBabyInfo; the field starts as boy.
	 */
	private String baby_sex  = "1";
	/**
	 * Mac of the baby being edited, set by viewHandle and cleared in onLeave, so each visit needs
	 * a fresh mac.
	 */
	private String click_mac;

	public ViewSexSelect(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	/**
	 * Scans the cached babylist for click_mac and takes that entry's index and gender. A null
	 * gender leaves both icons as they were and baby_sex null; any value other than "1" or "2"
	 * shows boy and resets baby_sex to "1".
	 */
	private void initBabyInfo(){
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		for (int i = 0; i < userinfo.babylist.length; i++) {
			if(click_mac.equals(userinfo.babylist[i].mac)){
				mID = i;
				baby_sex = userinfo.babylist[i].baby_gender;
				//set image_small according to sex.
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						if (baby_sex != null) {
							if (baby_sex.equals("2")) {// girl.
								mImgGirl.setVisibility(View.VISIBLE);
								mImgBoy.setVisibility(View.INVISIBLE);
							} else if (baby_sex.equals("1")){// boy.
								mImgBoy.setVisibility(View.VISIBLE);
								mImgGirl.setVisibility(View.INVISIBLE);
							}else{// default boy.
								mImgBoy.setVisibility(View.VISIBLE);
								mImgGirl.setVisibility(View.INVISIBLE);
								baby_sex = "1";
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void init() {
		super.init();
		mImgBoy = (ImageView) findViewById(R.id.img_boy_control);
		mImgGirl = (ImageView) findViewById(R.id.img_girl_control);
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.bar_rl_right)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_boy_vss)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_girl_vss)).setOnClickListener(this);
	}

	@Override
	public void viewHandle(Request data) {
		if (null != data) {
			// Only action type 2 is handled; its Bundle under view_action_result carries
			// user_baby_mac.
			int action_type = data.getIntExtra("view_action_type", -1);
			switch (action_type) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");					
				Bundle bind = data.getBundleExtra("view_action_result");
				if(bind != null){
					click_mac = bind.getString("user_baby_mac");
				}
				// If the Bundle is missing, click_mac keeps its earlier value, which is null after
				// onLeave, so no lookup happens.
				if(click_mac != null){
					initBabyInfo();
				}
				break;
			}
		}

	}

	@Override
	public void netHandle(final Request data) {
		Log.e(TAG,"=="+data);
		if (null != data) {
			int identity = data.getIntExtra("what_from", -1);
			// Responses are handled only when what_from matches this view's identity, so replies
			// to other views' requests are ignored.
			if (identity == getIdentity()) {
				String net_api = data.getStringExtra("net_response_api");
				if ("set_budiu_info".equals(net_api)) { // 编辑用户的一个信息
					// Closes the progress dialog opened by Save before the result is parsed.
					mDialog.DisMissPDnow();
					// Parsing and the user-info update run through ThreadHandler; toasts are
					// posted back through UIHandler.
					ThreadHandler.getInstance().send(new Runnable() {
						public void run() {
							String result = data.getStringExtra("net_response_result");
							JsonParser parser = new JsonParser();
							JsonObject obj = (JsonObject) parser.parse(result);
							int type = data.getIntExtra("net_response_type", -1);
							switch (type) {
							case 0:
								Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
								// The gender is written into new_userinfo after the copy call.
								// That object is then saved and replaces obj_cur_user_info, so
								// later readers see the new gender at index mID.
								UserInfo new_userinfo = new UserInfo();
								UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
								userinfo.copy(new_userinfo);
								new_userinfo.babylist[mID].baby_gender = baby_sex;
								UserInfoUtil.saveUserInfo(new_userinfo);
								Constants.putObject("obj_cur_user_info", new_userinfo);
								// 回退;
								if (!TextUtils.isEmpty(baby_sex)) {
									Request back = new Request();
									back.putExtra("view_action_type", 3);
									updateView(R.id.activity_main, back);

									//refresh msg.
									Request rqt = new Request();
									Bundle username_data = new Bundle();
									username_data.putInt("view_action_type", 104);
									username_data.putString("user_baby_mac",click_mac);
									rqt.putExtra("view_action_type",2);
									rqt.putExtra("view_action_result", username_data);
									updateView(R.id.view_setting, rqt);
	
									//refresh msg.
									Request rqt1 = new Request();
									Bundle username_data1 = new Bundle();
									username_data1.putInt("view_action_type", 104);
									username_data1.putString("user_baby_mac",click_mac);
									rqt1.putExtra("view_action_type",2);
									rqt1.putExtra("view_action_result",username_data1);
									updateView(R.id.view_monit_baby, rqt1);
								}
								break;
							case 1:
								Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
								// A null parse result gives a fixed toast; otherwise the text of
								// the "data" field is shown only if it is not empty.
								if (null == obj) {
									Log.i(TAG, "Invalid response data!");
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											mDialog.showToast("Invalid response data");
										}
									});
									break;
								}
								final String str = JsonUtil.getText(obj.get("data"));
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
						}
					});
				}
			}
		}
	}

	@Override
	public void onCome() {
		// The skin is reapplied here, which hides both icons until initBabyInfo or a row click
		// shows one.
		changeSkin();
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	@Override
	public void onLeave() {
		delSkin();
		// Clears the mac so a later visit without a new mac does not look up the old baby.
		click_mac = null;
	}

	public void changeSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),"common_top_leftwhite", 1, true);
		Bar.showRightView(this, 0, R.string.save);
		Bar.showTitleView(this, R.string.setting_sex);

		SkinTools.getSkinDrawable(mImgBoy, "sexselect_select", 1, true);
		SkinTools.getSkinDrawable(mImgGirl, "sexselect_select", 1, true);

		mImgGirl.setVisibility(View.INVISIBLE);
		mImgBoy.setVisibility(View.INVISIBLE);
		
		((RelativeLayout) findViewById(R.id.re_boy_vss)).setBackgroundResource(R.drawable.item_bg_color_selector);
		((RelativeLayout) findViewById(R.id.re_girl_vss)).setBackgroundResource(R.drawable.item_bg_color_selector);
	}

	public void delSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,R.drawable.common_top_leftwhite), "common_top_leftwhite",1, false);
		SkinTools.getSkinDrawable(mImgBoy, "sexselect_select", 1, false);
		SkinTools.getSkinDrawable(mImgGirl, "sexselect_select", 1, false);
	}

	@Override
	public void onClick(View v) {		
		// Clicks go through MonkeyClick, which is passed this view so it can call back
		// onClickMonkey.
		MonkeyClick.getInstance().onClick(0,null,null,null,v,-1,this);
	}

	@Override
	public void onClickMonkey(int clickid, String filename, String path, AdapterView<?> par,View v, int position) {
		if(v == null){
			return;
		}
		
		// rqt is only sent in the back case.
		Request rqt = new Request();
		switch (v.getId()) {
		case R.id.bar_rl_left: // 本界面的返回
			Log.i(TAG,"onClickMonkey back_button");
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
			
		case R.id.bar_rl_right:
			Log.i(TAG,"onClickMonkey save_button");
			UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
			// Every field except gender is sent unchanged from the cached entry at mID, so only
			// baby_sex changes on the server.
			BabyInfo babyinfo = userinfo.babylist[mID];

			mDialog.showPDnow("正在提交数据请稍候...");			
			NetAPI.requestEditBabyinfo(getIdentity(), babyinfo.uid, babyinfo.mac, babyinfo.baby_nickname, baby_sex,
					babyinfo.role, babyinfo.baby_icon, babyinfo.baby_birthday, babyinfo.baby_height,babyinfo.baby_weight);
			break;

		case R.id.re_boy_vss:
			Log.i(TAG,"onClickMonkey boy_button");
			mImgBoy.setVisibility(View.VISIBLE);
			mImgGirl.setVisibility(View.INVISIBLE);
			// The choice stays local until Save; going back through bar_rl_left drops it without a
			// request.
			baby_sex = "1";
			break;

		case R.id.re_girl_vss:
			Log.i(TAG,"onClickMonkey girl_button");
			mImgBoy.setVisibility(View.INVISIBLE);
			mImgGirl.setVisibility(View.VISIBLE);
			baby_sex = "2";
			break;
		}
	}
}
