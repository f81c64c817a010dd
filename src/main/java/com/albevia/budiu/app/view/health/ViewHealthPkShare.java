/*
 * Shows a share card with a baby's avatar, name, steps, calories, distance, tip text and day count
 * for a chosen date, and sends a snapshot of that card to one of four share channels. viewHandle
 * receives the figures as a Bundle (action type 2), binds the child views and fills them on the UI
 * handler; only after that are the avatar view and the bottom share bar known. A tap on a share
 * target goes through MonkeyClick to onClickMonkey, which requests share points and posts a task
 * that calls clip() and hands the image to the share object of MainActivity. netHandle picks out
 * this view's points reply and opens JifenActivity with the new total. onCome applies skin
 * drawables through changeSkin and onLeave releases them through delSkin, and the two use the same
 * drawable keys.
 */
package com.albevia.budiu.app.view.health;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.JifenActivity;
import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.bluetooth.utils.ImageUtils;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.widget.CircularImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ViewHealthPkShare extends LVCBase implements View.OnClickListener,CallBackClickHandler {

	public final static String TAG = ViewHealthPkShare.class.getSimpleName();
	/**页面UI组件*/
	private ImageView img_share_hint ;
	private ImageView img_share_del ;

	private CircularImageView re_share_avatar ;
	private TextView tv_share_name ;
	private TextView tv_steps_value ;
	private TextView tv_caloris_value ;
	private TextView tv_km_value ;
	private TextView tv_share_days ;
	private LinearLayout ly_share ;
	
	private ImageView mWeixin ;
	private ImageView mWB ;
	private ImageView mQQ ;
	private ImageView mWXFriends ;
	
	private TextView tv_share_hint ;
	
	private String baby_name ;
	private int baby_age ;
	private String baby_sex ;
	
	private String key_date ;
	private String select_date ;
	private String select_pace ;
	private String select_cal ;
	private String select_km ;
	private String select_tips ;
	private String bind_days ;
	private DialogUtils mDialog = DialogUtils.getInstance();
	private HashMap<String, Object> map = new HashMap<String, Object>() ;
	/**
	 * The view starts vertical on the app background colour; child views are looked up later, in
	 * init and in viewHandle.
	 */
	public ViewHealthPkShare(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_bg);
	}

	/***
	 * 分享截屏
	 */
	public Bitmap clip() {
	    // The share bar and close icon are hidden during the capture so the snapshot shows only
	    // the card, not the controls.
	    if(ly_share != null){
	    	ly_share.setVisibility(View.INVISIBLE);
	    }
	    if(img_share_del != null){
	    	img_share_del.setVisibility(View.INVISIBLE);
	    }
		// The bitmap takes the view's current size, so the view must be laid out: a width or
		// height of zero makes createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmap);  
        draw(canvas);      	
        bitmap = Bitmap.createBitmap(bitmap,0,0,getWidth(), getHeight());
        // Visibility is restored right after draw() has rendered into the canvas, so the on-screen
        // view ends up as it was before the call.
        ly_share.setVisibility(View.VISIBLE);
        img_share_del.setVisibility(View.VISIBLE);      
		return bitmap;
	}

	/***
	 * 显示头像
	 */
	private void showUserAvatar(){
    	//获取当前 用户信息
    	UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
    	//获取电话号码
    	String pid = AppData.getInstance().getString("user_phone") ;
    	// The current device MAC picks the baby from the user's list; both it and the phone number
    	// are also part of the avatar file path.
    	String mac = AppData.getInstance().getString("cur_baby_mac");
    	//循环设备列表   获取宝贝信息
    	if (userinfo != null) {
	    	// Every entry is checked, so if two entries share the MAC the last one wins; with no
	    	// match the baby fields keep their earlier values. baby_age must be a decimal integer
	    	// string for parseInt.
	    	for (int i = 0; i < userinfo.babylist.length; i++) {
	    		if(mac.equals(userinfo.babylist[i].mac)){
	    			baby_name = userinfo.babylist[i].baby_nickname;
	    			baby_age = Integer.parseInt(userinfo.babylist[i].baby_age);
	    			baby_sex = userinfo.babylist[i].baby_gender;
	    		}
			}
    	}
		if(userinfo != null && re_share_avatar != null){
		    // A saved avatar is looked for at <USER dir>/md5(phone)/md5(phone+mac).jpg; for phone
		    // "p" and MAC "m" the file name is MD5("pm") + ".jpg".
		    String dir = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)+ java.io.File.separator +MD5Utils.getMD5(pid); 
	    	String filename = MD5Utils.getMD5(pid+mac)+ ".jpg" ;
	    	String path = dir + File.separator + filename;
	    	Bitmap bitmap = BitmapFactory.decodeFile(path);  
	    	// The saved picture wins; otherwise a default is chosen from gender code and age, e.g.
	    	// age 6 with sex "2" gives girl_over_6 and age 5 with sex "1" gives boy_6. Any other
	    	// gender code leaves the avatar as it was.
	    	if(bitmap != null && !bitmap.isRecycled()){
	    		re_share_avatar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
	    	}else if(baby_sex != null){
	    		//若没有保存本地的图片    则显示默认的背景
	    		if(baby_age >= 6 && baby_sex.equals("1")){
	    			re_share_avatar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), R.drawable.boy_over_6));
	    		}else if(baby_age >= 6 && baby_sex.equals("2")){
	    			re_share_avatar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), R.drawable.girl_over_6));
	    		}else if(baby_age < 6 && baby_sex.equals("1")) {
	    			re_share_avatar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), R.drawable.boy_6));
	    		}else if(baby_age < 6 && baby_sex.equals("2")){
	    			re_share_avatar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), R.drawable.girl_6));
	    		}
	    	}
		}		
	}
	
	@Override	
	public void init() {
		super.init();
		// The four share images are looked up only so skins can be set on them; clicks are taken
		// by their re_share containers.
		mWXFriends = (ImageView) findViewById(R.id.img_share1);
		mWeixin = (ImageView) findViewById(R.id.img_share2);
		mWB = (ImageView) findViewById(R.id.img_share3);
		mQQ = (ImageView) findViewById(R.id.img_share4);
		img_share_del = (ImageView)findViewById(R.id.img_share_del);
		img_share_hint = (ImageView)findViewById(R.id.img_share_hint);
		findViewById(R.id.re_share1).setOnClickListener(this);
		findViewById(R.id.re_share2).setOnClickListener(this);
		findViewById(R.id.re_share3).setOnClickListener(this);
		findViewById(R.id.re_share4).setOnClickListener(this);
		findViewById(R.id.re_share_del).setOnClickListener(this);
	}

	@Override
	public void onCome() {
		// The avatar is reloaded on each arrival, since the saved picture or the selected baby may
		// have changed.
		showUserAvatar();
		changeSkin() ;
	}

	@Override
	public void onLeave() {
		delSkin() ;
	}

	@Override
	public void viewHandle(Request data) {
		if(data !=null){
			// Only action type 2 is handled; any other type, or a missing type (-1), is ignored.
			switch (data.getIntExtra("view_action_type", -1)) {
				case 2:			
					// The Bundle must be present; a missing key only leaves that field null.
					Bundle bind = data.getBundleExtra("view_action_result");
					select_date = bind.getString("select_date");
					select_pace = bind.getString("select_pace");
					select_cal = bind.getString("select_cal");
					select_km = bind.getString("select_km");
					select_tips = bind.getString("select_tips");
					bind_days = bind.getString("bind_days");
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							// With no select_date nothing is bound, so the card views stay unset
							// or keep the values of the last request.
							if (select_date != null) {
								// These views are first looked up here rather than in init, which
								// is why showUserAvatar and delSkin check re_share_avatar for
								// null.
								re_share_avatar = (CircularImageView) findViewById(R.id.img_share_avatar);
								SkinTools.getSkinDrawable(img_share_del, "viewhealthpkshare_del", 1, true);
								tv_share_name = (TextView) findViewById(R.id.tv_share_name);
								tv_steps_value = (TextView) findViewById(R.id.tv_steps_value);
								tv_caloris_value = (TextView) findViewById(R.id.tv_caloris_value);
								tv_km_value = (TextView) findViewById(R.id.tv_km_value);
								SkinTools.getSkinDrawable(img_share_hint, "viewhealthpkshare_status", 1, true);
								tv_share_hint = (TextView)findViewById(R.id.tv_share_hint);
								tv_share_days = (TextView)findViewById(R.id.tv_share_days);
								
								ly_share = (LinearLayout)findViewById(R.id.ly_share_bottom);
								
								showUserAvatar();
								String bbname = baby_name;
								String db = key_date;
								// The name line is built as "<baby_name>@<select_date>", using the
								// name just set by showUserAvatar.
								tv_share_name.setText(baby_name + "@" + select_date);
								tv_steps_value.setText(select_pace);
								tv_caloris_value.setText(select_cal);
								tv_km_value.setText(select_km);
								tv_share_hint.setText(select_tips);
								tv_share_days.setText(bind_days);
							}
						}
					});
					break;
			}			
		}
	}

	@Override
	public void netHandle(Request data) {
		// Only a reply addressed to this view (what_from equal to getIdentity(), the id sent with
		// requestIntegralEvent), for the set_user_jifen API and with response type 0 is handled;
		// all others return at once.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity()
				|| !"set_user_jifen".equals(data.getStringExtra("net_response_api"))
				|| data.getIntExtra("net_response_type", -1) != 0) {
			return;
		}
		// data: {jifen: the account's points after the event, add: the points it gave}.
		JsonObject result = new JsonParser().parse(data.getStringExtra("net_response_result")).getAsJsonObject();
		// The new total is read as a string from data.jifen and passed unchanged to JifenActivity
		// under JIFEN_SUM.
		final String jifen_sum = result.getAsJsonObject("data").get("jifen").getAsString();
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getContext(), JifenActivity.class);
				intent.putExtra(Constants.EVENT_TYPE, Constants.EVENT_SHARE);
				intent.putExtra(Constants.JIFEN_SUM, jifen_sum);
				AppContext.getInstance().getCurAct().startActivity(intent);
			}
		});
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin(){
		// Passing true applies each skin drawable; delSkin makes the same calls with false, so a
		// key added here needs its pair there.
		SkinTools.getSkinDrawable(img_share_del, "viewhealthpkshare_del", 1, true);
		SkinTools.getSkinDrawable(img_share_hint, "viewhealthpkshare_status", 1, true);
		SkinTools.getSkinDrawable(mWXFriends, "common_share_wxfriends", 1, true);
		SkinTools.getSkinDrawable(mWeixin, "common_share_weixin", 1, true);
		SkinTools.getSkinDrawable(mWB, "common_share_sinawb", 1, true);
		SkinTools.getSkinDrawable(mQQ, "common_share_qqzone", 1, true);
	}
	
	public void delSkin(){
		if(re_share_avatar != null){
			// The avatar drawable is cleared on leave along with the skin drawables;
			// showUserAvatar sets it again on the next arrival.
			re_share_avatar.setImageDrawable(null);
		}
		SkinTools.getSkinDrawable(img_share_del, "viewhealthpkshare_del", 1, false);
		SkinTools.getSkinDrawable(img_share_hint, "viewhealthpkshare_status", 1, false);
		SkinTools.getSkinDrawable(mWXFriends, "common_share_wxfriends", 1, false);
		SkinTools.getSkinDrawable(mWeixin, "common_share_weixin", 1, false);
		SkinTools.getSkinDrawable(mWB, "common_share_sinawb", 1, false);
		SkinTools.getSkinDrawable(mQQ, "common_share_qqzone", 1, false);
	}

	@Override
	public void onClick(View v) {
		// Clicks are not handled here; MonkeyClick gets this view as the CallBackClickHandler, and
		// onClickMonkey does the work with clickid 0.
		MonkeyClick.getInstance().onClick(0,null, null, null,v,-1,this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, final View v, int position) {
		if (v != null) {
			UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
			// Points are asked for on any share target but not on the close button, and before the
			// share task runs.
			if (v.getId() != R.id.re_share_del && userinfo != null) {
				// A share earns the Share points (set_user_jifen); netHandle shows them.
				NetAPI.requestIntegralEvent(getIdentity(), userinfo.uid, Constants.EVENT_SHARE);
			}
			switch (v.getId()) {
				// re_share1 and re_share2 both use sendImageToWeiXin with the same thumbnail,
				// passing 1 and 0 as the first argument.
				case R.id.re_share1:
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
						
							// The thumbnail is the launcher icon decoded at 99 by 99.
							Bitmap thumbBmp = ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);
							// The capture runs inside the posted task, so it shows the card as
							// laid out when the task runs.
							Bitmap bitmap = clip();
							ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 

							((MainActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToWeiXin(1,thumbBmp,bitmap);
							
						}
					});
					break;
				case R.id.re_share2:
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
						
							Bitmap thumbBmp = ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);
							Bitmap bitmap = clip();
							ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
							
							((MainActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToWeiXin(0,thumbBmp,bitmap);
						}
					});
					
					break;
				case R.id.re_share3:					//微博
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
						
							// The Weibo share takes the captured bitmap directly, with no
							// thumbnail.
							Bitmap bitmap = clip();
							ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 							
							((MainActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToSinaWB(AppContext.getInstance().getCurAct(),bitmap);
						}
					});
					break;
				case R.id.re_share4:					//Qzone
					
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
						
							Bitmap bitmap = clip();
							ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
							((MainActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToQzone(AppContext.getInstance().getCurAct(),"\u6b65\u4e22",saveMyBitmap(bitmap,"budiu_share"));
							// The bitmap is recycled once saveMyBitmap has written the file and
							// the path has been handed over.
							bitmap.recycle();
						}
					});

					break;
				case R.id.re_share_del:
					// Close sends action type 3 to the main activity's view through updateView
					// instead of closing this view itself.
					Request back = new Request() ;
					back.putExtra("view_action_type", 3) ;
					updateView(R.id.activity_main, back);
					break;
			}				
		}
	}

	/**
	 * Writes mBitmap as a quality-100 JPEG to <USER dir>/md5(phone)/<bitName>.jpg and returns that
	 * path. The path is returned even when the write fails. If the file cannot be opened, nothing
	 * is written and the path is returned at once.
	 */
	public String saveMyBitmap(Bitmap mBitmap,String bitName){
		
		String mBitmap_path = null ;
    	String pid = AppData.getInstance().getString("user_phone") ;
	    String baby_server_dir = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)+ java.io.File.separator +MD5Utils.getMD5(pid);
		String ImageFileName = bitName ;
		String img_pic_path =baby_server_dir + File.separator + ImageFileName +".jpg" ;
		// The path is built before any I/O, so it is the value returned on every path out of the
		// method.
		mBitmap_path = img_pic_path ;
		File f = new File(mBitmap_path);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return mBitmap_path ;
		}
		// Compression writes straight into the file stream; its boolean result is not checked.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
		try {
			// flush and close each have their own try, so close is still attempted when flush
			// throws, and either error is only printed.
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mBitmap_path == null){
			mBitmap_path = null ;
		}
		return mBitmap_path ;
	}
}
