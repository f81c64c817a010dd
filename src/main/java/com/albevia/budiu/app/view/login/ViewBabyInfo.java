/*
 * Screen for entering a baby's name, sex, birthday, relation and avatar, then binding the baby to
 * the user's device and logging in again to refresh the account. Clicks go through MonkeyClick
 * into onClickMonkey. The submit button checks the form and calls NetAPI.requestBindBaby.
 * netHandle takes the "bind_budiu" reply and, on success, issues a login. The login reply is
 * parsed into UserInfo, avatars are fetched, navigation requests are sent and the form is reset.
 * Camera or gallery results come back through viewHandle, which opens the ChangeAvatar crop page.
 * The chosen values live in shared fields (year, month, day, mBirthday, mGender, mRelation) that
 * the pickers write and submit reads.
 */
package com.albevia.budiu.app.view.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.cropimage.ChangeAvatar;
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
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.YouUpUploadTask;
import com.albevia.budiu.framework.widget.CancelCallback;
import com.albevia.budiu.framework.widget.DatePickerDialog;
import com.albevia.budiu.framework.widget.DatePickerPopupWindow;
import com.albevia.budiu.framework.widget.ImageCropPopupWindow;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewBabyInfo extends LVCBase implements View.OnClickListener, CallBackClickHandler {

	/**
	 * Log tag used by every Log call in this view.
	 */
	public static final String TAG = ViewBabyInfo.class.getSimpleName();
	/**
	 * Shared dialog helper for the progress spinner, toasts and the two-choice select dialogs.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Source image for cropping. A camera launch sets it to a fresh file path before starting the
	 * camera; a gallery result sets it in viewHandle. showChangeAvatarPage passes it to
	 * ChangeAvatar.open as the input.
	 */
	private String mAvatarFileName = "";
	
	private DatePickerPopupWindow datepicker;
	/**
	 * Current birthday parts. month and day are 1-based (month 1..12); the date dialog is given
	 * month - 1 and day - 1 and adds 1 back on confirm.
	 */
	private int year, month, day;
	private String setDate;
	/**
	 * mBirthday is "year-month-day" with no zero padding and is sent as-is to requestBindBaby.
	 * mGender is "1" for boy and "2" for girl, empty until picked. mRelation comes from the
	 * relation editor result.
	 */
	private String mBirthday,mGender,mRelation;
	
	private ImageView
		mDelName,
		mSexGo,
		mBirthdayGo,
		mRelationGo,
		mBabyAvarar;
	
	private EditText mEdtBabyName;
	private TextView mTvRelation;
	private TextView mTvBabybirthday;
	private TextView mTvBabySex;
	
	private FrameLayout p_changeAvatarPage;
	private FrameLayout mMaskLayer;
	
	private ChangeAvatar mChangeAvatarView;
	
	/**
	 * Popup callback for the sex choice. It dismisses the popup and hides the mask layer, then
	 * stores the gender code together with the matching label.
	 */
	private ImageCropPopupWindow.PopupWindowCallback sexPageOnClick = new ImageCropPopupWindow.PopupWindowCallback() {

		@Override
		public void onClick(PopupWindow pWin, View v) {
			pWin.dismiss();
            mMaskLayer.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.btn_girl://女孩
				mTvBabySex.setText(R.string.girl);
				mGender = "2";
				break;
			case R.id.btn_boy://男孩
				mTvBabySex.setText(R.string.boy);
				mGender = "1";
				break;
			}
		}
	};
	
	/**
	 * Date popup callback. Only the OK button applies the choice: it reads the popup's date string
	 * and posts setCal to the UI handler to parse it into the fields.
	 */
	private DatePickerPopupWindow.DatePopupWindowCallback dpOnClick = new DatePickerPopupWindow.DatePopupWindowCallback() {

		@Override
		public void onClick(PopupWindow popWin, View v) {
			popWin.dismiss();
            mMaskLayer.setVisibility(View.GONE);
			switch (v.getId()) {
		     case R.id.re_ok:
		    	 setDate = "";
		    	 setDate = ((DatePickerPopupWindow) popWin).getDate();
		    	 UIHandler.getInstance().post(new Runnable() {
		    		 public void run() {
			    		 setCal(setDate);
		    		 }
		    	 });

		    	 break;
			 default:
				 break;
			}
		}

	};
	
	/**
	 * Runs when the top_out animation finishes. It hides the crop container, closes the
	 * ChangeAvatar view, detaches it and nulls it, so the next showChangeAvatarPage builds a new
	 * instance.
	 */
	Animation.AnimationListener changeAvatarPageAnimation = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			 if(p_changeAvatarPage != null) {
				 p_changeAvatarPage.setVisibility(INVISIBLE);
				 if(mChangeAvatarView != null) {
					 mChangeAvatarView.close();
					 if(mChangeAvatarView.getParent() != null)
					 {
						 ((ViewGroup)mChangeAvatarView.getParent()).removeView(mChangeAvatarView);
					 }
					 mChangeAvatarView = null;
				 }
			 }
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
	}; 

	
	/**
	 * Popup callback for the avatar source. Its two branches launch the camera (request code 102)
	 * or the gallery (request code 101), the same way fromCamera and fromGallery do.
	 */
	private ImageCropPopupWindow.PopupWindowCallback avatarPageOnClick = new ImageCropPopupWindow.PopupWindowCallback() {

		@Override
		public void onClick(PopupWindow pWin, View v) {
			pWin.dismiss();
            mMaskLayer.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.btn_camera:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if(AppContext.getInstance().getDirectoryManager().getDir(DirType.PICTURE) != null) {
						try {
							// The file is named by the current epoch milliseconds, so each capture
							// gets a new path in the picture directory.
							mAvatarFileName = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.PICTURE)+File.separator+String.valueOf((new Date()).getTime())+".jpg";
							File f = new File(mAvatarFileName);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri u = Uri.fromFile(f);
							intent.putExtra("orientation",
									    0);
							// EXTRA_OUTPUT makes the camera app write the full image to
							// mAvatarFileName. The "from_view" extra carries this view's identity
							// so the result can be routed back here.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					        intent.putExtra("from_view", getIdentity());
							//设置对应的ActivityCode
							AppContext.getInstance().getCurAct().startActivityForResult(intent, 102);
						} catch(ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Gallery pick for any image type, tagged with this view's identity.
			case R.id.btn_gallery:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra("from_view", getIdentity());
				//设置对应的ActivityCode
				AppContext.getInstance().getCurAct().startActivityForResult(intent, 101);
		        break;
			}

		}

	};
	
	/**
	 * Builds the vertical container with the app background; views are bound later in init.
	 */
	public ViewBabyInfo(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}
	
	/**
	 * Resets the stored date to today but leaves the label blank. Until the user picks a date,
	 * mBirthday still holds today's date, and submit sends that value. Calendar.MONTH is 0-based,
	 * hence the +1.
	 */
	private void initCal() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH)+1;
		day = c.get(Calendar.DAY_OF_MONTH);
		mBirthday = year+"-"+month+"-"+day;
		mTvBabybirthday.setText("");
	}
	
    /**
     * Parses a yyyy-MM-dd string into year, month and day and shows it in the label. If parsing
     * fails, the stack trace is printed and the fields and label keep their old values.
     */
    private void setCal(String str) {
    	SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd");
    	try {
    		Date   date   =   sdf.parse(str);
         	Calendar calendar = Calendar.getInstance();
    		calendar.setTime(date);
        	year = calendar.get(Calendar.YEAR);
    		month = calendar.get(Calendar.MONTH)+1;
    		day = calendar.get(Calendar.DAY_OF_MONTH);
    		mBirthday = year+"-"+month+"-"+day;
    		mTvBabybirthday.setText(mBirthday);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}

    }
	
	/**
	 * Builds the crop view once and shows it in the crop container with a bottom_in animation.
	 */
	private void showChangeAvatarPage() {
		if(mChangeAvatarView == null) {
		    mChangeAvatarView = new ChangeAvatar(AppContext.getInstance().getCurAct(), new CancelCallback() {

				@Override
				public void cancel() {
					// Both buttons start the hide animation, whose listener then tears down this
					// ChangeAvatar.
					hideChangeAvatarPage();
				}

				@Override
				public void ok() {
					hideChangeAvatarPage();
					// The crop output path is USER dir / MD5(phone) / MD5(phone + bound mac).jpg.
					// The upload here, the open call below and setAvatar all build the same path,
					// so a change to one must be made in all three.
					String pid = AppData.getInstance().getString("user_phone");
					String mac = AppData.getInstance().getString("cur_bind_baby_mac");
			    	String img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
			    			+ File.separator + MD5Utils.getMD5(pid)+ File.separator;
					// Uploads the cropped local file to the remote path "/" + MD5(phone + mac) +
					// ".jpg". setAvatar then shows the local file without waiting for the upload.
					YouUpUploadTask yp_yun = new YouUpUploadTask(img_path + MD5Utils.getMD5(pid + mac) + ".jpg"
							, File.separator + MD5Utils.getMD5(pid + mac) + ".jpg", null);
					yp_yun.execute();
					setAvatar();
				}
		    	
		    });
		    mChangeAvatarView.init(R.layout.change_avatar);
		}
		
		// Without the container nothing is shown, although the ChangeAvatar instance is still kept
		// for reuse.
		if(p_changeAvatarPage != null) {
			// Clears any earlier content so the crop view is the only child.
			p_changeAvatarPage.removeAllViews();
			p_changeAvatarPage.addView(mChangeAvatarView);
			
			String pid = AppData.getInstance().getString("user_phone");
			String mac = AppData.getInstance().getString("cur_bind_baby_mac");
			String out_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
					+ File.separator + MD5Utils.getMD5(pid)+ File.separator;
			// Crops from mAvatarFileName into the per-baby avatar path built the same way as in
			// ok() above.
			mChangeAvatarView.open(mAvatarFileName, out_path + MD5Utils.getMD5(pid + mac) + ".jpg");
			
			Animation ins = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			p_changeAvatarPage.startAnimation(ins);
			p_changeAvatarPage.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Starts the top_out animation only. The real hiding and cleanup happen in
	 * changeAvatarPageAnimation when the animation ends.
	 */
	public void hideChangeAvatarPage() {
		if(p_changeAvatarPage != null) {
			Animation ous = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
			ous.setAnimationListener(changeAvatarPageAnimation);
			p_changeAvatarPage.startAnimation(ous);
		}
	}
	
	/**
	 * Launches the camera with request code 102. It does nothing unless external storage is
	 * mounted and the picture directory exists, and a missing camera app is only logged.
	 */
	private void fromCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if(AppContext.getInstance().getDirectoryManager().getDir(DirType.PICTURE) != null) {
				try {
					mAvatarFileName = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.PICTURE)+File.separator+String.valueOf((new Date()).getTime())+".jpg";
					File f = new File(mAvatarFileName);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation",
							    0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			        intent.putExtra("from_view", getIdentity());
					//设置对应的ActivityCode
					AppContext.getInstance().getCurAct().startActivityForResult(intent, 102);
				} catch(ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Launches the image picker with request code 101. Codes 101 and 102 reappear as the nested
	 * action type in viewHandle.
	 */
	private void fromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("from_view", getIdentity());
		//设置对应ActivityCode
		AppContext.getInstance().getCurAct().startActivityForResult(intent, 101);
	}

	/**
	 * Shows the cropped avatar for the bound baby, or falls back to the default drawable if the
	 * file is missing or cannot be decoded. The bitmap is rounded with radius width/2 into a
	 * width-by-width square; for example, a 200 px wide image gets radius 100 and a 200x200
	 * output, which makes it a circle.
	 */
	private void setAvatar() {
		String pid = AppData.getInstance().getString("user_phone");
		String mac = AppData.getInstance().getString("cur_bind_baby_mac");
    	String img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
    			    + File.separator + MD5Utils.getMD5(pid)+ File.separator
    			    + MD5Utils.getMD5(pid + mac) + ".jpg";
		Bitmap avatar = BitmapFactory.decodeFile(img_path);
		if(avatar != null && !avatar.isRecycled()) {
			Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getWidth());
			mBabyAvarar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
		} else {
			avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.viewregisteuser_avatar, -1, -1);
			Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getWidth());
			mBabyAvarar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
		}

	}
	
	/**
	 * Binds the views, routes every clickable row and icon to this listener, clears the form and
	 * installs the hidden mask.
	 */
	@Override
	public void init() {
		super.init();

		mDelName = (ImageView) findViewById(R.id.img_delname);
		mSexGo = (ImageView) findViewById(R.id.img_babysex_go_abi);
		mBirthdayGo = (ImageView) findViewById(R.id.img_babybirthday_go_abi);
		mRelationGo = (ImageView) findViewById(R.id.img_babyrelation_go_abi);
		mBabyAvarar = (ImageView)findViewById(R.id.img_baby_icon_abi);
		Bar.showTitleView(this, R.string.set_babyinfo);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.img_baby_icon_abi).setOnClickListener(this);
		mDelName.setOnClickListener(this);
		findViewById(R.id.rl_babysex_ly_abi).setOnClickListener(this);
		mSexGo.setOnClickListener(this);
		findViewById(R.id.rl_babybirthday_ly_abi).setOnClickListener(this);
		mBirthdayGo.setOnClickListener(this);
		findViewById(R.id.rl_babyrelation_ly_abi).setOnClickListener(this);
		mRelationGo.setOnClickListener(this);
		findViewById(R.id.btn_start_button_al).setOnClickListener(this);
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		
		mEdtBabyName = (EditText)findViewById(R.id.edt_babyname_edit_abi);
		EditUtil.fixEditTextBug(mEdtBabyName);
		mEdtBabyName.setText("");
		EditUtil.showInputLenthMethop(mEdtBabyName, mDialog, 13);
		mTvBabySex = (TextView)findViewById(R.id.tv_babysex_value_abi);
		mTvBabySex.setText("");
		mTvRelation = (TextView)findViewById(R.id.tv_babyrelation_value_abi);
		mTvBabybirthday = (TextView)findViewById(R.id.tv_babybirthday_value_abi);
		// Gender and relation start empty, so the submit check fails until both are chosen.
		mGender = "";
		mRelation = "";
		mTvRelation.setText("");
		
		p_changeAvatarPage = (FrameLayout) findViewById(R.id.fr_change_avatar_page);
		mMaskLayer = (FrameLayout)findViewById(R.id.fr_mask_layer);
		// the mask layer swallows all touches while it is shown
		mMaskLayer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		mMaskLayer.setVisibility(GONE);
		// Must run after mTvBabybirthday is bound, because initCal clears its text.
		initCal();
		
	}
	/**
	 * Applies the skin drawables each time the view is entered.
	 */
	@Override
	public void onCome() {
		changeSkin();
	}

	/**
	 * Hides the keyboard and releases the skin drawables and avatar image when leaving.
	 */
	@Override
	public void onLeave() {
		EditUtil.hideInputMethod(getContext(), mEdtBabyName);
		delSkin();
	}

	/**
	 * Only view_action_type 2 is handled. The nested bundle type picks the case: 101 is a gallery
	 * path, 102 is a camera result whose path was already stored when the camera was launched, and
	 * 103 is the relation text from the relation editor.
	 */
	@Override
	public void viewHandle(final Request data) {
		if(data != null) {
			int action_type = data.getIntExtra("view_action_type", -1);
			switch(action_type) {
			case 2://change avatar
            	Log.i(TAG, "viewHandle VIEW_ACTION_MSG_CHANGE_AVATAR");
        		Bundle avatar_data = data.getBundleExtra("view_action_result");
        		if(avatar_data != null) {
    	    		int action_type1 = avatar_data.getInt("view_action_type", -1);
    	    		if(action_type1 == 101) {//from gallery
    	    			// The gallery result replaces the crop source path before the crop page
    	    			// opens.
    	    			mAvatarFileName = avatar_data.getString("view_action_result");
    	    			UIHandler.getInstance().post(new Runnable() {

    						@Override
    						public void run() {
    							showChangeAvatarPage();
    						}
    	    				
        	    		});
    	    		} else if(action_type1 == 102) {//from camera
    	    			UIHandler.getInstance().post(new Runnable() {

    						@Override
    						public void run() {
    							showChangeAvatarPage();
    						}
    	    				
        	    		});
    	    		} else if(action_type1 == 103) {
            			// Stores the relation first, then posts the label update to the UI
            			// handler.
            			mRelation = avatar_data.getString("view_action_result");
                		UIHandler.getInstance().post(new Runnable() {
        					@Override
        					public void run() {
        						mTvRelation.setText(mRelation);
        					}
        				});
    				}
    	    	}
				break;
			}
		}
	}

	/**
	 * Accepts only replies tagged with this view's identity for the "bind_budiu" or "login" APIs.
	 * Parsing runs on the ThreadHandler worker, and every UI change is posted back through
	 * UIHandler.
	 */
	@Override
	public void netHandle(final Request data) {
		if(data != null && data.getIntExtra("what_from", -1) == getIdentity()
				&& ("bind_budiu".equals(data.getStringExtra("net_response_api")) || "login".equals(data.getStringExtra("net_response_api")))) {
			ThreadHandler.getInstance().send(new Runnable() {

				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
				    // The reply text is cast to JsonObject, so it must be a JSON object.
				    JsonObject obj = (JsonObject)parser.parse(result);

					switch(data.getIntExtra("net_response_type", -1)) {
					case 0://success
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						if(obj != null) {
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									mDialog.DisMissPDnow();
								}
							});
							if("bind_budiu".equals(data.getStringExtra("net_response_api"))) {
								// A "data" value of "1" means the bind succeeded. Any other value
								// shows the bind-failure message.
								String ret = obj.get("data").getAsString();
						    	if("1".equals(ret)) {
						    		UIHandler.getInstance().post(new Runnable() {
			
										@Override
										public void run() {
											// Makes the newly bound mac the current baby, then
											// logs in again with the stored phone and password
											// under this view's identity so the login reply also
											// lands here.
											String bind_mac = AppData.getInstance().getString("cur_bind_baby_mac");
											Log.v(TAG, "cur bind mac == "+bind_mac);
											AppData.getInstance().putString("cur_baby_mac", bind_mac);
									    	String phone = AppData.getInstance().getString("user_phone");
											String password = AppData.getInstance().getString("user_password");
											//进行登录操作
											NetAPI.requestUserLogin(getIdentity(),phone,password);
										}
						    		});
						    	} else {
						    		UIHandler.getInstance().post(new Runnable() {
			
										@Override
										public void run() {
											mDialog.showPDautoClose(AppContext.getInstance().getContext().getString(R.string.bind_fail));
										}
						    		});
						    	}
							} else if("login".equals(data.getStringExtra("net_response_api"))) {
				    			//获取用户信息
						    	Gson gson = new Gson();
						    	// Parses "data" into UserInfo and publishes it under
						    	// "obj_cur_user_info", the same key submit reads.
						    	final UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
						    	if(info != null) {
					    			//刷新用户数据
						    		Constants.putObject("obj_cur_user_info", info);
						    		if(info.babylist != null && info.babylist.length > 0) {
						    			final String pid = AppData.getInstance().getString("user_phone");
						    			String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
						    			// With no stored current mac, the first baby's mac is used
						    			// to match against. The loop fills each baby's age and
						    			// re-stores the mac when it matches.
						    			if(cur_baby_mac == null) {
											cur_baby_mac = info.babylist[0].mac;
						    			}
										for(int i = 0; i < info.babylist.length; i++) {
								    		if(info.babylist[i] != null) {
								    			// The age is a whole number of years from getAge,
								    			// stored as text.
								    			info.babylist[i].baby_age = getAge(info.babylist[i].baby_birthday) + "";
								    			if(!TextUtils.isEmpty(info.babylist[i].mac) && info.babylist[i].mac.equals(cur_baby_mac)) {
							    					AppData.getInstance().putString("cur_baby_mac", info.babylist[i].mac);
								    			}
								    		}
										}
										UIHandler.getInstance().post(new Runnable() {
											
											@Override
											public void run() {
												// Downloads the user icon to MD5(phone).jpg and each
												// baby icon to MD5(phone + mac).jpg in the user
												// folder, the naming setAvatar reads from. Empty
												// icons and the literal "null" are skipped.
												if(AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) != null) {
													String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid);
										        	FileUtil.mkdirs(path);
										        	//预加载数据
										        	String yp_http = ServerUrl.of("http://images.example");
										        	if(!TextUtils.isEmpty(info.hicon) && !"null".equals(info.hicon)) {
											        	NetAPI.requestDownloadUserImg(getIdentity(), yp_http + info.hicon, path + File.separator + MD5Utils.getMD5(pid) + ".jpg");
										        	}
										        	for(int i = 0; i < info.babylist.length; i++) {
											    		if(info.babylist[i] != null && !TextUtils.isEmpty(info.babylist[i].baby_icon)
											    				&& !TextUtils.isEmpty(info.babylist[i].mac) 
											    				&& !"null".equals(info.babylist[i].baby_icon)) {
											    			NetAPI.requestDownloadBabyImg(getIdentity(), yp_http + info.babylist[i].baby_icon, path + File.separator + MD5Utils.getMD5(pid + info.babylist[i].mac) + ".jpg");
											    		}
										        	}
									        	}
											}
										});
										
						    		}
						    		// Navigation. Under LoginActivity, one request of type 0
						    		// targeting view_safe goes to p_view_login. Otherwise, types 4
						    		// and 6 go to activity_main in that order, then type 5 goes to
						    		// view_safe.
						    		Request rqt = new Request();
					        		if(AppContext.getInstance().getCurAct() instanceof LoginActivity) {
					        			rqt.putExtra("view_action_type", 0);
					        			rqt.putExtra("view_action_result", R.id.view_safe);
					        			updateView(R.id.p_view_login, rqt);
					        		} else {
					        			Request back = new Request();
					        			back.putExtra("view_action_type", 4);
									    updateView(R.id.activity_main, back);
					        			rqt.putExtra("view_action_type", 6);
					        			rqt.putExtra("view_action_result", R.id.view_safe);
					        			
					        			updateView(R.id.activity_main, rqt);
					        			
					        			Request update = new Request();
					        			update.putExtra("view_action_type", 5);
					        			updateView(R.id.view_safe, update);
					        		}
						    	} else {
						    		Log.i(TAG, "UserInfo is null!");
						    		UIHandler.getInstance().post(new Runnable() {
										
										@Override
										public void run() {
											mDialog.showToast("Invalid response data");
										}
									});
						    		// Leaving here skips the delayed form reset below.
						    		break;
						    	}
							} 
						    // Half a second later, resets the avatar to the default, the date to
						    // today, and clears the labels and the name field.
						    UIHandler.getInstance().post(new Runnable() {
								
								@Override
								public void run() {
									final Bitmap avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.viewregisteuser_avatar, -1, -1);
									Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getWidth());
									mBabyAvarar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
									initCal();
									mTvBabybirthday.setText("");
									mTvBabySex.setText("");
									mTvRelation.setText("");
									if(mEdtBabyName != null)
									{
										mEdtBabyName.setText("");
									}
								}
							}, 500);

						} else {
							Log.i(TAG, "Invalid response data!");
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									mDialog.DisMissPDnow();
									mDialog.showPDautoClose("Invalid response data");
								}
							});
						}
						break;
					// On failure, shows the server's "data" text if it is not empty, after closing
					// the progress dialog.
					case 1://failed
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						if(obj != null) {
							final String str = obj.get("data").getAsString();
							UIHandler.getInstance().post(new Runnable() {
	
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									if(!TextUtils.isEmpty(str)) {
										mDialog.showPDautoClose(str);
									}
								}
							});
						} else {
							Log.i(TAG, "Invalid response data!");
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									mDialog.DisMissPDnow();
									mDialog.showPDautoClose("Invalid response data");
								}
							});
						}
						break;
					}
				}
				
			});

		}
	}

	/**
	 * A skin change reapplies the same drawables as onCome.
	 */
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	/**
	 * Sets the default rounded avatar and loads the skin drawables for the icons and the bar's
	 * left view with the load flag true.
	 */
	public void changeSkin() {
		findViewById(R.id.btn_start_button_al).setBackgroundResource(R.drawable.btn_bg_color_selector);
		final Bitmap avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.viewregisteuser_avatar, -1, -1);
		Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getWidth());
		if(mBabyAvarar != null) {
			mBabyAvarar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
		}
		SkinTools.getSkinDrawable(mDelName, "common_del", 1, true);
		SkinTools.getSkinDrawable(mSexGo, "common_goto", 1, true);
		SkinTools.getSkinDrawable(mBirthdayGo, "common_goto", 1, true);
		SkinTools.getSkinDrawable(mRelationGo, "common_goto", 1, true);
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_left), "common_top_left", 1, true);
	}
	
	/**
	 * Mirror of changeSkin: clears the avatar and calls getSkinDrawable with the flag false for
	 * the same views.
	 */
	public void delSkin() {
		if(mBabyAvarar != null) {
			mBabyAvarar.setImageDrawable(null);
		}
		SkinTools.getSkinDrawable(mDelName, "common_del", 1, false);
		SkinTools.getSkinDrawable(mSexGo, "common_goto", 1, false);
		SkinTools.getSkinDrawable(mBirthdayGo, "common_goto", 1, false);
		SkinTools.getSkinDrawable(mRelationGo, "common_goto", 1, false);
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_left), "common_top_left", 1, false);
	}

	/**
	 * Hands every click to MonkeyClick with this as the CallBackClickHandler, whose method is
	 * onClickMonkey below, and always hides the keyboard.
	 */
	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
		EditUtil.hideInputMethod(getContext(), mEdtBabyName);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if(view != null) {
			Request rqt = new Request();
			switch(view.getId()) {
			case R.id.screen:
				EditUtil.hideInputMethod(getContext(), mEdtBabyName);
				break;
			// Back: resets the form on the UI handler, then sends view_action_type 3 to the
			// container of the current activity.
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey back_button");
				UIHandler.getInstance().post(new Runnable() {

					@Override
					public void run() {
						Bitmap avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.viewregisteuser_avatar, -1, -1);
						Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getWidth());
						if(mBabyAvarar != null) {
							mBabyAvarar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
						}
						initCal();
						mTvBabySex.setText("");
						mTvRelation.setText("");
						mEdtBabyName.setText("");
					}
				});
				
				rqt.putExtra("view_action_type", 3);
				if(AppContext.getInstance().getCurAct() instanceof LoginActivity) {
					updateView(R.id.p_view_login, rqt);
				} else {
					updateView(R.id.activity_main, rqt);
				}
				break;
			// Offers camera or gallery. Each choice closes the dialog before launching its intent;
			// cancel only closes the dialog.
			case R.id.img_baby_icon_abi:
				mDialog.showSelectDialog(true,
						AppContext.getInstance().getContext().getString(R.string.please_select), 
						AppContext.getInstance().getContext().getString(R.string.camera),
						AppContext.getInstance().getContext().getString(R.string.gallery),
						new OnClickListener(){

							@Override
							public void onClick(View v) {
								mDialog.DisMissPopDialog();
								fromCamera();
							}
								
						}, 
						new OnClickListener(){

							@Override
							public void onClick(View v) {
								mDialog.DisMissPopDialog();
								fromGallery();
							}
								
						},
						new OnClickListener(){

							@Override
							public void onClick(View v) {
								mDialog.DisMissPopDialog();
							}
								
						});
				break;
			case R.id.img_delname:
				if(mEdtBabyName != null) {
					mEdtBabyName.setText("");
				}
				break;
			// Sex picker: girl stores "2" and boy stores "1", alongside the matching label text.
			case R.id.rl_babysex_ly_abi:
			case R.id.img_babysex_go_abi:
				mDialog.showSelectDialog(true,
				AppContext.getInstance().getContext().getString(R.string.please_select), 
				AppContext.getInstance().getContext().getString(R.string.sex_girl),
				AppContext.getInstance().getContext().getString(R.string.sex_boy),
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						mDialog.DisMissPopDialog();
						
						mTvBabySex.setText(R.string.girl);
						mGender = "2";
					}
						
				}, 
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						mDialog.DisMissPopDialog();
						
						mTvBabySex.setText(R.string.boy);
						mGender = "1";
					}
						
				},
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						mDialog.DisMissPopDialog();
					}
						
				});
                break;
			case R.id.rl_babybirthday_ly_abi:
			case R.id.img_babybirthday_go_abi:
				// The dialog is given month - 1 and day - 1, and the confirm handler adds 1 back.
				// Example: stored month 3 and day 7 become setMonth(2) and setDay(6); if those are
				// kept, getMonth() = 2 and getDay() = 6 give back 3 and 7. Confirming updates
				// year, month, day, mBirthday and the label together.
				final DatePickerDialog alertdialog = new DatePickerDialog(AppContext.getInstance().getCurAct());
				alertdialog.show();
				alertdialog.setYear(year);
				alertdialog.setMonth(month - 1);
				alertdialog.setDay(day - 1);
				alertdialog.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int cur_month = alertdialog.getMonth() + 1;
						int cur_day = alertdialog.getDay() + 1;
						year = alertdialog.getYear();
						month = cur_month;
						day = cur_day;
						mBirthday = alertdialog.getYear() + "-" + cur_month + "-"+ cur_day;
						mTvBabybirthday.setText(mBirthday);
						alertdialog.dismiss();
					}

				});
				break;
			// First sends the relation editor a bundle with type 103 and the current label text,
			// then asks the container to show that editor. Its answer returns through viewHandle
			// as type 103.
			case R.id.rl_babyrelation_ly_abi:
			case R.id.img_babyrelation_go_abi:
				Request rqt1 = new Request();
				Bundle relation_data = new Bundle();
				relation_data.putInt("view_action_type", 103);
				relation_data.putString("this_baby_relation", mTvRelation.getText().toString());
				rqt1.putExtra("view_action_type", 2);
				rqt1.putExtra("view_action_result", relation_data);
				updateView(R.id.view_babyrelation_edit, rqt1);

				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_babyrelation_edit);
				if(AppContext.getInstance().getCurAct() instanceof LoginActivity) {
					updateView(R.id.p_view_login, rqt);
				} else {
					updateView(R.id.activity_main, rqt);
				}
				break;
			// Submit requires a stored user, a non-empty bound mac, a name that is not blank after
			// trimming, a relation, and a sex label exactly equal to one of the two literals. When
			// these hold, it shows the progress dialog, logs the "addbaby" analytics event and
			// sends the bind request; otherwise it shows a failure toast.
			case R.id.btn_start_button_al:
				String name = mEdtBabyName.getText().toString().trim();
				String gender_txt = mTvBabySex.getText().toString();
        		UserInfo user = (UserInfo)Constants.getObject("obj_cur_user_info");
		    	String serno = AppData.getInstance().getString("cur_bind_baby_mac");
		    	if(user != null && !TextUtils.isEmpty(serno)
		    			&& !TextUtils.isEmpty(name)
		    			&& !TextUtils.isEmpty(mRelation)
		    			&& ("男孩".equals(gender_txt) || "女孩".equals(gender_txt))) {
		    		mDialog.showPDnow("正在获取数据请稍候...");
				    if(AppContext.getInstance().getCurAct()!=null) {
				    	MobclickAgent.onEvent(AppContext.getInstance().getCurAct(), "addbaby");
				    }
		    		NetAPI.requestBindBaby(getIdentity(), user.uid, serno, name, mGender, mBirthday, mRelation);
		    	} else {
		    		mDialog.showToast(R.string.message_fail);
		    	}
				
				break;
			}
		}

	}
	
    /**
   	 * 获取年龄,简单算法
   	 */
   	private int getAge(String birth_date) {
   		// Counts whole years only, from the birth year to the current year. The result is 0 when
   		// the birth year is not earlier than the current year or the string fails to parse. A
   		// birthday three calendar years back gives 3 even if this year's birthday has not yet
   		// passed.
   		Date date = new Date();
   		Calendar calendar = Calendar.getInstance();
   		calendar.setTime(date);
   		int yearNow = calendar.get(Calendar.YEAR);
   		try {
   			SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd");
   			Date brithday = sdf.parse(birth_date);
   			calendar.setTime(brithday);
   			if(calendar.get(Calendar.YEAR) < yearNow) {
   				return (yearNow - calendar.get(Calendar.YEAR));
   			}
   		} catch(Exception ex) {
   			Log.i(TAG, ex);
   		}
   		return 0;
   	}

}
