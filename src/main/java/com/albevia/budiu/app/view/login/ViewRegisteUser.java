/*
 * Registration screen that takes a nickname and password. The phone number and CD key come earlier
 * through viewHandle with action type 2. Every click first hides the keyboard and is passed to
 * MonkeyClick together with this view as the handler, and onClickMonkey then dispatches by view
 * id. The finish button checks the trimmed input, shows a progress dialog and sends the register
 * request. netHandle reacts only to register responses tagged with this view's identity: on
 * success it stores the user info and credentials and asks the parent login view to show the
 * bind-device view. onLeave wipes the fields, phone number and key, so each registration needs a
 * fresh viewHandle first.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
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
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.widget.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ViewRegisteUser extends LVCBase implements OnClickListener, CallBackClickHandler{

	public static final String TAG = ViewRegisteUser.class.getSimpleName();
	
	private EditText mEdtNickName;
	private EditText mEdtPassword;

    private String mPhoneNum;
    private String mCDKey;
    
    private CircularImageView mCirAvatar;
    
	private DialogUtils mDialog = DialogUtils.getInstance();

	public ViewRegisteUser(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}
	/**
	 * Deletes every character in the class: ASCII punctuation, whitespace and full-width
	 * punctuation. For example, "a b!c" becomes "abc". Inside the brackets, multi-character runs
	 * count as single characters.
	 */
	public static String stringFilter(String str)throws PatternSyntaxException {  
        // 清除掉所有特殊字符  
        String regEx="[`~!@#$%^&*()+=|{}':;',\\s\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";  
        Pattern p = Pattern.compile(regEx);  
        Matcher m = p.matcher(str);  
        return m.replaceAll("");  
    }  
	

	@Override
	public void init() {
		super.init();

        mCirAvatar=(CircularImageView) findViewById(R.id.img_user_icon_aru);
        
		Bar.showTitleView(this, R.string.login);
		((RelativeLayout)findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_finish_button_aru).setOnClickListener(this);
		
		mEdtNickName = (EditText)findViewById(R.id.edt_nickname_aru);
		mEdtPassword = (EditText)findViewById(R.id.edt_password_aru);
		
		Log.i(TAG, "Build.DEVICE == " + Build.DEVICE);
		EditUtil.fixEditTextBug(mEdtNickName);
		EditUtil.fixEditTextBug(mEdtPassword);
		EditUtil.showInputLenthMethop(mEdtNickName, mDialog, 14);
		EditUtil.showInputLenthMethop(mEdtPassword, mDialog, 12);
	}
	
	@Override
	public void onCome() {
		
		changeSkin();
	}
	@Override
	public void onLeave() {
		
		// Clearing text, phone number and key keeps a later visit from reusing old input; until
		// viewHandle runs again, mPhoneNum and mCDKey are null.
		mEdtNickName.setText("");
		mEdtPassword.setText("");
		
		EditUtil.hideInputMethod(getContext(), mEdtNickName);
		EditUtil.hideInputMethod(getContext(), mEdtPassword);
		
		mPhoneNum = null;
		mCDKey = null;

		delSkin();
	}
	@Override
	public void viewHandle(Request data) {
		
		if(data != null){
			
			// A missing extra gives -1, which matches no case; only type 2 is acted on and every
			// other type is ignored.
			int actionType = data.getIntExtra("view_action_type", -1);
			switch(actionType){
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle bundle = data.getBundleExtra("view_action_result");
				// With no bundle the previous phone number and key stay as they were.
				if(bundle != null){
					mPhoneNum = bundle.getString("user_phone");
					mCDKey = bundle.getString("user_cdkey");
				}
				break;
			}
		}
	}

	@Override
	public void netHandle(Request data) {
		
		// Responses from other components or other APIs fall through untouched.
		if(data != null
				&& data.getIntExtra("what_from", -1) == getIdentity()
				&& "register".equals(data.getStringExtra("net_response_api"))){
			
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					mDialog.DisMissPDnow();
				}
        	});
			
			String result = data.getStringExtra("net_response_result");
			
			JsonParser parser = new JsonParser();
			JsonObject obj = (JsonObject) parser.parse(result);
			// Type 0 is success and type 1 is failure; any other type does nothing beyond
			// dismissing the dialog.
			int type = data.getIntExtra("net_response_type", -1);
			switch(type){
			case 0:
				Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
				Gson gson = new Gson();
				// The "data" member is mapped onto UserInfo and kept as the current user under
				// "obj_cur_user_info".
				UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
				Constants.putObject("obj_cur_user_info", info);

				// drop a stored experience account that belongs to another phone number
				final String exp_pid = AppData.getInstance().getString("experience_user_pid");
				final String exp_uid = AppData.getInstance().getString("experience_user_uid");
				final String exp_mac = AppData.getInstance().getString("experience_baby_mac");
				// The cleanup runs only when a stored experience pid exists and differs from the
				// registered phone. For example, stored "A" against "B" clears it, and so does any
				// non-empty pid while mPhoneNum is null. The three values are read before posting,
				// so the runnable sends the old uid and mac to the delete request after the stored
				// keys are blanked.
				if(!TextUtils.isEmpty(exp_pid) && !exp_pid.equals(mPhoneNum)){
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							AppData.getInstance().putString("experience_user_pid", "");
							AppData.getInstance().putString("experience_user_uid", "");
							AppData.getInstance().putString("experience_baby_mac", "");
							NetAPI.requestUserDelExp(getIdentity(), exp_uid, exp_mac);
						}
		        	});
				}

           	 	// The fields are read when the response arrives, not when the request was sent.
           	 	String nickName = mEdtNickName.getText().toString().trim();
           	 	String password = mEdtPassword.getText().toString().trim();
				AppData.getInstance().putString("user_phone", mPhoneNum);
				AppData.getInstance().putString("user_nickname",  nickName);
				AppData.getInstance().putString("user_password",  password);
				
				// Action type 0 with a view id as result asks the parent login view to switch to
				// the bind-device view.
				Request rqt =  new Request();
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_bind_device);
				
				updateView(R.id.p_view_login, rqt);
				break;
			case 1:
				Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
				if(obj == null){
					Log.i(TAG, "Invalid response data!");
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							mDialog.showToast("Invalid response data");
						}
		        	});
					return;
				}
				// On failure "data" is read as a plain string message, and the toast is shown only
				// when that message is non-empty.
				final String str = obj.get("data").getAsString();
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
	}

	@Override
	public void onSkinChange() {
		
		changeSkin();
	}
    public void changeSkin(){
        findViewById(R.id.btn_finish_button_aru).setBackgroundResource(
        		R.drawable.btn_bg_color_selector
        		);

		// showLeftView is called again to obtain the left bar view, and the skin drawables are
		// then applied with the flag true; delSkin repeats the same lookups with false.
		View tv_1=Bar.showLeftView(this, 1, R.drawable.common_top_left);
        SkinTools.getSkinDrawable(tv_1, "common_top_left", 1, true);
         
        SkinTools.getSkinDrawable(mCirAvatar, "viewregisteuser_avatar", 1, true);
    }

    public void delSkin(){
    	
    	View tv_1=Bar.showLeftView(this, 1, R.drawable.common_top_left);
        SkinTools.getSkinDrawable(tv_1, "common_top_left", 1, false);
       
        SkinTools.getSkinDrawable(mCirAvatar, "viewregisteuser_avatar", 1, false);

    }

	@Override
	public void onClick(View v) {
		
		// The keyboard is hidden on every click before dispatch, whatever the target.
		EditUtil.hideInputMethod(getContext(), mEdtNickName);
		EditUtil.hideInputMethod(getContext(), mEdtPassword);
		
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		
		if(view != null){
			switch(view.getId()){
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey back_button");
				Request rqt = new Request();
				// Action type 3 is sent to the parent login view for the back button.
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.p_view_login, rqt);
				break;
			case R.id.btn_finish_button_aru:
				Log.i(TAG, "onClickMonkey next_button");
				String nickName = mEdtNickName.getText().toString().trim();
	    		String password = mEdtPassword.getText().toString().trim();
	    		
				// Each empty field is checked separately, so both messages can appear, and no
				// request is sent.
				if(TextUtils.isEmpty(nickName) || TextUtils.isEmpty(password)){
					if (TextUtils.isEmpty(nickName)) {
						mDialog.showPDautoClose("用户名不能为空！");
					} 
					if (TextUtils.isEmpty(password)) {
						mDialog.showPDautoClose("密码不能为空！");
					}
					return;
				}
				
				mDialog.showPDnow("正在获取数据请稍候...");
				
		    	// Phone number and key are the ones saved by viewHandle, or null if none arrived
		    	// since the last onLeave.
		    	NetAPI.requestUserRegister(getIdentity(), mPhoneNum, password, mCDKey, nickName);
				break;
			case R.id.screen:
				EditUtil.hideInputMethod(getContext(), mEdtNickName);
				EditUtil.hideInputMethod(getContext(), mEdtPassword);
				break;
			}
		}
	}

}
