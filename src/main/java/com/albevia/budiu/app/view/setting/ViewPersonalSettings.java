/*
 * Shows the signed-in user's profile and lets the user rename, go back or log out. Each onCome
 * redraws the title bar and fills nickname, phone and avatar from the cached user object and the
 * stored phone number; onLeave undoes the bar's skin hook. Clicks are routed through MonkeyClick
 * to onClickMonkey, which either sends a Request to activity_main or starts logout. viewHandle
 * takes the new nickname back from the edit screen. netHandle finishes logout when this view's
 * server reply arrives.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;

import java.io.File;

/**
 * 个人资料
 * The user's profile: avatar, nickname (edited in ViewUserName) and phone, and the logout button.
 * Logout tells the server (logout) and then goes to the login screen through activity_main.
 */
public class ViewPersonalSettings extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewPersonalSettings.class.getSimpleName();
	/**
	 * Shared progress dialog. It is shown while the logout request is out and dismissed in
	 * netHandle.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	private ImageView img_avatar;
	private TextView tv_nickname;
	private TextView tv_phone;

	public ViewPersonalSettings(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		super.init();
		// The back arrow, nickname row and logout button all reach onClickMonkey through onClick.
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.re_nickname_ps).setOnClickListener(this);
		findViewById(R.id.btn_logout_ps).setOnClickListener(this);
		img_avatar = (ImageView) findViewById(R.id.img_avatar_ps);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname_ps);
		tv_phone = (TextView) findViewById(R.id.tv_phone_ps);
	}

	@Override
	public void onCome() {
		// Runs each time the view is shown, so the data is read afresh rather than kept from the
		// last visit.
		changeSkin();
		showUserInfo();
	}

	@Override
	public void onLeave() {
		delSkin();
	}

	private void showUserInfo() {
		// With no cached user the method returns early, and the widgets keep whatever they held
		// before.
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo == null) {
			return;
		}
		String pid = AppData.getInstance().getString("user_phone");
		tv_nickname.setText(userinfo.nickname);
		tv_phone.setText(pid);
		Bitmap avatar = null;
		if (!TextUtils.isEmpty(pid) && AppContext.getInstance().getDirectoryManager() != null
				&& AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) != null) {
			// The avatar sits under the USER directory, in a folder named by the MD5 of the phone
			// and a file with that same hash. For a phone hashing to H, the path is <USER
			// dir>/H/H.jpg.
			String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
					+ File.separator + MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid) + ".jpg";
			// decodeFile gives null for a missing or undecodable file, which falls through to the
			// default picture below.
			avatar = BitmapFactory.decodeFile(path);
		}
		if (avatar != null) {
			img_avatar.setImageBitmap(avatar);
		} else {
			img_avatar.setImageResource(R.drawable.common_default_use);
		}
	}

	@Override
	public void viewHandle(Request data) {
		if (data == null) {
			return;
		}
		// ViewUserName sends action 2 with code 104 and the new nickname once the server took it.
		if (data.getIntExtra("view_action_type", -1) == 2) {
			Bundle bundle = data.getBundleExtra("view_action_result");
			if (bundle != null && bundle.getInt("view_action_type", -1) == 104) {
				final String name = bundle.getString("view_action_result");
				// The new text is posted through UIHandler rather than set directly in this
				// method.
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						if (name != null) {
							tv_nickname.setText(name);
						}
					}
				});
			}
		}
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "==" + data);
		// what_from must equal getIdentity, so replies to other views' requests stop here. The log
		// line above still records every reply, including those.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		if ("logout".equals(data.getStringExtra("net_response_api"))) {
			mDialog.DisMissPDnow();
			// The account is left on this phone whatever the server answered.
			gotoLogin();
		}
	}

	private void logout() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		String mac = AppData.getInstance().getString("cur_baby_mac");
		// requestQuitAcount reports whether the request went out. Only then is the dialog shown
		// and the logout finished later in netHandle. A missing user or a refused request goes
		// straight to the login screen.
		if (userinfo != null && NetAPI.requestQuitAcount(getIdentity(), userinfo.uid, mac)) {
			mDialog.showPDnow("正在提交数据请稍候...");
		} else {
			// Without a bound baby there is nothing to tell the server.
			gotoLogin();
		}
	}

	private void gotoLogin() {
		Request rqt = new Request();
		// Action type 0 with a view id asks activity_main to switch to that view, here the login
		// screen.
		rqt.putExtra("view_action_type", 0);
		rqt.putExtra("view_action_result", R.id.view_login);
		updateView(R.id.activity_main, rqt);
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		// Differs from delSkin only in the final flag, true here; delSkin runs on leave with false
		// for the same drawable.
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, true);
		Bar.showTitleView(this, R.string.p12_personal);
	}

	public void delSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite),
				"common_top_leftwhite", 1, false);
	}

	@Override
	public void onClick(View v) {
		// The click is handed to MonkeyClick with this view as the handler, so the real switch
		// lives in onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (v == null) {
			return;
		}
		Request rqt = new Request();
		switch (v.getId()) {
		case R.id.bar_rl_left:
			// The back arrow sends action type 3 with no target view.
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_nickname_ps:
			rqt.putExtra("view_action_type", 0);
			// The nickname row opens the name editor, whose action-2 reply reaches viewHandle
			// above.
			rqt.putExtra("view_action_result", R.id.view_user_name);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.btn_logout_ps:
			Log.i(TAG, "onClickMonkey logout_button");
			logout();
			break;
		default:
			break;
		}
	}
}
