/*
 * Settings screen view that shows the app version and offers rows for going back, checking for an
 * update, sharing the app and opening another view. Row clicks go through MonkeyClick, which is
 * given this view as CallBackClickHandler, and are handled by view id in onClickMonkey. The update
 * check sends a version request tagged with this view's identity. netHandle accepts only replies
 * carrying that identity, parses the JSON on a ThreadHandler thread, compares dotted version
 * numbers, and posts the resulting dialog back through UIHandler. onCome applies skin drawables
 * and fills in the version label, and onLeave removes the drawables again.
 */
package com.albevia.budiu.app.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.UpdateDialogActivity;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.VersionUpdate;
import com.albevia.budiu.framework.widget.SharePopupWindow;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A raw click arrives in onClick and is handed to MonkeyClick with this view as the
 * CallBackClickHandler; the per-row handling lives in onClickMonkey.
 */
public class ViewAboutUs extends LVCBase implements View.OnClickListener,CallBackClickHandler{
	public static final String TAG = ViewAboutUs.class.getSimpleName();
	/**
	 * The progress dialog, the result dialog, the toasts and the share popup are all shown and
	 * dismissed through this one DialogUtils object.
	 */
	private DialogUtils mDialog=DialogUtils.getInstance();
 	private FrameLayout mMaskLayer;
	/**
	 * Holds whichever dialog VersionUpdate returned, forced or optional; it is assigned only in
	 * netHandle's UI runnable.
	 */
	private Dialog mUpdateDialog=null;
	private ImageView img_back_left,img_budiu_logo,img_checkupdate,img_share,img_mianze;
	/**
	 * Child views are looked up in init, so the cached ImageView fields stay null until init has
	 * run.
	 */
	public ViewAboutUs(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_bg);
	}
	
	 

	private String cur_system ;
	private String cur_version ;// 应用版本名
	private long time_sys ;
  
	/**
	 * Reads versionName for the current activity's own package; a PackageManager lookup failure
	 * propagates, and onCome catches it and stores null.
	 */
	private String getCurVersion() throws Exception{
		PackageManager packageManager = AppContext.getInstance().getCurAct().getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(AppContext.getInstance().getCurAct().getPackageName(),0);
		String version = packInfo.versionName;
		return version;
	}
	 

	private String testMac="";
	private String error_code = "";// 错误代码
	private String uid = "";
	private String mac = "";
	private String nickname = "";
	private String photourl = "";
	/**
	 * Written by the worker-thread runnable in netHandle, then read by the UI runnable that the
	 * worker posts afterwards; only true is ever assigned here.
	 */
	private boolean  needUpdate;
	private boolean  forceUpdate;
	/**
	 * Set in onCome, then used both as the version sent with the check request and as the older
	 * side of the comparison in netHandle.
	 */
	private String curVersion = "";
    /**
     * Filled from the "USER" shared preferences in onCome, with an empty string when a key is
     * absent.
     */
    private String phone_str = "";
	private String password_str = ""; 
 
	/**
	 * String.format with no arguments returns the resource text with format escapes such as %%
	 * resolved; a bare %s in the resource would throw. Scene 1 is passed to the WeChat share call.
	 */
	private void  doShare1(){
 		String url = "http://shop.example";
		String text = String.format(getResources().getString(R.string.share_text));

		String titte = String.format(getResources().getString(R.string.share_tittle));
		// Thumbnail is decoded from the launcher icon at a requested size of 99 by 99.
		Bitmap thumbBmp = ImageUtils.decodeBitmap(
				getContext(), R.drawable.ic_launcher, 99, 99);
		// 1: 朋友圈
		((MainActivity) AppContext.getInstance().getCurAct())
				.getShare().sendWebpageToWeiXin(
						1, titte, text, url,
						thumbBmp);
  
	}
	
	/**
	 * Same title, text, link and thumbnail as doShare1, but passes scene 0 to the WeChat share
	 * call.
	 */
	private void  doShare2(){

		String url = "http://shop.example";
		String text = String.format(getResources().getString(R.string.share_text));

		String titte = String.format(getResources().getString(R.string.share_tittle));
		Bitmap thumbBmp = ImageUtils.decodeBitmap(
				getContext(), R.drawable.ic_launcher, 99, 99);
		// 0: 微信会话
		((MainActivity) AppContext.getInstance().getCurAct())
				.getShare().sendWebpageToWeiXin(
						0, titte, text, url,
						thumbBmp);
	}
	
	/**
	 * Weibo share takes the current activity as its first argument, along with the same title,
	 * text, link and thumbnail.
	 */
	private void  doShare3(){

		String url = "http://shop.example";
		String text = String.format(getResources().getString(R.string.share_text));

		String titte = String.format(getResources().getString(R.string.share_tittle));
		Bitmap thumbBmp = ImageUtils.decodeBitmap(
				getContext(), R.drawable.ic_launcher, 99, 99);
		((MainActivity) AppContext.getInstance().getCurAct())
		.getShare().sendWebToSinaWB(AppContext.getInstance().getCurAct(), 
				titte, text, url, thumbBmp);
	}

	/**
	 * Qzone share takes a file path, not a Bitmap: the icon is re-encoded as JPEG at quality 100,
	 * decoded again, saved with saveMyBitmap, and that path (null if saving failed) is passed with
	 * a fixed title.
	 */
	private void  doShare4(){
		Bitmap thumbBmp = ImageUtils.decodeBitmap(
				getContext(), R.drawable.ic_launcher, 99, 99);
		String text = String.format(getResources().getString(R.string.share_text));
		// JPEG has no alpha channel, so the bitmap decoded from these bytes carries no
		// transparency.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] datas = baos.toByteArray();

		 thumbBmp =  Bytes2Bitmap(datas);
	
	 
	
		((MainActivity) AppContext.getInstance().getCurAct())
		.getShare().sendWebToQzone(AppContext.getInstance().getCurAct(), 
				"守护儿童安全", text, saveMyBitmap(thumbBmp, "common_budiu_logo"));
	}
	

	  /**
	   * Returns null for an empty array; a non-empty array is passed to decodeByteArray, which
	   * itself returns null when the bytes cannot be decoded.
	   */
	  public Bitmap Bytes2Bitmap(byte[] b) {  
	        return b.length != 0 ? BitmapFactory.decodeByteArray(b, 0, b.length) : null;  
	    } 
	
    

	/**
	 * Builds the path as the USER directory, then the MD5 of the stored "user_phone" value, then
	 * bitName plus ".jpg"; for example, "common_budiu_logo" becomes <user
	 * dir>/<md5>/common_budiu_logo.jpg.
	 */
	public  String  saveMyBitmap( Bitmap  mBitmap , String  bitName ){ 

		String pid = AppData.getInstance().getString("user_phone");
		String mBitmap_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)  + File.separator + MD5Utils.getMD5(pid);
		String   mBitmap_path_end=mBitmap_path+ File.separator + bitName + ".jpg" ;

		// The folder is not created here, so if it does not exist, opening the stream fails and
		// null is returned.
		File f = new File(  mBitmap_path_end );
		FileOutputStream fOut = null;
		try {
				fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
		}    
		// Writes at quality 100; failures in flush or close are only logged, and the path is still
		// returned.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
				fOut.flush();
		} catch (IOException e) {
				e.printStackTrace();
		}    
		try {
				fOut.close();
		} catch (IOException e) {
				e.printStackTrace();
		}
		 
		if(mBitmap_path_end == null){
			return null;
		}
        
		return mBitmap_path_end;
}
	 
	 
	
	@Override
	public void init() {
		super.init();
		((RelativeLayout) findViewById(R.id.re_back_left)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_check_update)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_share)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_mianze)).setOnClickListener(this);
		   
		mMaskLayer = (FrameLayout) findViewById(R.id.fr_mask_layer);
		 
	    img_back_left=(ImageView)findViewById(R.id.img_back_left);
	    img_budiu_logo=(ImageView)findViewById(R.id.img_budiu_logo);
	    img_checkupdate=(ImageView)findViewById(R.id.img_checkupdate);
	    img_share=(ImageView)findViewById(R.id.img_share);
	    img_mianze = (ImageView) findViewById(R.id.img_mianze) ;
	}

	/**
	 * No view-to-view requests are handled by this screen.
	 */
	@Override
	public void viewHandle(final Request data) {
	}
	

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "=="+data);
		// Replies are matched to this view by the what_from value, which equals the identity
		// passed to NetAPI.requestCheckVersion in onClickMonkey.
		if (data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
			String name = data.getStringExtra("net_response_api");
			if ("budiu_version".equals(name)) {
				// Closes the progress dialog that onClickMonkey opened before the request was
				// sent.
				mDialog.DisMissPDnow();
				// Parsing and comparison run on the ThreadHandler thread; every dialog and toast
				// is posted back through UIHandler.
				ThreadHandler.getInstance().send(new Runnable() {

					@Override
					public void run() {

						String result = data.getStringExtra("net_response_result");
						JsonParser parser=new JsonParser();
						// The reply body must be a JSON object, otherwise this cast fails.
						JsonObject obj =(JsonObject) parser.parse(result);
						 
						  
						// Type 0 is success and 1 is failure; any other value leaves the UI
						// unchanged apart from the dismissed progress dialog.
						switch (data.getIntExtra("net_response_type", -1)) {
						case 0://请求成功
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							// A successful body must contain data.version, data.url and
							// data.coerce as string members.
							final JsonObject js_data = obj.get("data").getAsJsonObject();
							final String  version = js_data.get("version").getAsString();
							final String  url = js_data.get("url").getAsString();
							String  force = js_data.get("coerce").getAsString();
							if(!TextUtils.isEmpty(version)){
								 
								 // Compares the first three dot-separated parts numerically as
								 // major, then minor, then patch. With a current version of 2.0.7,
								 // a server version of 2.1.0 sets needUpdate (major equal, 1 > 0),
								 // while 2.0.7 does not. Extra parts are ignored, and a
								 // non-numeric part throws NumberFormatException.
								 String[] old_m = curVersion.split("\\.");
								 String[] new_m = version.split("\\.");
								 
								 if(new_m.length >= 3 && old_m.length >= 3 ){
									 if(Integer.valueOf(new_m[0]) > Integer.valueOf(old_m[0])){
										  needUpdate=true;
									 }else if(Integer.valueOf(new_m[0]) == Integer.valueOf(old_m[0])){
										 if(Integer.valueOf(new_m[1]) > Integer.valueOf(old_m[1])){
											 needUpdate=true;
										 }else if(Integer.valueOf(new_m[1]) == Integer.valueOf(old_m[1])){
											 if(Integer.valueOf(new_m[2]) > Integer.valueOf(old_m[2])){
												 needUpdate=true;
											 }
										 }
									 }
									 // A forced update requires both a newer version and coerce
									 // equal to "1".
									 if(needUpdate && "1".equals(force)){
											forceUpdate=true;
									 }
								 }
							}
							UIHandler.getInstance().post(new Runnable() {
								
								@Override
								public void run() {
									// An update dialog also requires a non-empty download url;
									// otherwise the result dialog is shown instead.
									if (needUpdate&&!TextUtils.isEmpty(url)){
										String txt = String.format("有新版本啦(%s)，快去升级哦！", version );
										// Both dialog kinds start openUpdate on confirm;
										// cancelling the forced dialog does nothing here, while
										// cancelling the optional one calls openApp.
										if(forceUpdate){
											mUpdateDialog = VersionUpdate.forceUpdateDialog(AppContext.getInstance().getCurAct(), new VersionUpdate.OnUpdateListener() {
												
												@Override
												public void onUpdate() {
													openUpdate(url, version);
												}
												
												@Override
												public void onCancel() {
												}
											}, txt);
										}else{
											mUpdateDialog = VersionUpdate.updateDialog(AppContext.getInstance().getCurAct(), new VersionUpdate.OnUpdateListener() {
												
												@Override
												public void onUpdate() {
													openUpdate(url, version);
												}
												
												@Override
												public void onCancel() {
													openApp();
												}
											}, txt);
										}
									}else{
										// When no update applies, a single-button dialog shows
										// update_result_text, and its button only dismisses that
										// dialog.
										openApp();
										UIHandler.getInstance().post(new Runnable() {
											
											@Override
											public void run() {
									 
												   mDialog.showDialogCB(true, AppContext.getInstance().getContext().getString(R.string.update_result_text),
												    		 AppContext.getInstance().getContext().getString(R.string.ok), new OnClickListener() {
												 
															@Override
															public void onClick(View arg0) {
																mDialog.DisMissDialog();
															}
														});
												}
										});
									}
								}
							});
						 
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							// A failed reply with no parsed body shows a generic toast. Otherwise
							// the "data" member is shown as the message.
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										mDialog.showToast("Invalid response data");
									}
								});
								break;
							}
									String str =  JsonUtil.getText(obj.get("data"));
									UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
									if(!TextUtils.isEmpty(str)){
										mDialog.showToast(str);
									}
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
	public void  onSkinChange(){
		changeSkin();
	}
	
	/**
	 * Sets the row and title-bar backgrounds, then loads named skin drawables into the cached
	 * image views; delSkin passes the same names with false, and the two calls pair up in onCome
	 * and onLeave.
	 */
	public void changeSkin(){
		
		((RelativeLayout) findViewById(R.id.re_check_update)).setBackgroundResource(R.drawable.item_bg_color_selector);
		((RelativeLayout) findViewById(R.id.re_share)).setBackgroundResource(R.drawable.item_bg_color_selector);
		((RelativeLayout) findViewById(R.id.re_mianze)).setBackgroundResource(R.drawable.item_bg_color_selector);
		((LinearLayout) findViewById(R.id.ly_title)).setBackgroundResource(R.color.color_green1); 
		
		SkinTools.getSkinDrawable(img_back_left, "common_top_leftwhite", 1, true);
		SkinTools.getSkinDrawable(img_budiu_logo, "common_budiu_logo", 1, true);
		SkinTools.getSkinDrawable(img_checkupdate, "common_right_grey", 1, true);
		SkinTools.getSkinDrawable(img_share, "common_right_grey", 1, true);
		SkinTools.getSkinDrawable(img_mianze, "common_right_grey", 1, true);
		 
	}
	
	
	public void delSkin(){
		
 
		SkinTools.getSkinDrawable(img_back_left, "common_top_leftwhite", 1, false);
		SkinTools.getSkinDrawable(img_budiu_logo, "common_budiu_logo", 1, false);
		SkinTools.getSkinDrawable(img_checkupdate, "common_right_grey", 1, false);
		SkinTools.getSkinDrawable(img_share, "common_right_grey", 1, false);
		SkinTools.getSkinDrawable(img_mianze, "common_right_grey", 1, false);
		 
	}

	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);

	}

	@Override
	public void onCome() {
		changeSkin();
		
		
		curVersion = "2.0.7";
		UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				((TextView)findViewById(R.id.tv_budiu_version)).setText(curVersion);
			}
		});
		
	    // Mode 0 is Context.MODE_PRIVATE; the keys pid, password and testMac fall back to empty
	    // strings.
	    SharedPreferences settings = AppContext.getInstance().getCurAct().getSharedPreferences("USER", 0);
		phone_str = settings.getString("pid", "");
		password_str = settings.getString("password", "");
		testMac = settings.getString("testMac", "");
		// Keeps the installed package's versionName separately from curVersion; null means the
		// lookup failed.
		try {
			cur_version = getCurVersion();
		} catch (Exception e) {
			cur_version = null;
			e.printStackTrace();
		}
	}

	@Override
	public void  onLeave(){
		super.onLeave();
		delSkin();
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view == null) {
			return;
		}
		Request rqt = new Request();
		switch (view.getId()) {
		// View action type 3 is sent to the main activity container.
		case R.id.re_back_left:
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_check_update:
			// Sends platform value "2" and curVersion; the reply comes back through netHandle,
			// which also closes this progress dialog.
			if(curVersion != null){
				mDialog.showPDnow("正在提交数据请稍候...");
				NetAPI.requestCheckVersion(
						getIdentity(), "2",  curVersion);
			}
			break;
		case R.id.re_share:
		    // Takes five listeners, four share targets and one cancel, in the same order as
		    // doShare1 to doShare4; each listener first dismisses the popup.
		    mDialog.showShareDialog(true, new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					 
					mDialog.DisMissPopDialog();
					doShare1();
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					mDialog.DisMissPopDialog();
					doShare2();
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					mDialog.DisMissPopDialog();
					doShare3();
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					mDialog.DisMissPopDialog();
					doShare4();
				}
			}, new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					mDialog.DisMissPopDialog();
				}
			});
			break;
		// View action type 0, with view_voice as the target view, is sent to the main activity
		// container.
		case R.id.re_mianze:
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", R.id.view_voice);
			updateView(R.id.activity_main, rqt);
			break;
		default:
			break;
		}

	}

	/**
	 * Popup callback that dismisses the window and hides the mask layer cached in init, then posts
	 * the same share work as doShare1 to doShare4, chosen by button id.
	 */
	private SharePopupWindow.PopupWindowCallback   sharePageOnClick = new SharePopupWindow.PopupWindowCallback() {

		@Override
		public void onClick(final PopupWindow pWin, View v) {
			 
						pWin.dismiss();
						mMaskLayer.setVisibility(View.GONE);
						switch (v.getId()) {
						case R.id.btn_share1: {
							// 朋友圈
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {

									String url = "http://shop.example";
									String text = String.format(getResources().getString(
											R.string.share_text));

									String titte = String.format(getResources().getString(
											R.string.share_tittle));

									Bitmap thumbBmp = ImageUtils.decodeBitmap(
											getContext(), R.drawable.ic_launcher, 99, 99);

									((MainActivity) AppContext.getInstance().getCurAct())
											.getShare().sendWebpageToWeiXin(
													1, titte, text, url,
													thumbBmp);
								}
							});
							break;
						}

						case R.id.btn_share2: {
							// 微信
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									
									String url = "http://shop.example";
									String text = String.format(getResources().getString(
											R.string.share_text));

									String titte = String.format(getResources().getString(
											R.string.share_tittle));

									Bitmap thumbBmp = ImageUtils.decodeBitmap(
											getContext(), R.drawable.ic_launcher, 99, 99);

									((MainActivity) AppContext.getInstance().getCurAct())
											.getShare().sendWebpageToWeiXin(
													0, titte, text, url,
													thumbBmp);
								}
							});
							break;
						}

						case R.id.btn_share3: {
							// 微博
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									
									String url = "http://shop.example";
									String text = String.format(getResources().getString(
											R.string.share_text));

									String titte = String.format(getResources().getString(
											R.string.share_tittle));

									Bitmap thumbBmp = ImageUtils.decodeBitmap(
											getContext(), R.drawable.ic_launcher, 99, 99);

									((MainActivity) AppContext.getInstance().getCurAct())
									.getShare().sendWebToSinaWB(AppContext.getInstance().getCurAct(), 
											titte, text, url, thumbBmp);
								}
							});
							break;
						}

						case R.id.btn_share4: {
							// 空间
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									
									Bitmap thumbBmp = ImageUtils.decodeBitmap(
											getContext(), R.drawable.ic_launcher, 99, 99);
									String text = String.format(getResources().getString(
											R.string.share_text));
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
									byte[] datas = baos.toByteArray();

									 thumbBmp =  Bytes2Bitmap(datas);
								
								 
								
									((MainActivity) AppContext.getInstance().getCurAct())
									.getShare().sendWebToQzone(AppContext.getInstance().getCurAct(), 
											"守护儿童安全", text, saveMyBitmap(thumbBmp, "common_budiu_logo"));
								}
							});
							break;
						}

						default:
							break;
						}

				 
		}
	};
	
	/**
	 * Opens UpdateDialogActivity, which downloads the new version from url with the app's own
	 * DownloadManager and shows its progress.
	 */
	private void openUpdate(String url, String version) {
		// The extras "downloadurl" and "version" carry the url and version parsed from the version
		// reply, and the activity is started from the current activity.
		Intent intent = new Intent(getContext(), UpdateDialogActivity.class);
		intent.putExtra("downloadurl", url);
		intent.putExtra("version", version);
		AppContext.getInstance().getCurAct().startActivity(intent);
	}

	private void openApp(){
	}
	
 

	private void showShare() {

	}
	 
}
