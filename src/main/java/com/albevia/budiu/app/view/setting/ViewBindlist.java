/*
 * Lists the people bound to one baby, fetched from the server. viewHandle with action type 2 takes
 * the baby's mac from the request bundle, finds that baby in the shared user object and, with a
 * progress dialog showing, requests the relation list for its uid and mac. netHandle handles only
 * responses tagged with this view's identity. On "get_chip_user" it parses the JSON in a
 * ThreadHandler task, then posts row building and avatar downloads to UIHandler. On each
 * "download_res" it refreshes the adapter so downloaded pictures appear, and leaving clears the
 * stored mac.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.User;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ViewBindlist extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {

	public static final String TAG = ViewBindlist.class.getSimpleName();

	private DialogUtils mDialog = DialogUtils.getInstance();

	private ListView lv_babylist;
	/**
	 * Mac of the selected baby; set by viewHandle and cleared by onLeave.
	 */
	private String click_mac;
	private int mBabyId;
	/**
	 * Index into the shared baby array for click_mac; set by initBabyInfo and used to name the
	 * relations.
	 */
	private int mID;
	private int mLenght = 0;

	public ViewBindlist(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	/**
	 * Sets mID to the index of the baby whose mac equals click_mac. With duplicates the last match
	 * wins; with no match mID keeps its earlier value. Expects click_mac and the shared user to be
	 * non-null.
	 */
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo) Constants
				.getObject("obj_cur_user_info");
		for (int i = 0; i < userinfo.babylist.length; i++) {
			if (click_mac.equals(userinfo.babylist[i].mac)) {
				mID = i;
			}
		}

	}

	@Override
	public void init() {
		super.init();
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.bar_rl_left);
		rl_back.setOnClickListener(this);

		lv_babylist = (ListView) findViewById(R.id.lv_bindlist);
		// 针对 android 2.3 以上系统 边框的一个效果，是否要回退到 2.3系统
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			lv_babylist.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

	}

	@Override
	public void onCome() {
		changeSkin();

	}

	@Override
	public void viewHandle(final Request data) {

		if (data == null) {
			return;
		}
		switch (data.getIntExtra("view_action_type", -1)) {

		case 2:
			Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
			Bundle bind = data.getBundleExtra("view_action_result");
			if (bind != null) {
				// A missing bundle leaves click_mac as it was, so an earlier mac can still be used
				// until onLeave clears it.
				click_mac = bind.getString("user_baby_mac");
			}
			// The lookup and the request run in a task posted to UIHandler, where the progress
			// dialog is shown.
			UIHandler.getInstance().post(new Runnable() {

				@Override
				public void run() {
					if (click_mac != null) {
						UserInfo userinfo = (UserInfo) Constants
								.getObject("obj_cur_user_info");
						initBabyInfo();
						BabyInfo babyinfo = userinfo.babylist[mID];

						mDialog.showPDnow("正在提交数据请稍候...");

						// The reply comes back to netHandle as "get_chip_user", tagged with this
						// view's identity.
						NetAPI.requestBindRelationList(getIdentity(),
								babyinfo.uid, babyinfo.mac);

					}
				}
			});
			break;
		default:
			break;
		}

	}

	@Override
	public void onLeave() {
		delSkin();
		// Cleared so the next entry needs a fresh mac.
		click_mac = null;
	}

	@Override
	public void netHandle(final Request data) {
		Log.e(TAG, "==" + data);
		if (data == null) {
			return;
		}
		if (data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		if ("get_chip_user".equals(data.getStringExtra("net_response_api"))) {

			// The dialog is closed on every reply of this API, success or failure, before parsing.
			mDialog.DisMissPDnow();
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data
							.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					// Parsing happens in the ThreadHandler task; widgets are touched only from
					// tasks posted to UIHandler.
					JsonObject obj = (JsonObject) parser.parse(result);

					switch (data.getIntExtra(
							"net_response_type", -1)) {
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");

						// On success the users are read from data.user as a JSON array and turned
						// into User[] with Gson.
						JsonArray js_user = obj.get("data").getAsJsonObject()
								.get("user").getAsJsonArray();
						final UserInfo userinfo = (UserInfo) Constants
								.getObject("obj_cur_user_info");
						// 图片下载
						Gson gson = new Gson();
						final User user[] = gson.fromJson(
								js_user,
								new TypeToken<User[]>() {
								}.getType());

						if (user != null) {
							mLenght = user.length;
						}
						Log.i(TAG, "user=" + Arrays.toString(user));
						UIHandler.getInstance().post(new Runnable() {

							@Override
							public void run() {
								String path = AppContext.getInstance()
										.getDirectoryManager()
										.getDirPath(DirType.PICTURE);
								ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
								// Null entries are skipped, so the list can be shorter than the
								// array.
								for (int i = 0; user != null && i < user.length; i++) {
									if (user[i] != null) {
										// Avatars are downloaded only for a non-empty hicon that
										// is not the text "null". The file name is the MD5 of the
										// phone number, and the row below stores the same path, so
										// the adapter can find the picture once it is downloaded.
										if (!TextUtils.isEmpty(user[i].hicon) && !"null".equals(user[i].hicon)) {
											NetAPI.requestDownloadUserImg(
													getIdentity(),
													user[i].hicon,
													path
															+ File.separator
															+ MD5Utils
																	.getMD5(user[i].phone)
															+ ".jpg");

										}

										HashMap<String, Object> map = new HashMap<String, Object>();
										// The relation text is the baby's nickname, then "的", then
										// the user's role.
										map.put(KEY_REALATION,
												userinfo.babylist[mID].baby_nickname
														+ "的"
														+ user[i].role);
										map.put(KEY_PHONE,
												user[i].phone);
										map.put(KEY_BIND_PATH,
												path
														+ File.separator
														+ MD5Utils
																.getMD5(user[i].phone)
														+ ".jpg");
										// Only the row for the array's last index gets
										// KEY_BIND_LAST; if that entry is null, no row gets it.
										if (i == (user.length - 1)) {
											map.put(KEY_BIND_LAST, i);
										}
										list.add(map);

									}
								}

								BindAdapter bindAdapter = new BindAdapter(
										getContext(), list);
								lv_babylist.setAdapter(bindAdapter);
							}
						});
						break;
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						// On failure a null body gives a generic toast; otherwise the text of data
						// is shown when it is non-empty.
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
					}
				}
			});
		}
		// Each finished download refreshes the list so the new picture file is drawn; this needs
		// the BindAdapter set by a success reply.
		if ("download_res".equals(
				data.getStringExtra("net_response_api"))) {
			UIHandler.getInstance().post(new Runnable() {

				@Override
				public void run() {
					((BindAdapter) lv_babylist.getAdapter()).notifyDataSetChanged();
				}
			});
		}

	}

	@Override
	public void onSkinChange() {
		changeSkin();

	}

	/**
	 * Skins the back arrow (true) and sets the title; delSkin reverses the arrow skin.
	 */
	public void changeSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,
				R.drawable.common_top_leftwhite), "common_top_leftwhite",
				1, true);
		Bar.showTitleView(this, R.string.relatives);

	}

	public void delSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1,
				R.drawable.common_top_leftwhite), "common_top_leftwhite",
				1, false);
	}

	@Override
	public void onClick(View view) {
		// Handling is delegated through MonkeyClick back to onClickMonkey.
		MonkeyClick.getInstance()
				.onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view == null) {
			return;
		}
		Request rqt = new Request();
		switch (view.getId()) {

		case R.id.bar_rl_left:
			Log.i(TAG, "onClickMonkey cancel_button");
			// Type 3 asks the main activity to go back.
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;

		default:
			break;
		}

	}

	/**
	 * Keys of each row map handed to BindAdapter.
	 */
	static final String KEY_REALATION = "relation";
	static final String KEY_BIND_LAST = "last";
	static final String KEY_PHONE = "bluetooth_phone";
	static final String KEY_BIND_PATH = "path";
}
