/*
 * Shows a QR code and an avatar for one baby in the cached current user record, picked by a MAC
 * that arrives in a viewHandle request with action type 2. initBabyInfo finds that MAC in
 * babylist, stores the index in mId, fills the text views, then posts a UI task. That task encodes
 * the MAC into a 400x400 QR bitmap and calls showUserAvatar, which reads mId. The views bound in
 * init are used by viewHandle, so init has to run first. onLeave clears the skin images and the
 * MAC, and the bar's left area sends action type 3 to the main activity.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ivcache.RecyclingImageView;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ViewBabyQr extends LVCBase implements View.OnClickListener ,CallBackClickHandler{

	public static final String TAG = ViewBabyQr.class.getSimpleName();
	private static final int QR_WIDTH = 400;
	private static final int QR_HEIGHT = 400;
	private ImageView mQr;
	private TextView babymac;
	private TextView babyname;
	private ImageView mBabyavatar;
	private String click_mac;
	private int mId;
	/**
	 * Turns the matrix into an opaque bitmap, black where a module is set and white elsewhere. The
	 * array is row-major, so pixel (x, y) sits at y*QR_WIDTH+x; for example (3, 2) lands at index
	 * 803. The loops read the whole 400x400 grid, so the matrix must be at least that large.
	 */
	private static Bitmap createBitmap(BitMatrix matrix) {
		int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
		for (int y = 0; y < QR_HEIGHT; y++) {
			for (int x = 0; x < QR_WIDTH; x++) {
				if (matrix.get(x, y)) {
					pixels[y * QR_WIDTH + x] = 0xff000000;
				} else
					pixels[y * QR_WIDTH + x] = 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
		// The stride is QR_WIDTH because each row in the array is exactly one bitmap row long.
		bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
		return bitmap;
	}
	/**
	 * Picks the avatar for the baby at mId. It tries a saved JPEG first and falls back to a
	 * built-in picture chosen by age and gender. Whichever image is used is rounded with a radius
	 * of half its width before being shown.
	 */
	private void showUserAvatar() {
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        
        String pid = AppData.getInstance().getString("user_phone");
        String mac = userinfo.babylist[mId].mac;
        
        if (userinfo != null && mBabyavatar != null) {
            // The path is <user dir>/MD5(phone)/MD5(phone+MAC).jpg, so each baby of the same phone
            // number gets its own file.
            String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator +
                MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid + mac) + ".jpg";
            Bitmap avatar = BitmapFactory.decodeFile(path);
            // decodeFile gives null for a missing or undecodable file, which sends control to the
            // built-in pictures.
            if (avatar != null && !avatar.isRecycled()) {
                Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getHeight());
                mBabyavatar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
            } else {
            	Bitmap bmp_src = null;
            	// baby_age is parsed as an integer, and a non-numeric age throws here. Gender "1"
            	// picks the boy pictures and any other value picks the girl ones. For example, age
            	// "7" with gender "1" gives boy_over_6, and age "3" with gender "2" gives girl_6.
            	if(Integer.parseInt(userinfo.babylist[mId].baby_age) >= 6) {
        			if(userinfo.babylist[mId].baby_gender.equals("1")) {
        				bmp_src = ImageUtils.decodeBitmap(getContext(), R.drawable.boy_over_6, -1, -1);
        			}else {
        				bmp_src = ImageUtils.decodeBitmap(getContext(), R.drawable.girl_over_6, -1, -1);
        			}
        			Log.e("年龄", userinfo.babylist[mId].baby_age);
        		} else { 
        			if(userinfo.babylist[mId].baby_gender.equals("1")) {
        				bmp_src = ImageUtils.decodeBitmap(getContext(), R.drawable.boy_6, -1, -1);
        			} else { 
        				bmp_src = ImageUtils.decodeBitmap(getContext(), R.drawable.girl_6, -1, -1);
        			}
        			Log.e("年龄", userinfo.babylist[mId].baby_age);
        		}
            	// The image view is updated only when a picture was decoded; otherwise it keeps
            	// what it showed before.
            	if (bmp_src != null) {
            		Bitmap bitmap = ImageUtils.getRoundedBitmap(bmp_src, bmp_src.getWidth()/2, bmp_src.getWidth(), bmp_src.getHeight());
            		mBabyavatar.setImageDrawable(SkinTools.getRecyclingDrawable(getContext(), bitmap));
            	}
            }
        }
    }
	/**
	 * Scans every babylist entry against click_mac. Each match records its index, fills the labels
	 * and posts one encoding task.
	 */
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		BabyInfo info = userinfo.babylist[0];
    	for (int i = 0; i < userinfo.babylist.length; i++) {
			// Nothing matches if click_mac is null, as it is after onLeave; viewHandle calls this
			// even when the bundle carried no MAC.
			if(click_mac != null && click_mac.equals(userinfo.babylist[i].mac)) {
				mId = i;
				// The label is a string resource followed directly by the MAC.
				babymac.setText(getResources().getString(R.string.xinpian_code) + userinfo.babylist[i].mac);
				babyname.setText(userinfo.babylist[i].baby_nickname);
				// The QR and the avatar are produced later on the UI handler, and the task reads
				// click_mac and mId when it runs, not when it is posted.
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						try {
							MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
							Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
							// The UTF-8 hint sets the character set used to encode the MAC text.
							hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
							BitMatrix bitMatrix = multiFormatWriter.encode(click_mac, BarcodeFormat.QR_CODE,
									QR_WIDTH, QR_HEIGHT, hints);
							Bitmap myBitmap = createBitmap(bitMatrix);
							mQr.setImageDrawable(new BitmapDrawable(getContext().getResources(), myBitmap));
							showUserAvatar();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	public ViewBabyQr(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		super.init();
		// The layout view must really be a RecyclingImageView, or this cast throws.
		mBabyavatar = (RecyclingImageView)findViewById(R.id.img_baby_avatar);
		mQr = (ImageView)findViewById(R.id.img_qr);
		babyname = (TextView)findViewById(R.id.tv_babyname);
		babymac = (TextView)findViewById(R.id.tv_baby_qr_text);
		// Clicks on the bar's left area go through onClick and MonkeyClick to onClickMonkey.
		RelativeLayout rl_scan = (RelativeLayout)findViewById(R.id.bar_rl_left);
		rl_scan.setOnClickListener(this);
	}

	@Override
	public void onCome() {
		// The skin is reapplied every time the view is shown.
		changeSkin();
	}

	@Override
	public void viewHandle(Request data) {
		if (data != null) {
			// Only action type 2 is handled; any other value is ignored.
			int aid = data.getIntExtra("view_action_type", -1);
			switch (aid) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle bind = data.getBundleExtra("view_action_result");
				if (bind != null) {
					// Without a bundle, click_mac keeps its previous value, which is null after
					// onLeave.
					click_mac = bind.getString("user_baby_mac");
				}
				initBabyInfo();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void netHandle(Request data) {	
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
	/**
	 * Empties the avatar view and calls getSkinDrawable with false where changeSkin passes true.
	 */
	private void delSkin() {
		mBabyavatar.setImageDrawable(null);
		SkinTools.getSkinDrawable(mQr, "babyqr_default_babyavatar",1,false);
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite",1, false);
	}
	/**
	 * Sets the bar's left icon, the title and the default avatar drawable.
	 */
	public void changeSkin() {
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite",1, true);
		Bar.showTitleView(this, R.string.baby_qr);
		SkinTools.getSkinDrawable(mBabyavatar, "babyqr_default_babyavatar",1,true);
	}

	@Override
	public void onClick(View view) {
		// Passes this as the handler, so the work is done in onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	@Override
	public void onLeave() {
		delSkin();
		// Clearing the MAC means a later viewHandle without one fills nothing.
		click_mac = null;
	}
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey back_button");
				// Action type 3 to the main activity is the same request the weight view sends on
				// cancel.
				rqt.putExtra("view_action_type", 3);								
				this.updateView(R.id.activity_main, rqt);
				break;				
			default:
				break;
			}
		}
	}
	
}
