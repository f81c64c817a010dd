/*
 * Height editing screen for one baby in the current user's stored profile. A type-2 view action
 * carries the baby's mac, and initBabyInfo turns it into an index into the user's baby list.
 * onCome then shows that baby's height without its two-character unit. Save appends "cm", shows a
 * progress dialog and sends the baby's fields through NetAPI with only the height changed.
 * netHandle picks out the matching response and, on success, stores an updated copy of the user
 * info, sends action 3 to the main activity and notifies the settings and baby-monitor views; on
 * failure it toasts the server's message.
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

/**
 * <p>Description:身高设置界面，状态机View对象</p>
 * @ClassName: ViewBabyHeight
 *
 */
public class ViewBabyHeight extends LVCBase implements View.OnClickListener, CallBackClickHandler{

	public static final String TAG = ViewBabyHeight.class.getSimpleName();
	//输入宝宝身高控件
	private EditText babyheight;
	/**
	 * Delete icon beside the input; changeSkin loads its skin drawable with true and delSkin
	 * passes false for the same drawable when the screen is left.
	 */
	private ImageView img_babyheight_del;
	//弹出的dialog提示管理类
	private DialogUtils mDialog = DialogUtils.getInstance();
	//传入的宝宝设备mac
	private String click_mac;
	//宝宝的具体身高
	private String mHeight;
	//当前宝宝在用户信息宝宝列表中的下标
	private int mID;
	
	
	public ViewBabyHeight(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg); 
	}
	
	/**
	 * Sets mID to the index whose mac equals click_mac. With several matches the last one wins;
	 * with none, mID keeps its earlier value. click_mac must be non-null, which viewHandle checks
	 * before calling.
	 */
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		for(int i=0;i<userinfo.babylist.length;i++){
			if(click_mac.equals(userinfo.babylist[i].mac)){
				this.mID = i;
			}
		}
		
	}

	
	@Override
	public void init() {
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.re_delheight).setOnClickListener(this);
		img_babyheight_del = (ImageView) findViewById(R.id.img_babyheight_del);
		babyheight = (EditText) findViewById(R.id.edt_babyheight);
		EditUtil.fixEditTextBug(babyheight);
		EditUtil.showInputLenthMethop(babyheight,mDialog,3);
	}

	@Override
	public void onCome() {
		changeSkin();
		//显示当前宝宝的身高
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		// Relies on mID having been set by a type-2 viewHandle before the screen is shown.
		String baby_h = userinfo.babylist[this.mID].baby_height;
		
		//去掉身高后面的单位
		if(baby_h.length()>=2){
			// Drops the last two characters, the unit that save appends: "75cm" becomes "75". A
			// value shorter than two characters is shown as is.
			baby_h = baby_h.substring(0, baby_h.length()-2);
		}

		babyheight.setText(baby_h);
	}

	@Override
	public void onLeave() {
		EditUtil.hideInputMethod(this.getContext(), babyheight);
		// The next visit must pass a mac again through viewHandle; mID is not reset here.
		this.click_mac = null;
		delSkin();
	}

	@Override
	public void viewHandle(Request data) {
		if(data != null){
			// Only action type 2 is handled; its result Bundle carries the baby mac under
			// user_baby_mac.
			switch(data.getIntExtra("view_action_type", -1)){
			
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle bind = data.getBundleExtra("view_action_result");
				
				if(bind != null){
					this.click_mac = bind.getString("user_baby_mac");
				}
				
				// If the Bundle is missing, click_mac keeps whatever it held, and the lookup is
				// skipped only when that is null.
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
		// Ignores responses whose what_from is not this view's identity or that did not come from
		// the set_budiu_info API.
		if(data != null && data.getIntExtra("what_from",-1)==this.getIdentity()
				&&"set_budiu_info".equals(data.getStringExtra("net_response_api"))){
		
			// The progress dialog shown by save is closed before the result goes to ThreadHandler;
			// the toasts below are posted back through UIHandler.
			mDialog.DisMissPDnow();
			
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					// The cast expects a JSON object, and parsing runs before the success/failure
					// switch, so both branches parse the result.
					JsonObject obj = (JsonObject) parser.parse(result);
					switch(data.getIntExtra("net_response_type",-1)){
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						
						// A fresh UserInfo is filled by userinfo.copy, edited, and then stored in
						// place of the shared object under obj_cur_user_info.
						UserInfo new_userinfo = new UserInfo();
						UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
						userinfo.copy(new_userinfo);
						//将状态机中的用户身高改为新设置的身高，存入状态机
						new_userinfo.babylist[mID].baby_height = mHeight;
						
						UserInfoUtil.saveUserInfo(new_userinfo);
						Constants.putObject("obj_cur_user_info", new_userinfo);
						
						if(!TextUtils.isEmpty(mHeight)){
							// This local data shadows the response Request inside case 0. It is a
							// new request with action 3, the same one the cancel button sends to
							// the main activity.
							Request data = new Request();
							data.putExtra("view_action_type", 3);
							updateView(R.id.activity_main,data);
							
							//通知相关界面更新宝宝信息
							Request rqt = new Request();
				    		// Each view gets its own Request whose Bundle holds inner action 104
				    		// and the baby mac, wrapped in outer action type 2, the shape
				    		// viewHandle reads.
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
						// If nothing was parsed, a fixed toast is posted and the data lookup below
						// is skipped.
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
						// The server's message is read from the data field, and the toast is
						// posted only if that message is non-empty.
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
		Bar.showTitleView(this, R.string.setting_height);
		SkinTools.getSkinDrawable(img_babyheight_del, "common_del_icon", 1, true);
	}
	
	public void delSkin(){
		SkinTools.getSkinDrawable(img_babyheight_del, "common_del_icon", 1, false);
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
				// Only the height changes; every other field of the baby at mID is sent back as
				// stored.
				BabyInfo babyinfo = userinfo.babylist[this.mID];
				
				//宝宝身高后面默认加一个CM的单位
				this.mHeight = babyheight.getText().toString()+"cm";
				
				// Emptiness is checked on the raw input because mHeight always carries the suffix.
				// An empty box shows an auto-closing notice and sends nothing.
				if(!TextUtils.isEmpty(babyheight.getText().toString())){
					mDialog.showPDnow("正在提交数据请稍候...");
					// getIdentity() is passed here so that netHandle can match the response
					// against it.
					NetAPI.requestEditBabyinfo(getIdentity(),babyinfo.uid,babyinfo.mac,babyinfo.baby_nickname,
							babyinfo.baby_gender,babyinfo.role,babyinfo.baby_icon,babyinfo.baby_birthday,this.mHeight,babyinfo.baby_weight);
				}else{
					mDialog.showPDautoClose("信息不能为空！");
				}
				break;
			
			case R.id.re_delheight:
				Log.i(TAG,"onClickMonkey delname_button");
				babyheight.setText("");
				break;
			}
		}
	}
}
