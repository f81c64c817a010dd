/*
 * Nickname editing screen for one baby in the current user's stored profile, with the same flow as
 * the height screen. A type-2 view action supplies the baby's mac, initBabyInfo maps it to an
 * index, onCome fills the edit box, and save sends the filtered name with the other baby fields
 * unchanged. On a matching success response, the trimmed edit-box text is written into a copy of
 * the user info. It also goes into a copy of the current baby info when that baby is the one
 * edited. The copies are stored, and then the settings and monitor views are notified.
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
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.StringFilteUtil;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * <p>Description:昵称设置界面，状态机控制实现View</p>
 * @ClassName: ViewBabyName
 *
 */
public class ViewBabyName extends LVCBase implements View.OnClickListener, CallBackClickHandler{

	public static final String TAG = ViewBabyName.class.getSimpleName();
	private String mString;
	private boolean resetText;
	//输入宝宝姓名控件
	private EditText babyname;
	//删除宝宝姓名控件中已有姓名
	private ImageView img_babyname_del;
	//弹出的dialog提示管理类
	private DialogUtils mDialog = DialogUtils.getInstance();
	//传入的宝宝设备mac
	private String click_mac;
	//当前宝宝在用户信息宝宝列表中的下标
	private int mID;
	
	public ViewBabyName(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg); 
	}
	
	/**
	 * Last matching mac wins; when none matches, mID keeps its previous value. Called only with a
	 * non-null click_mac.
	 */
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		for(int i=0;i<userinfo.babylist.length;i++){
			if(click_mac.equals(userinfo.babylist[i].mac)){
				this.mID = i;
			}
		}
	}

	/**
	 * Besides the shared edit-box setup, setInputFilter is applied here, and the length helper
	 * gets 13 where the height screen passes 3.
	 */
	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.re_delname).setOnClickListener(this);
		img_babyname_del = (ImageView) findViewById(R.id.img_babyname_del);
		
		babyname = (EditText) findViewById(R.id.edt_name);
		
		EditUtil.fixEditTextBug(babyname);
		EditUtil.setInputFilter(babyname);

		EditUtil.showInputLenthMethop(babyname,mDialog,13);

	}

	@Override
	public void onCome() {
		changeSkin();
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		// Shows the stored nickname of the baby at mID, so a type-2 viewHandle must have run
		// first.
		babyname.setText(userinfo.babylist[this.mID].baby_nickname);

	}
	

	@Override
	public void onLeave() {
		// Unlike the height screen, leaving clears the edit box and does not hide the keyboard;
		// click_mac is reset but mID is not.
		babyname.setText("");
		this.click_mac = null;
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		if(data != null){
			// Only action type 2 is handled; the mac is read from its result Bundle under
			// user_baby_mac.
			switch(data.getIntExtra("view_action_type", -1)){
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle bind = data.getBundleExtra("view_action_result");
				if(bind != null){
					this.click_mac = bind.getString("user_baby_mac");
				}
				// A missing Bundle leaves click_mac as it was, and the lookup is skipped only when
				// that is null.
				if(this.click_mac != null){
					initBabyInfo();
				}
				break;
			}
		}
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "=="+data);
		// Ignores responses whose what_from is not this view's identity or whose API is not
		// set_budiu_info.
		if(data != null && data.getIntExtra("what_from",-1)==this.getIdentity()
				&&"set_budiu_info".equals(data.getStringExtra("net_response_api"))){
			
			mDialog.DisMissPDnow();
			
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					// The cast expects a JSON object and runs before the branch is chosen, so both
					// success and failure parse the result.
					JsonObject obj = (JsonObject) parser.parse(result);
					switch(data.getIntExtra("net_response_type",-1)){
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						// The stored name is read from the edit box at response time and trimmed;
						// it is not the filtered value that save sent.
						String name = babyname.getText().toString().trim();
						
						UserInfo new_userinfo = new UserInfo();
						BabyInfo new_babyinfo = new BabyInfo();
						
						UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
						// The app-wide current baby mac decides whether the separately held
						// obj_cur_baby_info also needs the new name.
						String cur_mac = AppData.getInstance().getString("cur_baby_mac");
						BabyInfo babyInfo = (BabyInfo)Constants.getObject("obj_cur_baby_info");
						userinfo.copy(new_userinfo);
						babyInfo.copy(new_babyinfo);
						//将状态机中的用户昵称改为新的名称
						if(cur_mac != null && cur_mac.equals(new_userinfo.babylist[mID].mac)){
							new_babyinfo.baby_nickname = name;
							Constants.putObject("obj_cur_baby_info", new_babyinfo);
						}
						// The user-info copy is updated whether or not this baby is the current
						// one.
						new_userinfo.babylist[mID].baby_nickname = name;
						
						UserInfoUtil.saveUserInfo(new_userinfo);
						Constants.putObject("obj_cur_user_info", new_userinfo);
						
						// With an empty trimmed name the data is still saved, but the main
						// activity gets no action 3 and the other views get no notice.
						if(!TextUtils.isEmpty(name)){
							
							// This local data shadows the response Request. It is a new request
							// with action 3, the same one the cancel button sends.
							Request data = new Request();
							data.putExtra("view_action_type", 3);
							updateView(R.id.activity_main,data);
							
							//通知相关界面更新宝宝信息
							Request rqt = new Request();
				    		// Each notified view gets its own Request: inner action 104 plus the
				    		// baby mac in a Bundle, under outer action type 2.
				    		Bundle username_data = new Bundle();
				            username_data.putInt("view_action_type", 104);
				            username_data.putString("user_baby_mac", click_mac);
				            rqt.putExtra("view_action_type", 2);
				            rqt.putExtra("view_action_result", username_data);
					    	updateView(R.id.view_setting,rqt);
					    	
					    	Request rqt1 = new Request();
				    		Bundle username_data1 = new Bundle();
				            username_data1.putInt("view_action_type", 104);
				            username_data1.putString("user_baby_mac", click_mac);
				            rqt1.putExtra("view_action_type", 2);
				            rqt1.putExtra("view_action_result", username_data1);
					    	updateView(R.id.view_monit_baby,rqt1);
						}
						
						break;
						
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						// If nothing was parsed, a fixed toast is posted and the data lookup is
						// skipped.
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
						// The server's message comes from the data field, and an empty message
						// produces no toast.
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
				}});
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin(){
		Bar.showLeftView(this,0,R.string.cancel);//初始化标题栏左右按钮及标题
		Bar.showRightView(this, 0, R.string.save);
		Bar.showTitleView(this, R.string.setting_name);
		SkinTools.getSkinDrawable(img_babyname_del, "common_del_icon", 1, true);
	}
	
	public void delSkin(){
		SkinTools.getSkinDrawable(img_babyname_del, "common_del_icon", 1, false);
	}
	
	@Override
	public void onClick(View view) {
		// Passes this as the CallBackClickHandler; onClickMonkey below holds the per-button logic.
		MonkeyClick.getInstance().onClick(0,null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if(view != null){
			Request rqt = new Request();
			switch(view.getId()){
			case R.id.bar_rl_left:
				Log.i(TAG,"onClickMonkey cancel_button");
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_main,rqt);
				break;	
	
			case R.id.bar_rl_right:
				Log.i(TAG,"onClickMonkey save_button");
				UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info"); 
				// Every field except the nickname is sent back as stored for the baby at mID.
				BabyInfo babyinfo = userinfo.babylist[this.mID];
				String name = babyname.getText().toString();
				// The filter runs before the emptiness check, so input it strips completely counts
				// as empty.
				name = StringFilteUtil.stringFilter(name);
				if(!TextUtils.isEmpty(name)){
					mDialog.showPDnow("正在提交数据请稍候...");
					NetAPI.requestEditBabyinfo(getIdentity(),babyinfo.uid,babyinfo.mac,name,
							babyinfo.baby_gender,babyinfo.role,babyinfo.baby_icon,babyinfo.baby_birthday,babyinfo.baby_height,babyinfo.baby_weight);
				}else{
					// An empty name shows an auto-closing notice and sends nothing.
					mDialog.showPDautoClose("用户名不能为空！");
				}
				break;
				
			case R.id.re_delname:
				Log.i(TAG,"onClickMonkey delname_button");
				// Clears only the edit box; the stored nickname is unchanged until a save
				// succeeds.
				babyname.setText("");
				break;
			}
		}
	}
}
