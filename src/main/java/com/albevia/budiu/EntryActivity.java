/*
 * Serves as the launch screen: it asks the server for a launch ad, shows the first ad image for
 * two seconds, and then routes to the guide, login or main screen. onResume either sends the ad
 * request or, with no network, goes straight to init(); the reply comes back through netHandle,
 * whose get_ad branch fetches the image and signals handler, which schedules gotoInit. One-time
 * setup runs in init() and sets the static isInited flag, so later launches in the same process
 * skip it and call switchScene(false). switchScene always finishes this activity after choosing
 * the next screen from values stored in AppData.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.albevia.budiu.app.bean.AdInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.dir.DirectoryManager;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class EntryActivity extends Activity implements UIObservableHandler,
		View.OnClickListener {

	public final static String TAG = EntryActivity.class.getSimpleName();

	/**
	 * Created in onCreate and set to null in onDestroy, so updateView checks it before forwarding.
	 */
	private UIObservable mObservable;

	private ImageView img_cooperation;

	private Bitmap bitmap_img_cooperation = null ;
	
	/**
	 * Stays -1 until onCreate sets it to R.id.activity_entry; it keys the ComponentControler
	 * registration and is matched against each response's "what_from" extra.
	 */
	private int mIdentity = -1;

	/**
	 * Image URL of the first ad from the get_ad reply, or null when the reply lists no ads; a null
	 * value also keeps onClick from opening the ad page.
	 */
	private String img_str;
	// 加载对应的Logo的图片资源
	private ImageView welcomeView;

	private String url_bitmap = "http://ww3.sinaimg.cn/bmiddle/6e91531djw1e8l3c7wo7xj20f00qo755.jpg";
	
	private boolean goto_main = false;
	/**
	 * Set only after the ad image step has run, so a tap before then does nothing.
	 */
	private boolean isShowAd ;
	/**
	 * Set when the user opens the ad page; init() then finishes this activity instead of switching
	 * scene.
	 */
	private boolean isGotoAd ;
	/**
	 * The handler is built while the activity is constructed, so its messages run on the main
	 * thread, where the ImageView may be touched. The message content is ignored: each message
	 * means the bitmap step ended, whether or not a bitmap was loaded, and starts the 2000 ms ad
	 * display before gotoInit.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (bitmap_img_cooperation != null) {
				img_cooperation.setImageBitmap(bitmap_img_cooperation);
			}
			isShowAd = true ;
			handler.postDelayed(gotoInit, 2000);
		}
	};

	/**
	 * Runs the same fetch-then-signal steps as the get_ad branch of netHandle; returnBitMap
	 * blocks, so this belongs on a worker thread.
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			Message msg = new Message();
			bitmap_img_cooperation = returnBitMap(img_str);
			handler.sendMessage(msg);
		}
	};

	// 广告展示结束后进入后续页面
	Runnable gotoInit = new Runnable() {

		@Override
		public void run() {
			// After the ad delay, uses the quick path if setup already ran; otherwise init() does
			// the setup and then switches scene.
			if (isInited) {
				switchScene(false);
			} else {
				init();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");

		RefWatcher refWatcher = BudiuApplication.getRefWatcher(this);
		refWatcher.watch(this);

		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		fullscreenWindowMode();

		this.setIdentity(R.id.activity_entry);
		goto_main = false;
		isShowAd = false ;
		
		mObservable = new UIObservable();
		mObservable.registObserver();
		// Registering under the identity is what lets responses tagged with this activity's id
		// reach netHandle.
		ComponentControler.getInstance().addUIObservable(getIdentity(), this);
		// 初始化资源数据
		welcomeView = new ImageView(this);
		welcomeView.setBackgroundResource(android.R.color.transparent);
		welcomeView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(R.layout.activity_entry);
		img_cooperation = (ImageView) findViewById(R.id.img_cooperation);
		img_cooperation.setOnClickListener(this);
		// isInited is static, so it is still true when the activity is re-created in a running
		// process; the welcome flow is skipped.
		if (isInited) {
			// 不显示欢迎页，直接切换屏
			Log.v(TAG, "ininted create");
			switchScene(false);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cooperation:
			// Opens the ad page only once the ad step has finished and an ad URL exists.
			if(isShowAd && img_str != null){
				isGotoAd = true ;
				Intent intent = new Intent();
				intent.setClass(this, CooperationActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
Log.e("zjw", "11111");
		// With a network, navigation waits for the get_ad reply in netHandle; a failed reply takes
		// the same init or switchScene path as the offline branch below.
		if (NetworkUtil.checkNetworkAvalible(this)) {
			NetAPI.requestLunchAd(getIdentity(), "1080");
		} else {
			if (isInited) {
				// 不显示欢迎页，直接切换屏
				switchScene(false);
			} else {
				// 加载延迟加载动作
				new Handler().postDelayed(new Runnable() {
					public void run() {
						init();
					}
				}, 100);
			}

		}
	}

	public int getIdentity() {
		return mIdentity;
	}

	public void setIdentity(int identity) {
		mIdentity = identity;
	}

	/**
	 * 从ComponentControler中移除，同时回收该对象对应
	 * 的Activity中的资源
	 */
	protected void onDestroy() {
		if (welcomeView != null) {
			welcomeView.setBackgroundDrawable(null);
			((BudiuApplication) getApplication()).gc();
		}
		// Drops a pending gotoInit so a destroyed activity does not start another screen two
		// seconds later.
		handler.removeCallbacks(gotoInit);

		mObservable.unregistObserver();
		mObservable = null;
		super.onDestroy();

		// Removed after super.onDestroy, so responses addressed to this identity are no longer
		// routed here.
		ComponentControler.getInstance().delUIObservable(getIdentity());
		
	}

	/**
	 * One-time startup: initializes the application, copies alarm.mp3 from assets into the
	 * APP_BASE directory, then sets isInited. Any exception finishes the activity with isInited
	 * still false, so the next launch retries.
	 */
	private void init() {
		try {
			BudiuApplication app = (BudiuApplication) getApplication();
			app.initApp();
			// 从assets目录复制提示音文件
			DirectoryManager mgr = AppContext.getInstance()
					.getDirectoryManager();
			String file_dir = mgr.getDirPath(DirType.APP_BASE);
			FileUtil.readAssetFile(getAssets(), "alarm.mp3", file_dir
					+ "alarm.mp3");
			// Set before navigating so gotoInit and later launches take the switchScene(false)
			// path.
			isInited = true;
			// 加载完成后,进行页面切换
			if(!isGotoAd){
				switchScene(true);
			}else {
				finish();
			}
			
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * When first is true, coming from init(), the choice is login vs main based on stored user
	 * data; when false, the last recorded run scene is resumed. "app_first_login" defaults to
	 * true, so a fresh install goes to the guide.
	 */
	private void switchScene(boolean first) {
		Log.v(TAG, "switchScene");
		boolean firstlogin = AppData.getInstance().getBoolean(
				"app_first_login", true);
		if (firstlogin) {
			Log.v(TAG, "switchScene firstlogin");
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			if (first) {
				Log.v(TAG, "switchScene first");
				String run_scene = AppData.getInstance().getString(
						"app_run_scene");

				// isEntryMainScene is evaluated only when the run scene is not login; it returns
				// true only for a stored user with at least one baby, and it also stores that user
				// and queues image downloads.
				if ("app_scene_login".equals(run_scene) || 
					!isEntryMainScene(AppData.getInstance()
						.getString("user_info_on_local"))){
					intent.setClass(this, LoginActivity.class);
				} else {
					intent.setClass(this, MainActivity.class);
				}
			} else {
				Log.v(TAG, "switchScene resume scene");
				String run_scene = AppData.getInstance().getString(
						"app_run_scene");
				// Any run scene other than guide or login, including none, resumes the main
				// screen.
				if ("app_scene_guide".equals(run_scene)) {
					intent.setClass(this, GuideActivity.class);
				} else if ("app_scene_login".equals(run_scene)) {
					intent.setClass(this, LoginActivity.class);
				} else {// 如果仅仅是onresume，还是回到原来的页面啊
					intent.setClass(this, MainActivity.class);
				}
			}
			startActivity(intent);
		}
		// Reached on every branch, so this activity never stays on the back stack.
		finish();
	}
	
	/**
	 * Only responses tagged with this activity's identity and produced by the login or get_ad API
	 * are handled; all others return at once. Parsing runs inside a runnable handed to
	 * ThreadHandler.
	 */
	@Override
	public void netHandle(final Request data) {
		Log.e("zjw", "2222222");
		
		if(data == null || data.getIntExtra("what_from", -1) != this.getIdentity())
			return ;
		if(!("login".equals(data.getStringExtra("net_response_api")))
				&&  !("get_ad".equals(data.getStringExtra("net_response_api")))){
			return ;
		}
		ThreadHandler.getInstance().send(new Runnable() {

			@Override
			public void run() {
				String result = data.getStringExtra("net_response_result");
				JsonParser parser = new JsonParser();
				// The cast assumes the response body is a JSON object.
				JsonObject obj = (JsonObject) parser.parse(result);
				switch (data.getIntExtra("net_response_type", -1)) {
				case 0:
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					if ("login".equals(data
							.getStringExtra("net_response_api"))) {
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");
							break;
						}

						Gson gson = new Gson();
						UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
						if (info != null) {
							Constants.putObject("obj_cur_user_info",
									info);
							// goto_main is set only when the user has babies; images are
							// downloaded only in that case too.
							if (info.babylist != null
									&& info.babylist.length > 0) {
								goto_main = true;
								// 将图片保存到本地(在其他线程里？)
								final String pid = AppData.getInstance()
										.getString("user_phone");
								String cur_baby_mac = AppData.getInstance()
										.getString("cur_baby_mac");
								// 更替默认BABY

								if (cur_baby_mac == null) {
									cur_baby_mac = info.babylist[0].mac;
								}

								// Writes cur_baby_mac back only when a baby's mac matches it.
								// Example: with no stored mac and babies with macs A and B,
								// cur_baby_mac becomes A, the loop matches A and stores A. A
								// stored mac that matches no baby is left as it was.
								for (int i = 0; i < info.babylist.length; i++) {
									if (info.babylist[i] != null
											&& !TextUtils
													.isEmpty(info.babylist[i].mac)
											&& info.babylist[i].mac
													.equals(cur_baby_mac)) {
										AppData.getInstance().putString(
												"cur_baby_mac",
												info.babylist[i].mac);
									}
								}

								// 用户目录不存在时不下载图片
								UIHandler.getInstance().post(new Runnable() {
									public void run() {
										if (AppContext
												.getInstance()
												.getDirectoryManager()
												.getDir(DirType.USER) == null) {
											return;
										}
										// Downloads go under the USER directory, in a folder named
										// by the MD5 of the stored phone; the avatar is saved as
										// MD5(phone).jpg and each baby icon as MD5(phone +
										// mac).jpg.
										String path = AppContext
												.getInstance()
												.getDirectoryManager()
												.getDirPath(DirType.USER)
												+ File.separator
												+ MD5Utils.getMD5(pid);

										FileUtil.mkdirs(path);
										String yp_http = ServerUrl.of("http://avatar-img.example");
										// 同时下载用户头像与宝贝的相关头像
										if (!TextUtils.isEmpty(info.hicon)
												&& !"null"
														.equals(info.hicon)) {
											NetAPI.requestDownloadUserImg(
													getIdentity(),
													yp_http + info.hicon, path
															+ File.separator
															+ MD5Utils.getMD5(pid)
															+ ".jpg");
										}

										for (int i = 0; i < info.babylist.length; i++) {
											if (info.babylist[i] != null
													&& !TextUtils
															.isEmpty(info.babylist[i].baby_icon)
													&& !TextUtils
															.isEmpty(info.babylist[i].mac)
													&& !"null"
															.equals(info.babylist[i].baby_icon)) {
												NetAPI.requestDownloadBabyImg(
														getIdentity(),
														yp_http
																+ info.babylist[i].baby_icon,
														path
																+ File.separator
																+ MD5Utils
																		.getMD5(pid
																				+ info.babylist[i].mac)
																+ ".jpg");
											}
										}
									}
								});
							}
						}
					}else if("get_ad".equals(data.getStringExtra("net_response_api"))){
						Log.e("zjw", "22222");
						Gson gson = new Gson();
						// A missing or non-array "data" is treated as an empty list. With no ad the
						// image stays unset, but the handler message is still sent so the scene
						// switch is scheduled.
						JsonArray json_array = obj.get("data").isJsonArray() ? obj.get("data").getAsJsonArray() : new JsonArray();
						// The array is stored whole under "cooperation_ad"; only the first entry's
						// img is shown here.
						AdInfo[] info = gson.fromJson(json_array, new TypeToken<AdInfo[]>(){}.getType()); 
						Constants.putObject(
								"cooperation_ad",info);
						
						img_str = info.length > 0 ? info[0].img : null;

						Log.e("zjw", "33333");
						Message msg = new Message();
						// returnBitMap blocks on the download inside this runnable, and the
						// message is sent afterwards, so the two-second ad delay starts only once
						// loading has ended.
						bitmap_img_cooperation = returnBitMap(img_str);
						handler.sendMessage(msg);
					}
					break;
				case 1:
					Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
					// Only a failed get_ad reply moves the screen on; a failed login reply changes
					// nothing.
					if ("get_ad".equals(data.getStringExtra("net_response_api"))) {
						// onResume()中如果不执行init，isInited就不会为true并且无法跳转。
						if(isInited){
							switchScene(false);
						}
						else{
							// The 0 ms delay moves init() onto the main thread's queue.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								public void run() {
									init();
								}
							}, 0);//延时
						}
					}
					
					break;
				}
			}

		});

	}

	/**
	 * Static, so it keeps its value across activity instances for the life of the process.
	 */
	public static boolean isInited = false;

	public void fullscreenWindowMode() {
		Log.i(TAG, "fullscreenWindowMode");
		WindowManager.LayoutParams localLayoutParams = getWindow()
				.getAttributes();
		// ORing the flag keeps the window flags that are already set and adds full screen.
		localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_FULLSCREEN | localLayoutParams.flags);
		getWindow().setAttributes(localLayoutParams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void updateView(int target, Request data) {
		if (mObservable != null) {
			mObservable.updateData(getIdentity(), target, data);
		}
	}

	@Override
	public void viewHandle(Request rqt) {
		
	}

	public static final int MSG_SUC = 1;
	public static final int MSG_EXIT = 2;
	
	/**
	 * 判断是否直接进入APP主界面
	 * */
	private boolean isEntryMainScene(String result){
		// Returns false for a missing or empty stored string; otherwise parses it like a login
		// reply, stores the user under "obj_cur_user_info", fixes cur_baby_mac and queues the same
		// avatar downloads as netHandle.
		if(result == null || TextUtils.isEmpty(result)){
			return false ;
		}
		
		JsonParser parser = new JsonParser();
		JsonObject obj = (JsonObject) parser.parse(result);
	
		Gson gson = new Gson();
		UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
		if (info != null) {
			Constants.putObject("obj_cur_user_info", info);
			if (info.babylist != null && info.babylist.length > 0) {
				// 将图片保存到本地(在其他线程里？)
				final String pid = AppData.getInstance().getString("user_phone");
				String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
				// 更替默认BABY
	
				if (cur_baby_mac == null) {
					cur_baby_mac = info.babylist[0].mac;
				}
	
				for (int i = 0; i < info.babylist.length; i++) {
					if (info.babylist[i] != null
							&& !TextUtils.isEmpty(info.babylist[i].mac)
							&& info.babylist[i].mac.equals(cur_baby_mac)) {
						AppData.getInstance().putString(
								"cur_baby_mac",
								info.babylist[i].mac);
					}
				}
	
				// 用户目录不存在时不下载图片
				UIHandler.getInstance().post(new Runnable() {
					public void run() {
						if (AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) == null) {
							return;
						}
						String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
										+ File.separator + MD5Utils.getMD5(pid);
	
						FileUtil.mkdirs(path);
						String yp_http = ServerUrl.of("http://avatar-img.example");
						// 同时下载用户头像与宝贝的相关头像
						if (!TextUtils.isEmpty(info.hicon)
								&& !"null".equals(info.hicon)) {
							NetAPI.requestDownloadUserImg(getIdentity(), 
								yp_http + info.hicon,
								path + File.separator
										+ MD5Utils.getMD5(pid)
										+ ".jpg");
						}
	
						for (int i = 0; i < info.babylist.length; i++) {
							if (info.babylist[i] != null
									&& !TextUtils.isEmpty(info.babylist[i].baby_icon)
									&& !TextUtils.isEmpty(info.babylist[i].mac)
									&& !"null".equals(info.babylist[i].baby_icon)) {
								NetAPI.requestDownloadBabyImg(getIdentity(), 
										yp_http	+ info.babylist[i].baby_icon,
										path + File.separator
												+ MD5Utils.getMD5(pid + info.babylist[i].mac)
												+ ".jpg");
							}
						}
					}
				});
				// True only when the user has at least one baby, which is what lets
				// switchScene(true) choose the main screen.
				return true ;
			}
		}
		
		return false ;
		
	}

	//在onNewIntent方法中，更新intent。
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		goto_main = false;
		Log.d(TAG, "onNewIntent");
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}

	/**
	 * 根据url网络路径获得bitmap
	 * 
	 * @param url
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A string that cannot be parsed as a URL ends here with null.
		if (myFileUrl == null) {
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null when the bytes are not an image, and an IOException also
			// leaves the result null; callers have to allow for a null bitmap.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
