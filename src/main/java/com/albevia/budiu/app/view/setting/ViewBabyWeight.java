/*
 * Edits one baby's weight. A viewHandle request with action type 2 supplies a MAC, initBabyInfo
 * maps it to index mID in the cached user record, and onCome shows that entry's weight. Save
 * appends "kg", shows a progress dialog and sends the baby's stored fields with the new weight
 * through NetAPI. netHandle takes only replies tagged with this view's identity and the API name,
 * and handles them on the ThreadHandler thread. On success it saves and recaches a record with the
 * new weight and sends refresh requests carrying the MAC; on failure it shows the server's text as
 * a toast.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewBabyWeight extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {
	public static final String TAG = ViewBabyWeight.class.getSimpleName();
	/**
	 * mID starts at 0, so the first baby is edited when no MAC has matched.
	 */
	private int mID;
	private EditText babyweight;
	private ImageView img_babyweight_del;
	/**
	 * mWeight holds the typed text plus "kg". It is set on save and read again when the reply
	 * arrives.
	 */
	private String mWeight;
	private String click_mac;
	private DialogUtils mDialog = DialogUtils.getInstance();

	/**
	 * If several entries share the MAC, the last match wins. click_mac must be non-null, which
	 * viewHandle checks before calling.
	 */
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		for (int i = 0; i < userinfo.babylist.length; i++) {
			if (click_mac.equals(userinfo.babylist[i].mac)) {
				mID = i;
			}
		}
	}
	public ViewBabyWeight(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.re_delweight).setOnClickListener(this);
		img_babyweight_del = (ImageView)findViewById(R.id.img_babyweight_del);
		babyweight = (EditText)findViewById(R.id.edt_babyweight);
		EditUtil.fixEditTextBug(babyweight);
		EditUtil.showInputLenthMethop(babyweight,mDialog, 3);
	}

	@Override
	public void onCome() {
		changeSkin();
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// mID comes from the last viewHandle, so that request has to arrive before the view is
		// shown.
		String baby_w = userinfo.babylist[mID].baby_weight;
		// Drops the last two characters, matching the "kg" that save appends: "12.5kg" becomes
		// "12.5", while a one-character value is shown unchanged.
		if(baby_w.length()>=2)baby_w = baby_w.substring(0, baby_w.length() - 2);
		babyweight.setText(baby_w);
	}

	@Override
	public void onLeave() {
		// Hides the keyboard and forgets the MAC before the skin is released.
		EditUtil.hideInputMethod(getContext(), babyweight);
		click_mac = null;
		delSkin();
		
	}

	@Override
	public void viewHandle(Request data) {
		if (data != null) {
			int aid = data.getIntExtra("view_action_type", -1);
			switch (aid) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle bind = data.getBundleExtra("view_action_result");
				if (bind != null) {
					click_mac = bind.getString("user_baby_mac");
				}
				// Without a MAC, mID keeps its earlier value.
				if (click_mac != null) {
					initBabyInfo();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "==" + data);
		// Replies to requests sent by other views carry a different what_from and are ignored.
		if (data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
			String api = data.getStringExtra("net_response_api");
			if ("set_budiu_info".equals(api)) {
				// The progress dialog is closed before parsing, so it goes away on both success
				// and failure.
				mDialog.DisMissPDnow();
				// Parsing and saving run on the ThreadHandler thread; only the toasts are posted
				// back to the UI handler.
				ThreadHandler.getInstance().send(new Runnable() {
					@Override
					public void run() {
						String result = data.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						JsonObject obj = (JsonObject) parser.parse(result);
						int type = data.getIntExtra("net_response_type", -1);
						switch (type) {
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							//保存修改好的
							UserInfo new_userinfo = new UserInfo();
							UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
							userinfo.copy(new_userinfo);
							new_userinfo.babylist[mID].baby_weight = mWeight;
							UserInfoUtil.saveUserInfo(new_userinfo);
							Constants.putObject("obj_cur_user_info", new_userinfo);
							if (!TextUtils.isEmpty(mWeight)) {
								// Sends a type 3 request to the main activity. It then sends two
								// type 2 requests, each with a bundle holding type 104 and the
								// MAC, in the same shape viewHandle reads.
								Request back = new Request();
								back.putExtra("view_action_type",3);
								updateView(R.id.activity_main,back);
								Request rqt = new Request();
								Bundle username_data = new Bundle();
								username_data.putInt("view_action_type", 104);
								username_data.putString("user_baby_mac", click_mac);
								rqt.putExtra("view_action_type", 2);
								rqt.putExtra("view_action_result", username_data);
								updateView(R.id.view_setting, rqt);
								// The monitor view gets its own Request and Bundle rather than
								// sharing the one sent to view_setting.
								Request rqt1 = new Request();
								Bundle username_data1 = new Bundle();
								username_data1.putInt("view_action_type", 104);
								username_data1.putString("user_baby_mac", click_mac);
								rqt1.putExtra("view_action_type", 2);
								rqt1.putExtra("view_action_result", username_data1);
								updateView(R.id.view_monit_baby, rqt1);
							}
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");

							// A null parse result shows a fixed toast and stops there.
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
							// The "data" field is shown as the message. A missing field throws here.
							final String str = JsonUtil.getText(obj.get("data"));
							// An empty message shows no toast.
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {	
									if (!TextUtils.isEmpty(str))
										mDialog.showToast(str);
								}
							});
							break;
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
	/**
	 * Sets the bar's cancel and save labels, the title and the delete icon.
	 */
	public void changeSkin() {
		Bar.showLeftView(this, 0, R.string.cancel);
		Bar.showRightView(this, 0, R.string.save);
		Bar.showTitleView(this, R.string.setting_weight);
		SkinTools.getSkinDrawable(img_babyweight_del, "common_del_icon", 1,true);
	}
	/**
	 * Pairs with changeSkin, passing false for the same icon.
	 */
	public void delSkin() {
		SkinTools.getSkinDrawable(img_babyweight_del, "common_del_icon", 1,false);
	}
	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey cancel_button");	
				rqt.putExtra("view_action_type", 3);								
				this.updateView(R.id.activity_main, rqt);
				break;
			case R.id.bar_rl_right:
				Log.i(TAG, "onClickMonkey save_button");
				UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
				// The stored record at mID is read at click time; every field except the weight is
				// sent unchanged.
				BabyInfo babyinfo = userinfo.babylist[mID];				
				// Typing "12.5" gives "12.5kg". Empty input gives "kg", but the check below tests
				// the raw text, so nothing is sent.
				mWeight = babyweight.getText().toString() + "kg";
				if (!TextUtils.isEmpty(babyweight.getText().toString())) {
					mDialog.showPDnow("正在提交数据请稍候...");
					// Sends the stored record with the new weight with suffix as the last argument.
					// The reply arrives through netHandle.
					NetAPI.requestEditBabyinfo(getIdentity(), babyinfo.uid, babyinfo.mac, babyinfo.baby_nickname,babyinfo.baby_gender,babyinfo.role,babyinfo.baby_icon,babyinfo.baby_birthday, babyinfo.baby_height,mWeight);
				} else {
					// Empty input shows an auto-closing message instead of sending.
					mDialog.showPDautoClose("信息不能为空！");
				}
				break;
			case R.id.re_delweight:
				Log.i(TAG,"onClickMonkey delname_button");
				// Only clears the field; nothing is saved until the save button is pressed.
				babyweight.setText("");
			    break;
			default:
				break;
			}
		}
	}
}
