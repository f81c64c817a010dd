/*
 * A page that shows one baby's name, sex, height, weight and relation, and opens an editor for
 * each. click_mac is the shared state. viewHandle sets it, and getBaby looks it up in the cached
 * user on every call, so showBabyInfo, the row clicks, unbind and removeBaby all work from the
 * cache rather than a copy. Row clicks go through MonkeyClick to onClickMonkey and then
 * gotoBabyView, which sends two requests in an order set by the editor. Unbinding asks for
 * confirmation and sends the request; a success reply in netHandle removes the baby locally and
 * leaves the page.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 宝宝管理：单个宝宝
 * One baby, picked in ViewBabylist (action 2, code 104 with user_baby_mac). Each row hands the mac
 * to its editor view (action 2) and opens it through activity_main; the editors answer with the
 * same code 104 once the server took the change. The unbind button sends unbind_budiu.
 */
public class ViewMonitBaby extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewMonitBaby.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Mac of the shown baby. Until the first code-104 request it is null, so getBaby finds nothing
	 * and the page keeps its layout text.
	 */
	private String click_mac;
	private TextView tv_name, tv_sex, tv_height, tv_weight, tv_relation;

	public ViewMonitBaby(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.re_name_mb).setOnClickListener(this);
		findViewById(R.id.re_sex_mb).setOnClickListener(this);
		findViewById(R.id.re_height_mb).setOnClickListener(this);
		findViewById(R.id.re_weight_mb).setOnClickListener(this);
		findViewById(R.id.re_relation_mb).setOnClickListener(this);
		findViewById(R.id.re_qr_mb).setOnClickListener(this);
		findViewById(R.id.re_bindlist_mb).setOnClickListener(this);
		findViewById(R.id.btn_unbind_mb).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name_mb);
		tv_sex = (TextView) findViewById(R.id.tv_sex_mb);
		tv_height = (TextView) findViewById(R.id.tv_height_mb);
		tv_weight = (TextView) findViewById(R.id.tv_weight_mb);
		tv_relation = (TextView) findViewById(R.id.tv_relation_mb);
	}

	/**
	 * The shown baby in the cached user, or null.
	 */
	private BabyInfo getBaby() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// A missing user, baby list or mac gives null, and the callers then leave the page as it
		// is or send no request.
		if (userinfo == null || userinfo.babylist == null || click_mac == null) {
			return null;
		}
		// Matched by mac, and the first baby with that mac is returned.
		for (int i = 0; i < userinfo.babylist.length; i++) {
			if (click_mac.equals(userinfo.babylist[i].mac)) {
				return userinfo.babylist[i];
			}
		}
		return null;
	}

	private void showBabyInfo() {
		BabyInfo baby = getBaby();
		if (baby == null) {
			return;
		}
		// This replaces the generic title that changeSkin set, which is why onCome calls
		// showBabyInfo second.
		Bar.showTitleView(this, baby.baby_nickname);
		tv_name.setText(baby.baby_nickname);
		// Gender "1" shows boy and "2" shows girl; anything else, null included, leaves the field
		// blank.
		if ("1".equals(baby.baby_gender)) {
			tv_sex.setText(R.string.boy);
		} else if ("2".equals(baby.baby_gender)) {
			tv_sex.setText(R.string.girl);
		} else {
			tv_sex.setText("");
		}
		tv_height.setText(baby.baby_height);
		tv_weight.setText(baby.baby_weight);
		tv_relation.setText(baby.role);
	}

	@Override
	public void onCome() {
		changeSkin();
		showBabyInfo();
	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		if (data == null) {
			return;
		}
		// Only action 2 carries data for this page; any other action is ignored.
		if (data.getIntExtra("view_action_type", -1) == 2) {
			Bundle bundle = data.getBundleExtra("view_action_result");
			// Code 104: the baby to show (from ViewBabylist) or one whose data an editor changed.
			if (bundle != null && bundle.getInt("view_action_type", -1) == 104) {
				String mac = bundle.getString("user_baby_mac");
				// A request without a mac keeps the baby already shown and only repaints it.
				if (mac != null) {
					click_mac = mac;
				}
				// The repaint is posted to UIHandler, like every view change made from these
				// handlers.
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						showBabyInfo();
					}
				});
			}
		}
	}

	@Override
	public void netHandle(final Request data) {
		Log.e(TAG, "==" + data);
		// Only replies whose what_from matches this view's identity are handled.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		// Any api other than unbind_budiu is ignored.
		if (!"unbind_budiu".equals(data.getStringExtra("net_response_api"))) {
			return;
		}
		// The progress dialog opened by the confirm button is closed before either outcome is
		// handled.
		mDialog.DisMissPDnow();
		JsonObject obj = (JsonObject) new JsonParser().parse(data.getStringExtra("net_response_result"));
		// 0 is success and 1 is failure, as the log lines say; any other code only closes the
		// dialog.
		switch (data.getIntExtra("net_response_type", -1)) {
		case 0:
			Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					removeBaby();
				}
			});
			break;
		case 1:
			Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
			if (obj == null || obj.get("data") == null) {
				// Shown at once rather than posted, unlike the server's own message below.
				mDialog.showToast("Invalid response data");
			} else {
				final String str = JsonUtil.getText(obj.get("data"));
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
		default:
			break;
		}
	}

	/**
	 * The server has unbound the baby: it leaves the cached and stored user, another baby becomes
	 * the current one if it was, and the page goes back to the baby list.
	 */
	private void removeBaby() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo != null && userinfo.babylist != null) {
			// The loop does not stop at a match, so the last entry with click_mac is the one
			// removed.
			int del = -1;
			for (int i = 0; i < userinfo.babylist.length; i++) {
				if (userinfo.babylist[i].mac.equals(click_mac)) {
					del = i;
				}
			}
			if (del != -1) {
				UserInfo new_userinfo = new UserInfo();
				// new_userinfo is the user that is then stored and cached in place of the old one.
				userinfo.delete(new_userinfo, del);
				UserInfoUtil.saveUserInfo(new_userinfo);
				Constants.putObject("obj_cur_user_info", new_userinfo);
				// If the removed baby was the current one, the first baby left becomes current, or
				// "" when the new list is null.
				if (click_mac.equals(AppData.getInstance().getString("cur_baby_mac"))) {
					AppData.getInstance().putString("cur_baby_mac",
							new_userinfo.babylist != null ? new_userinfo.babylist[0].mac : "");
				}
			}
		}
		// The toast and the return run even when the baby was not found in the cache.
		mDialog.showToast(getResources().getString(R.string.p12_unbind_ok));
		Request back = new Request();
		back.putExtra("view_action_type", 3);
		updateView(R.id.activity_main, back);
	}

	/**
	 * Hands the mac (and extra values) to an editor view, then opens it. The editors read the baby
	 * when they are shown, so the mac goes first; ViewSexSelect marks the baby's sex from the mac
	 * and clears the marks when shown, so its mac goes after (markAfter).
	 */
	private void gotoBabyView(int view_id, Bundle extra, boolean markAfter) {
		Request rqt = new Request();
		// A given extra bundle is filled in place with the mac, so its own values, such as the
		// relation, travel in the same request.
		Bundle bind = extra != null ? extra : new Bundle();
		bind.putString("user_baby_mac", click_mac);
		rqt.putExtra("view_action_type", 2);
		rqt.putExtra("view_action_result", bind);

		Request rqt1 = new Request();
		rqt1.putExtra("view_action_type", 0);
		rqt1.putExtra("view_action_result", view_id);
		// Example: for the sex row, activity_main first gets action 0 with view_sex_select, then
		// the editor gets action 2 with the mac.
		if (markAfter) {
			updateView(R.id.activity_main, rqt1);
			updateView(view_id, rqt);
		} else {
			updateView(view_id, rqt);
			updateView(R.id.activity_main, rqt1);
		}
	}

	private void unbind() {
		mDialog.showDialogTCBB(true, getResources().getString(R.string.try_title),
				getResources().getString(R.string.p12_unbind_confirm),
				getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.DisMissDialog();
						// The user and baby are looked up again when the user confirms, so a baby
						// that has left the cache meanwhile sends no request.
						UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
						BabyInfo baby = getBaby();
						if (userinfo != null && baby != null) {
							mDialog.showPDnow("正在提交数据请稍候...");
							// Tagged with this view's identity, so netHandle accepts the reply.
							NetAPI.requestUnbindBaby(getIdentity(), userinfo.uid, baby.mac);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.DisMissDialog();
					}
				});
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, true);
		// A generic title, which showBabyInfo replaces with the nickname when the baby is known.
		Bar.showTitleView(this, R.string.babylist_settings);
	}

	public void delSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, false);
	}

	@Override
	public void onClick(View v) {
		// The click goes to MonkeyClick with this view as the callback, and the handling is in
		// onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		// The same action 3 to activity_main that follows a successful unbind.
		case R.id.bar_rl_left:
			Request rqt = new Request();
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_name_mb:
			gotoBabyView(R.id.view_baby_name, null, false);
			break;
		case R.id.re_sex_mb:
			// The sex editor is the only one opened before it gets the mac.
			gotoBabyView(R.id.view_sex_select, null, true);
			break;
		case R.id.re_height_mb:
			gotoBabyView(R.id.view_baby_height, null, false);
			break;
		case R.id.re_weight_mb:
			gotoBabyView(R.id.view_baby_weight, null, false);
			break;
		case R.id.re_relation_mb:
			Bundle relation = new Bundle();
			BabyInfo baby = getBaby();
			// The relation editor also gets the current role as this_baby_relation, or "" when the
			// baby is not found.
			relation.putString("this_baby_relation", baby != null ? baby.role : "");
			gotoBabyView(R.id.view_babyrelation_edit, relation, false);
			break;
		case R.id.re_qr_mb:
			gotoBabyView(R.id.view_baby_qr, null, false);
			break;
		case R.id.re_bindlist_mb:
			gotoBabyView(R.id.view_bindlist, null, false);
			break;
		case R.id.btn_unbind_mb:
			Log.i(TAG, "onClickMonkey unbind_button");
			unbind();
			break;
		default:
			break;
		}
	}
}
