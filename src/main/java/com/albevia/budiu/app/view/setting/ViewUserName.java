/*
 * Screen for editing the current user's nickname. onCome fills the text field from the cached user
 * info, and onLeave empties it. The bar's left button cancels and its right button saves. Saving
 * trims the text, refuses an empty name, shows a progress dialog and calls requestEditUser.
 * netHandle then handles the "edit" reply on a worker thread, stores the name in a fresh UserInfo
 * and passes it on to the settings views.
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

public class ViewUserName extends LVCBase implements View.OnClickListener, CallBackClickHandler{
	public static final String TAG = ViewUserName.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	private EditText username;
	private ImageView img_username_del;
	public ViewUserName(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}
	
	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.re_delname).setOnClickListener(this);
		img_username_del=(ImageView) findViewById(R.id.img_username_del);
		username=(EditText) findViewById(R.id.edt_name);
		// Both EditUtil calls prepare the field before onCome ever sets its text. The second call
		// receives the dialog helper and the value 13.
		EditUtil.fixEditTextBug(username);
		EditUtil.showInputLenthMethop(username, mDialog,13);	
	}

	@Override
	public void onCome() {
		changeSkin();
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// Assumes obj_cur_user_info is already cached; the field starts with its nickname on every
		// visit.
		username.setText(userinfo.nickname);
	}
	
	@Override
	public void onLeave() {
		username.setText("");
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		
		
	}

	@Override
	public void netHandle(final Request data) {
		Log.e(TAG, "=="+data);
		if (data == null) {
			return;
		}
		
		if (data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}

		String api = data.getStringExtra("net_response_api");
		
		// Only the "edit" reply is handled, and it closes the progress dialog that the save button
		// opened.
		if("edit".equals(api)){
			mDialog.DisMissPDnow();
		}
		else{
			return;
		}
			
		ThreadHandler.getInstance().send(new Runnable() {

			@Override
			public void run() {
				String result = data.getStringExtra("net_response_result");
				JsonParser parser = new JsonParser();
				JsonObject obj = (JsonObject) parser.parse(result);

				switch (data.getIntExtra("net_response_type", -1)) {
				case 0:
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					 // The name is read from the field when the reply arrives, not at the moment
					 // save was pressed.
					 String name = username.getText().toString().trim();
					 UserInfo new_userinfo = new UserInfo();
					 UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
					 // The cache is replaced by a new UserInfo built through copy and given the
					 // new nickname, rather than changed in place. It is also saved through
					 // UserInfoUtil.
					 userinfo.copy(new_userinfo);
					 new_userinfo.nickname = name;
					 UserInfoUtil.saveUserInfo(new_userinfo);
					 Constants.putObject("obj_cur_user_info", new_userinfo);
					 
					 // When the name is not empty, activity_main gets type 3, and both settings
					 // views get a type 2 request wrapping a Bundle with type 104 and the name.
					 if(!TextUtils.isEmpty(name)){
						 Request back=new Request();
						 back.putExtra("view_action_type", 3);
						 updateView(R.id.activity_main, back);
						 
						 //更新下个级别view中数据
						 Request rqt = new Request();	
						 Bundle username_data = new Bundle();
						 username_data.putInt("view_action_type",104);
						 username_data.putString("view_action_result", name);
						 rqt.putExtra("view_action_type", 2);
						 rqt.putExtra("view_action_result", username_data);
						 updateView(R.id.view_personal_settings, rqt);
						 updateView(R.id.view_setting, rqt);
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
	
	public void changeSkin(){
		Bar.showLeftView(this, 0, R.string.cancel);
		Bar.showRightView(this, 0, R.string.save);
		Bar.showTitleView(this, R.string.setting_name);
     SkinTools.getSkinDrawable(img_username_del, "common_del_icon", 1, true);	
	}
	
	public void delSkin(){
		SkinTools.getSkinDrawable(img_username_del, "common_del_icon", 1, false);	
	}

	@Override
	public void onClick(View v) {
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (null == v) {
			return;
		}
		Request rqt = new Request();
		switch (v.getId()) {
		case R.id.bar_rl_left:
			Log.i(TAG, "onClickMonkey cancel_button");
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.bar_rl_right:
			Log.i(TAG, "onClickMonkey save_button");
			UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");	       	        
	        String uid = userinfo.uid;
	        // Only the nickname changes: gender is sent as "0" and the stored hicon is passed back
	        // unchanged.
	        String gender = "0";
			String name = username.getText().toString().trim();
			// An empty or all-space name shows an auto-closing message and sends nothing.
			if (TextUtils.isEmpty(name)) {
				mDialog.showPDautoClose("用户名不能为空！");
				return;
			}
			mDialog.showPDnow("正在提交数据请稍候...");
			NetAPI.requestEditUser(getIdentity(),uid,name,gender,userinfo.hicon);
			break;
		case R.id.re_delname:
			Log.i(TAG, "onClickMonkey delname_button");
			// Clears only the field; nothing is saved until the right bar button is pressed.
			username.setText("");
			break;
		default:
			break;
		}
		
	}
}
