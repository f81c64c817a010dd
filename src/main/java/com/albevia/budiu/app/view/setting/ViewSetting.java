/*
 * Shows a summary of the signed-in user (nickname, phone, avatar and point count) and turns row
 * clicks into navigation requests. The layout is built on the first call to inflate or initView,
 * and init then binds the widgets to it. Each onCome paints the cached data and asks the server
 * for the point count. netHandle stores the server's answer in Constants and repaints it.
 * viewHandle repaints the whole summary when another view reports an action-2, code-104 change.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

/**
 * 我的：个人中心首页
 * The mine tab's home, shown by HomeSettingFragment. ViewConfig gives it no layout (-1), so it
 * inflates R.layout.view_setting itself when UIControler asks it to inflate. Its rows lead to
 * the first-level settings views through activity_main.
 */
public class ViewSetting extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewSetting.class.getSimpleName();

	private ImageView img_avatar;
	private TextView tv_nickname;
	private TextView tv_phone;
	private TextView tv_point;
	/**
	 * Set on the first inflate, so the layout is built and init runs once, however many times
	 * inflate or initView are called.
	 */
	private boolean isInited = false;

	public ViewSetting(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	/**
	 * UIControler calls this (through inflate(context, -1)) for a view with no layout in ViewConfig.
	 */
	@Override
	public void inflate(Context context) {
		if (!isInited) {
			isInited = true;
			// Attaching the layout to this view (the true argument) lets findViewById in init find
			// its widgets, so init must come after this line.
			LayoutInflater.from(context).inflate(R.layout.view_setting, this, true);
			init();
		}
	}

	/**
	 * Puts this view into the fragment's root, taking it out of any earlier parent.
	 */
	public void initView(ViewGroup view_root) {
		inflate(getContext());
		// Nothing moves if the view is already in this root. Otherwise it leaves its old parent
		// first, because Android refuses to add a view that still has a parent.
		if (view_root != null && getParent() != view_root) {
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}
			view_root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void init() {
		super.init();
		img_avatar = (ImageView) findViewById(R.id.img_avatar_vset);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname_vset);
		tv_phone = (TextView) findViewById(R.id.tv_phone_vset);
		tv_point = (TextView) findViewById(R.id.tv_point_vset);
		findViewById(R.id.re_personal_vset).setOnClickListener(this);
		findViewById(R.id.re_babylist_vset).setOnClickListener(this);
		findViewById(R.id.re_point_vset).setOnClickListener(this);
		findViewById(R.id.re_store_vset).setOnClickListener(this);
		findViewById(R.id.re_voiceuse_vset).setOnClickListener(this);
		findViewById(R.id.re_faq_vset).setOnClickListener(this);
		findViewById(R.id.re_systemsettings_vset).setOnClickListener(this);
	}

	@Override
	public void onCome() {
		// Cached values appear at once. The request below updates only the point line later,
		// through netHandle.
		showUserInfo();
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo != null) {
			// With no cached user no request is sent, and the last stored point count stays on
			// screen.
			NetAPI.requestIntegralNum(getIdentity(), userinfo.uid);
		}
	}

	@Override
	public void onLeave() {
	}

	private void showUserInfo() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// tv_nickname is null until init has run. A repaint posted from viewHandle before the
		// layout exists therefore does nothing.
		if (userinfo == null || tv_nickname == null) {
			return;
		}
		String pid = AppData.getInstance().getString("user_phone");
		tv_nickname.setText(userinfo.nickname);
		tv_phone.setText(pid);
		// The point line is drawn from its own cache key, not from the user object.
		showPoint();
		Bitmap avatar = null;
		if (!TextUtils.isEmpty(pid) && AppContext.getInstance().getDirectoryManager() != null
				&& AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) != null) {
			String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
					+ File.separator + MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid) + ".jpg";
			avatar = BitmapFactory.decodeFile(path);
		}
		if (avatar != null) {
			img_avatar.setImageBitmap(avatar);
		} else {
			img_avatar.setImageResource(R.drawable.common_default_use);
		}
	}

	private void showPoint() {
		String point = Constants.getString("jifen_acount");
		// jifen_2 is filled with one value. An unset or empty count shows as "0", and a stored
		// "120" shows as 120.
		tv_point.setText(String.format(getResources().getString(R.string.jifen_2),
				TextUtils.isEmpty(point) ? "0" : point));
	}

	@Override
	public void viewHandle(Request data) {
		if (data == null) {
			return;
		}
		// Action 2 with code 104: the nickname (ViewUserName) or a baby (the baby editors)
		// changed; the cached user is shown again.
		if (data.getIntExtra("view_action_type", -1) == 2) {
			Bundle bundle = data.getBundleExtra("view_action_result");
			if (bundle != null && bundle.getInt("view_action_type", -1) == 104) {
				// The full summary is redrawn, not just the nickname, since a baby change gives no
				// new value to show.
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						showUserInfo();
					}
				});
			}
		}
	}

	@Override
	public void netHandle(final Request data) {
		// Only replies to requests made with this view's identity are handled.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		// Only a get_user_jifen reply with response type 0 goes further; any other API or type is
		// dropped.
		if (!"get_user_jifen".equals(data.getStringExtra("net_response_api"))
				|| data.getIntExtra("net_response_type", -1) != 0) {
			return;
		}
		// For a reply of {"data":120}, data is a primitive, so "120" is stored under jifen_acount
		// and the line is redrawn. A missing or non-primitive data field leaves the stored count
		// as it was.
		JsonObject obj = (JsonObject) new JsonParser().parse(data.getStringExtra("net_response_result"));
		JsonElement point = obj == null ? null : obj.get("data");
		if (point != null && point.isJsonPrimitive()) {
			Constants.putString("jifen_acount", point.getAsString());
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					showPoint();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks go through MonkeyClick with this view as the handler, and the routing happens in
		// onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (v == null) {
			return;
		}
		// Stays -1 for a view that matches none of the rows, and then no request is sent.
		int view_id = -1;
		switch (v.getId()) {
		case R.id.re_personal_vset:
			view_id = R.id.view_personal_settings;
			break;
		case R.id.re_babylist_vset:
			view_id = R.id.view_baby_list;
			break;
		case R.id.re_point_vset:
			view_id = R.id.view_budiu_point;
			break;
		case R.id.re_store_vset:
			view_id = R.id.view_budiu_store;
			break;
		case R.id.re_voiceuse_vset:
			view_id = R.id.view_voice_use;
			break;
		case R.id.re_faq_vset:
			view_id = R.id.view_faq;
			break;
		case R.id.re_systemsettings_vset:
			view_id = R.id.view_system_settings;
			break;
		default:
			break;
		}
		if (view_id != -1) {
			Log.i(TAG, "onClickMonkey goto " + view_id);
			Request rqt = new Request();
			// Action type 0 with the chosen id asks activity_main to show that first-level
			// settings view.
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", view_id);
			updateView(R.id.activity_main, rqt);
		}
	}
}
