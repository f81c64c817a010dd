/*
 * Drives the login screen: it fills in saved credentials, checks and sends login or trial-account
 * requests, and turns the server's replies into stored account data and a move to the next screen.
 * A button press goes through MonkeyClick to onClickMonkey, which calls login or opens the trial
 * prompt; login fires a NetAPI request tagged with getIdentity(). netHandle picks out replies
 * carrying that tag, parses them on the ThreadHandler thread and posts any UI work and follow-up
 * requests through UIHandler. mPhoneNum and mPassword carry the submitted credentials from login
 * over to the success handler, and mSavePW carries the remember-password choice.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.config.AppData;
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
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewLogin extends LVCBase implements View.OnClickListener, CallBackClickHandler {

	public static final String TAG = ViewLogin.class.getSimpleName();
	
	/**
	 * Shared dialog helper; netHandle uses it to dismiss the progress dialog that login and the
	 * trial prompt show.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();

	EditText mEdtPhoneNum;
	EditText mEdtPassword;

	Button btn_login;
	Button btn_budiu_exp;
	
	ImageView img_phone;
	ImageView img_del;
	ImageView img_pwd;
	ImageView mIVLogo;
	
	ImageView save_pwd;
	TextView forgetpwd;

	/**
	 * Loaded from "user_save_pw" (default true) in onCome and flipped by the remember-password
	 * tap. It is written back only after a successful login, so a toggle without a login is lost.
	 */
	boolean mSavePW;
	/**
	 * Set by login before validation, so after a reply these hold whatever was last submitted,
	 * even if it failed validation.
	 */
	private String mPhoneNum;
	private String mPassword;

	/**
	 * Child views are resolved in init, not here, so the view fields stay null until init runs.
	 */
	public ViewLogin(Context context) {
        super(context);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundResource(R.color.color_bg);
    }

    @Override
	public void init() {
    	
    	super.init();

        mIVLogo = (ImageView) findViewById(R.id.iv_login_logo);
		img_phone = (ImageView) findViewById(R.id.img_phonenumber_image_al);
		img_del = (ImageView) findViewById(R.id.img_del_phnum);
		
		img_pwd = (ImageView) findViewById(R.id.img_password_image_al);
		save_pwd = (ImageView) findViewById(R.id.iv_savepwd);
		findViewById(R.id.screen).setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login_al);
		btn_login.setOnClickListener(this);
		
		img_del.setOnClickListener(this);
		findViewById(R.id.tv_savepwd).setOnClickListener(this);
		forgetpwd = (TextView) findViewById(R.id.tv_forgetpassword_login_al);
		forgetpwd.setOnClickListener(this);
		
		findViewById(R.id.btn_register_loginbt_al).setOnClickListener(this);
		btn_budiu_exp = (Button) findViewById(R.id.btn_budiu_exp);
		btn_budiu_exp.setOnClickListener(this);
		
		mEdtPhoneNum = (EditText) findViewById(R.id.edt_phonenumber_al);
		mEdtPassword = (EditText) findViewById(R.id.edt_password_al);
		
		// Applied to both inputs, since onLeave and onClick hide the keyboard for each of them.
		EditUtil.fixEditTextBug(mEdtPhoneNum);
        EditUtil.fixEditTextBug(mEdtPassword);
    }
    
    @Override
	public void onCome()
    {	
    	changeSkin();

        // Runs on every entry to the screen, so the fields are refilled from storage each time and
        // typed-but-unsent text is replaced.
        mSavePW = AppData.getInstance().getBoolean("user_save_pw", true);
		changeSavePwImage();
        String phoneNum = AppData.getInstance().getString("user_phone");
        String exp_pid = AppData.getInstance().getString("experience_user_pid");
        if(mSavePW){
        	// When the stored "user_phone" is the trial account's pid, the last non-trial
        	// credentials are shown instead. The trial login is then never prefilled.
        	if(!TextUtils.isEmpty(exp_pid)&&exp_pid.equals(phoneNum)){
        		String pid = AppData.getInstance().getString("last_user_phone", "");
        		String pwd = AppData.getInstance().getString("last_user_password", "");
        		if(mEdtPhoneNum != null){
        			mEdtPhoneNum.setText(pid);
        		}
        		if(mEdtPassword != null){
        			mEdtPassword.setText(pwd);
        		}
        	}else{
        		String pid = AppData.getInstance().getString("user_phone", "");
        		String pwd = AppData.getInstance().getString("user_password", "");

        		if(mEdtPhoneNum != null){
        			mEdtPhoneNum.setText(pid);
        		}
        		if(mEdtPassword != null){
        			mEdtPassword.setText(pwd);
        		}
        	}
        }else{
        	if(mEdtPhoneNum != null){
    			mEdtPhoneNum.setText("");
    		}
    		if(mEdtPassword != null){
    			mEdtPassword.setText("");
    		}
        }	
    }

	/**
	 * Hides the keyboard for both inputs and undoes the skin drawables set in changeSkin.
	 */
	@Override
	public void onLeave()
	{
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
		EditUtil.hideInputMethod(getContext(), mEdtPassword);
		
		delSkin();
	}
	
	@Override
	public void viewHandle(Request rqst)
	{	
	}

	/**
	 * Only replies whose "what_from" equals this view's identity and whose API is login, budiu_exp
	 * or get_user_jifen are handled. Anything else is ignored without closing the progress dialog.
	 */
	@Override
	public void netHandle(final Request data)
	{
		if(data != null 
				&& data.getIntExtra("what_from",-1) == getIdentity())
		{
			if("login".equals(data.getStringExtra("net_response_api")) || "budiu_exp".equals(data.getStringExtra("net_response_api")) || "get_user_jifen".equals(data.getStringExtra("net_response_api")))
			{
				// Dismissed on the calling thread before parsing, so the spinner closes even if
				// parsing later fails.
				mDialog.DisMissPDnow();
				// Parsing and storage run on the ThreadHandler thread. Each toast,
				// navigation-independent request or trial login is posted back through UIHandler.
				ThreadHandler.getInstance().send(new Runnable()
				{
					@Override
					public void run()
					{
						String result = data.getStringExtra("net_response_result");

						JsonParser jsonParser=new JsonParser();
						JsonObject jsonObj = (JsonObject) jsonParser.parse(result);

						// 0 is handled as success and 1 as failure; any other type falls through
						// with no action.
						switch (data.getIntExtra("net_response_type",-1)) 
						{
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if("login".equals(data.getStringExtra("net_response_api"))) {
								final String phoneNum = mPhoneNum;
								final String password = mPassword;
								// The credentials saved are the ones captured by login, not the
								// current field text, so edits made while the request was in
								// flight are not stored.
								AppData.getInstance().putBoolean("user_save_pw", mSavePW);
								AppData.getInstance().putString("user_phone", phoneNum);
								AppData.getInstance().putString("user_password", password);
								// Numbers starting with "145" never overwrite the "last_user_*"
								// pair that onCome restores for the trial account.
								if(!TextUtils.isEmpty(phoneNum) && !phoneNum.startsWith("145")){
									AppData.getInstance().putString("last_user_phone", phoneNum);
									AppData.getInstance().putString("last_user_password", password);
								}
								final String exp_pid = AppData.getInstance().getString("experience_user_pid");
								final String exp_uid = AppData.getInstance().getString("experience_user_uid");
								final String exp_mac = AppData.getInstance().getString("experience_baby_mac");
								// When a trial account exists and a different account just logged
								// in, the trial keys are cleared. A deletion request for the trial
								// uid and mac is then sent. Logging in as the trial pid itself
								// keeps them.
								if(!TextUtils.isEmpty(exp_pid)&&!exp_pid.equals(phoneNum)){
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											AppData.getInstance().putString("experience_user_pid", "");
											AppData.getInstance().putString("experience_user_uid", "");
											AppData.getInstance().putString("experience_baby_mac", "");
											NetAPI.requestUserDelExp(getIdentity(),exp_uid,exp_mac);
										}
									});	
								}
								if (jsonObj == null) 
								{
									Log.i(TAG, "Invalid response data!");
									UIHandler.getInstance().post(new Runnable() 
									{
										@Override
										public void run() 
										{
											mDialog.showToast("Invalid response data");
										}
									});

									return;
								}

								final Gson gson = new Gson();

								// The account object is built from the "data" member of the reply
								// and stored under "obj_cur_user_info" for use elsewhere.
								final UserInfo info = gson.fromJson(jsonObj.get("data"), UserInfo.class);
								if (info != null) 
								{
									Constants.putObject("obj_cur_user_info", info);
									
									boolean is = true;
									// is stays true only when the baby list is non-empty. It gates
									// saving, age calculation, the points request, the image
									// downloads and the choice of next screen.
									if(info.babylist != null && info.babylist.length > 0){
										UserInfoUtil.saveUserInfo(info);
									}else{
										is  = false;
									}
									
									if(is){
										final String pid = AppData.getInstance().getString("user_phone");
										
										String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");

										// With no stored current device, the first baby's mac
										// becomes the candidate. A stored mac missing from the new
										// list is left as it is, because the loop below only
										// rewrites it when a mac matches.
										if(cur_baby_mac == null){
											cur_baby_mac = info.babylist[0].mac;
										}
										
										for(int i = 0; i< info.babylist.length; i++){
											if(info.babylist[i]!=null){
												// Age is a whole-year count from getAge, stored as a
												// string; entries that are null are skipped.
												info.babylist[i].baby_age = 
														getAge(info.babylist[i].baby_birthday) + "";
												if(!TextUtils.isEmpty(info.babylist[i].mac) && info.babylist[i].mac.equals(cur_baby_mac)){
													AppData.getInstance().putString("cur_baby_mac", info.babylist[i].mac);
												}
											}
										}
										UIHandler.getInstance().post(new Runnable() {
											@Override
											public void run() {
												// Points request for the logged-in uid; its reply
												// comes back through netHandle as get_user_jifen.
												NetAPI.requestIntegralNum(getIdentity(), info.uid);
											}
										});	
										UIHandler.getInstance().post(new Runnable() {
											@Override
											public void run() {
												// Downloads are skipped entirely when no user
												// directory is available.
												if(AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) != 
														null){
													// Images go in a per-account folder named by the MD5
													// of the phone number. The avatar is MD5(pid).jpg
													// and each baby image is MD5(pid + mac).jpg, so
													// babies of one account never collide.
													String path =AppContext.getInstance().getDirectoryManager().
															getDirPath(DirType.USER)+
															File.separator + 
															MD5Utils.getMD5(pid);
													FileUtil.mkdirs(path);
													String yp_http = ServerUrl.of("http://images.example");
													// An empty icon value or the literal text "null"
													// means there is no image to fetch.
													if(!TextUtils.isEmpty(info.hicon)&&!"null".equals(info.hicon)){
														NetAPI.requestDownloadUserImg(getIdentity(),
																yp_http + info.hicon,
																path + File.separator +MD5Utils.getMD5(pid) + ".jpg" );
													}
													for(int i = 0; i< info.babylist.length; i++){
														if(info.babylist[i]!=null
																&&!TextUtils.isEmpty(info.babylist[i].baby_icon)&&!TextUtils.isEmpty(info.babylist[i].mac)&&!"null".equals(info.babylist[i].baby_icon)){
															NetAPI.requestDownloadBabyImg(getIdentity(),
																	yp_http + info.babylist[i].baby_icon,
																	path + File.separator +MD5Utils.getMD5(pid + info.babylist[i].mac) + ".jpg" );
														}
													}
												}
											}
										});	
									}
									
									Request rqt = new Request();
									// Accounts with at least one baby go to view_safe; an account
									// with no babies, or a null list, goes to view_bind_device.
									if(is && info.babylist != null && info.babylist.length > 0)
									{
										rqt.putExtra("view_action_type", 0);
										rqt.putExtra("view_action_result",R.id.view_safe);
										updateView(R.id.p_view_login,rqt);
									}
									else
									{
										rqt.putExtra("view_action_type", 0);
										rqt.putExtra("view_action_result",R.id.view_bind_device);
										updateView(R.id.p_view_login,rqt);
									}									
								}
								else
								{
									Log.i(TAG, "UserInfo is null!");
									UIHandler.getInstance().post(new Runnable() 
									{
										@Override
										public void run() 
										{
											mDialog.showToast("Invalid response data");
										}
									});

								}
							}else if("budiu_exp".equals(data.getStringExtra("net_response_api"))
							){
								if (jsonObj == null) 
								{
									Log.i(TAG, "Invalid response data!");
									UIHandler.getInstance().post(new Runnable() 
									{
										@Override
										public void run() 
										{
											mDialog.showToast("Invalid response data");
										}
									});
									return;
								}
								// The trial reply must carry a "data" object with mac, uid and pid
								// strings. They are saved before the login so that the check in
								// the login success handler sees this pid as the current trial
								// account.
								final String mac = jsonObj.get("data").getAsJsonObject().get("mac").getAsString();
								final String uid = jsonObj.get("data").getAsJsonObject().get("uid").getAsString();
								final String pid = jsonObj.get("data").getAsJsonObject().get("pid").getAsString();
								
								AppData.getInstance().putString("experience_user_pid", pid);
								AppData.getInstance().putString("experience_user_uid", uid);
								AppData.getInstance().putString("experience_baby_mac", mac);
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										// Logs in with the new trial pid and the fixed password
										// "budiu", the same pair the trial prompt uses for an
										// existing trial account.
										login(pid, "budiu");
									}
								});	
							}else if("get_user_jifen".equals(data.getStringExtra("net_response_api"))
									){
								if (jsonObj == null) 
								{
									Log.i(TAG, "Invalid response data!");
									UIHandler.getInstance().post(new Runnable() 
									{
										@Override
										public void run() 
										{
											mDialog.showToast("Invalid response data");
										}
									});
									return;
								}
								// The points value is read as a string and kept in Constants under
								// "jifen_acount".
								if(jsonObj.get("data").getAsString() != null){
								final String ret = jsonObj.get("data").getAsString();
								Constants.putString("jifen_acount", ret);
							}
							}
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if (jsonObj == null) 
							{
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable() 
								{
									@Override
									public void run() 
									{
										mDialog.showToast("Invalid response data");
									}
								});

								return;
							}
							// On failure "data" is read as a message string, and it is shown only
							// when non-empty.
							final String str = jsonObj.get("data").getAsString();
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									if(!TextUtils.isEmpty(str))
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
	public void onSkinChange() 
	{	
		changeSkin();       
	}
	
	/**
	 * Applies the skin drawables and button backgrounds; it is called on entry and on every skin
	 * change.
	 */
	public void changeSkin(){
		SkinTools.getSkinDrawable(mIVLogo, "viewlogin_logo", 1, true);
        
        SkinTools.getSkinDrawable(img_phone, "viewlogin_phone", 1, true);
        SkinTools.getSkinDrawable(img_del, "common_del", 1, true);
        SkinTools.getSkinDrawable(img_pwd, "viewlogin_password", 1, true);
        // The save-password icon is always set to the "on" image here, and onCome calls
        // changeSavePwImage right after to match the stored choice.
        SkinTools.getSkinDrawable(save_pwd, "viewlogin_savepwdon", 1, true);
        btn_login.setBackgroundResource(R.drawable.btn_bg_color_selector);
        btn_budiu_exp.setBackgroundResource(R.drawable.btn_register_color_selector);
        findViewById(R.id.btn_register_loginbt_al).setBackgroundResource(R.drawable.btn_register_color_selector);
	}
	
	/**
	 * Passes the same five image views and keys as changeSkin but with the flag false; the button
	 * backgrounds are left as they are.
	 */
	public void delSkin(){
		SkinTools.getSkinDrawable(mIVLogo, "viewlogin_logo", 1, false);
		SkinTools.getSkinDrawable(img_phone, "viewlogin_phone", 1, false);
		SkinTools.getSkinDrawable(img_del, "common_del", 1, false);
		SkinTools.getSkinDrawable(img_pwd, "viewlogin_password", 1, false);
		SkinTools.getSkinDrawable(save_pwd, "viewlogin_savepwdon", 1, false);
	}

	@Override
	public void onClick(View view){
		// The keyboard is hidden on any tap, including taps on the "screen" background, which has
		// no case in onClickMonkey.
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
		EditUtil.hideInputMethod(getContext(), mEdtPassword);
		// Hands the click to MonkeyClick with this view as the handler. The tapped view comes back
		// as the view argument of onClickMonkey, where the switch on its id does the work.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {

		if (view != null) {
			Request rqst = new Request();
			switch (view.getId()) {
			case R.id.btn_login_al:
				Log.i(TAG, "onClickMonkey login_button");

				// Both values are trimmed, so a password made only of spaces counts as empty in
				// login.
				final String phoneNum = mEdtPhoneNum.getText().toString().trim();
				final String password = mEdtPassword.getText().toString().trim();

				login(phoneNum, password);
				break;
			case R.id.btn_register_loginbt_al:
				Log.i(TAG, "onClickMonkey register_button");
				rqst.putExtra("view_action_type", 0);
				rqst.putExtra("view_action_result", R.id.view_registe_phone);
				updateView(R.id.p_view_login, rqst);
				break;
			case R.id.tv_forgetpassword_login_al:
				Log.i(TAG, "onClickMonkey forget_password_button");
				rqst.putExtra("view_action_type", 0);
				rqst.putExtra("view_action_result", R.id.view_forget_password_phone);
				updateView(R.id.p_view_login, rqst);
				break;
			case R.id.img_del_phnum:
				if(mEdtPhoneNum != null){
					mEdtPhoneNum.setText("");
				}
				break;
			case R.id.tv_savepwd://记住密码
				mSavePW = !mSavePW;
				changeSavePwImage();
				break;
			case R.id.btn_budiu_exp:
				Log.v(TAG,  "onClickMonkey budiu_exp_button");
				showPromptDialog();
				break;
			}
		}
	}
	

	/**
	 * The confirm button either asks for a new trial account, whose reply is handled as budiu_exp,
	 * or logs straight in when a trial pid is already stored. The dialog is closed in both cases.
	 */
	private void showPromptDialog() {
		mDialog.showDialogTCBB(true,
				AppContext.getInstance().getContext()
						.getString(R.string.try_title_care),
				AppContext.getInstance().getContext().
				getString(R.string.try_modol_content),
				AppContext.getInstance().getContext()
						.getString(R.string.enter_try_modol),
				AppContext.getInstance().getContext()
						.getString(R.string.cancel),
						new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String exp_pid = AppData.getInstance().getString("experience_user_pid");
						if(TextUtils.isEmpty(exp_pid)){
							mDialog.showPDnow("登录中...");
							NetAPI.requestUserBudiuExp(getIdentity());
						}else{
							login(exp_pid, "budiu");
						}
						mDialog.DisMissDialog();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.DisMissDialog();
					}
				});
	}

	/**
	 * The phone check runs before the password check, so a bad number and an empty password show
	 * only the phone-format message. A request is sent only when both checks pass.
	 */
	private void login(String phoneNum, String password) {
		mPhoneNum = phoneNum;
		mPassword = password;

		if (isMobileNo(phoneNum)) 
		{
			if( !TextUtils.isEmpty(password))
			{

				mDialog.showPDnow("登录中...");
				NetAPI.requestUserLogin(getIdentity(), phoneNum, password);
			}
			else 
			{
				mDialog.showPDautoClose("密码不能为空！");
			}
		} 
		else 
		{
			mDialog.showPDautoClose("手机号格式不正确！");
		}
	}

	/**
	 * Needs exactly 11 digits: "1", then one of 3, 4, 5, 7 or 8, then nine more. A number starting
	 * "12" fails on the second digit, and a 10-digit number fails on length. It must be given a
	 * non-null string, since Pattern.matcher throws on null.
	 */
	private boolean isMobileNo(String mobiles) {
		Pattern p = Pattern.compile("[1][34578]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	private void changeSavePwImage(){
		if(mSavePW){
			SkinTools.getSkinDrawable(save_pwd, "viewlogin_savepwdon", 1, true);
		}else{
			SkinTools.getSkinDrawable(save_pwd, "viewlogin_savepwdoff", 1, true);
		}
	}
	
		/**
		 * Counts calendar years only. A birthday three years back gives 3 whatever the month,
		 * while a birthday in the current or a later year gives 0. Text that does not parse as
		 * yyyy-MM-dd is logged and also gives 0.
		 */
		private int getAge(String string) {
				Date date = new Date();

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);

				int year = calendar.get(Calendar.YEAR);


				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date brithday = sdf.parse(string);
					calendar.setTime(brithday);

					if (calendar.get(Calendar.YEAR) < year) {
						return (year - calendar.get(Calendar.YEAR));
					} else {
						return 0;
					}
				} catch (Exception e) {
					Log.i(TAG, e);
				}

			return 0;
		}
}
