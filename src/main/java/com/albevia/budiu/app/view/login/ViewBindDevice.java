/*
 * A guided "add device" page that walks the user through three animated steps, launches a QR
 * scanner, and then checks the scanned device with the server. The next and back buttons move a
 * step index from 0 to 2, and each move rebuilds the shown GIF and texts through showGifAnim. Scan
 * results come back through viewHandle, which stores the MAC and requests an existence check.
 * netHandle accepts only responses tagged with this view's identity and parses them on a worker
 * thread. It posts every dialog or drawable change to the UI handler and moves between pages by
 * sending Request objects to container views.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.LoginView;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.api.ServerUrl;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.gif.AnimationListener;
import com.albevia.budiu.framework.gif.GifDrawable;
import com.albevia.budiu.framework.gif.GifImageView;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.zxing.MipcaActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A page that can be hosted by LoginActivity or by the main activity, so navigation code
 * repeatedly checks the current activity to pick the container id. Clicks go through MonkeyClick,
 * which calls back into onClickMonkey.
 */
public class ViewBindDevice extends LVCBase implements View.OnClickListener, CallBackClickHandler {

	public final static String TAG=ViewBindDevice.class.getSimpleName();
	private GifImageView gifimg_bind;
	private GifDrawable gif_bind1;
	private GifDrawable gif_bind2;
	private GifDrawable gif_bind3;
	/**
	 * The drawable currently attached to gifimg_bind. showGifAnim stops and recycles it before
	 * decoding the next step, and onLeave stops it.
	 */
	private GifDrawable curDrawable;
	private Button btn_next;
	private Button btn_next_left;
	private Button mButton;
	private TextView tv_open,tv_contest;
	private DialogUtils mDialog=DialogUtils.getInstance();
	/**
	 * Current guide step, 0 to 2. It uses the same values as the GIF_TYPE constants, so it is
	 * passed straight to showGifAnim. onClickMonkey clamps it and onLeave resets it to 0.
	 */
	private int nNum = 0;//引导页序号
	/**
	 * mActionType, mViewID, mMacStr and mFromStr are filled from the bundle in viewHandle case 2.
	 * mMacStr is read again when the existence-check response arrives.
	 */
	private int mActionType;
	private int mViewID;
	private String mMacStr;
	private String mFromStr;
	private boolean flag=true;
	/**图片类型*/
	private static final int GIF_TYPE_ONE = 0;
	/**
	 * Step constants; their values must stay 0, 1, 2 because nNum is used in their place.
	 */
	private static final int GIF_TYPE_TWO = 1;
	private static final int GIF_TYPE_THREE = 2;
	/**
	 * 构造函数
	 * @param context
	 */
	public ViewBindDevice(Context context) {
		super(context);
		// The page lays out its children vertically over the app background colour.
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_bg);
	}

	@Override
	public void init() {
		// The views looked up here are dereferenced without checks in showGifAnim and
		// onClickMonkey, so init must run before onCome or any click.
		super.init();
		mButton = (Button) findViewById(R.id.btn_adddevice);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next_left = (Button) findViewById(R.id.btn_next_left);
		gifimg_bind = (GifImageView) findViewById(R.id.gifimg_bind);
		tv_open = (TextView) findViewById(R.id.tv_open);
		tv_contest = (TextView) findViewById(R.id.tv_contest);
		gifimg_bind = (GifImageView) findViewById(R.id.gifimg_bind);
		mButton.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_next_left.setOnClickListener(this);
		// Sets the bar title; onCome fills the left and right bar items afterwards.
		Bar.showTitleView(this	, R.string.addbaby);
	}

	/**
	 *当页面对用户可见的时候
	 */
	@Override
	public void onCome() {
		changeSkin();
		// Each entry starts at step one, where only the forward button is visible.
		btn_next_left.setVisibility(View.INVISIBLE);
		btn_next.setVisibility(View.VISIBLE);
		// A fixed width of 180 pixels for the left bar area; it is applied only when hosted
		// outside LoginActivity.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(180, RelativeLayout.LayoutParams.MATCH_PARENT);
		// In the login flow the bar offers only logout. In the main activity, a user whose
		// babylist is null or empty also gets logout with the back area hidden. Any other case,
		// including a null user object, gets a back arrow and an empty right item.
		if (AppContext.getInstance().getCurAct() instanceof LoginActivity) {
			Bar.showRightView(this, 0, R.string.logout);
			findViewById(R.id.bar_rl_right).setOnClickListener(this);
		}else {
			UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
			if (userinfo != null && (userinfo.babylist == null || userinfo.babylist.length <= 0)) {
				Bar.showRightView(this, 0, R.string.logout);
				findViewById(R.id.bar_rl_right).setOnClickListener(this);
				findViewById(R.id.bar_rl_left).setVisibility(View.INVISIBLE);
			}else {
				SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite", 1, true);
				Bar.showRightView(this, "");
			}
			findViewById(R.id.bar_rl_left).setLayoutParams(layoutParams);
			findViewById(R.id.bar_rl_left).setOnClickListener(this);
		}
		// The first step is posted to the UI queue rather than shown inline, so it runs after
		// onCome returns.
		UIHandler.getInstance().post(new Runnable()  {
			@Override
			public void run() {
				showGifAnim(GIF_TYPE_ONE);
			}
		});
	}

	/**
	 * Does nothing if the image view was not found. Otherwise it stops and recycles the previous
	 * drawable, sets the step's texts and buttons, and decodes a fresh GifDrawable on every call,
	 * even when the same step is shown again. Unknown types only recycle the old drawable.
	 */
	private void showGifAnim(int gifType) {
		if(gifimg_bind != null){
			gifimg_bind.setVisibility(View.VISIBLE);
				if (curDrawable != null) {
					curDrawable.stop();
					curDrawable.recycle();
				}
				switch (gifType) {
				case GIF_TYPE_ONE:
					tv_open.setText(R.string.text_open);
					tv_contest.setText(R.string.text_context);
					btn_next_left.setVisibility(View.INVISIBLE);
					mButton.setText(R.string.btn_adddivice);
					try {
						// If decoding throws, only the stack trace is printed; the step's texts
						// are already set.
						gif_bind1 = new GifDrawable(getContext().getResources(), R.drawable.guide_gif1_old);
						gif_bind1.addAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationUpdate(Bitmap arg0) {
								
							}
							
							// Stops the animation after one full pass. The state change is posted
							// so it always happens on the UI thread, whatever thread reports
							// completion.
							@Override
							public void onAnimationCompleted() {
								//结束循环
								UIHandler.getInstance().post(new Runnable()  {
									@Override
									public void run() {
										gif_bind1.setRunning(false); 
									}
								});
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (gif_bind1 != null) {
						gifimg_bind.setImageDrawable(gif_bind1);
						curDrawable = gif_bind1;
						gif_bind1.start();
					}
					break;
				// The middle step is the only one that shows both the back and the next button.
				case GIF_TYPE_TWO:
					tv_open.setText(R.string.guide_bing);
					tv_contest.setText(R.string.guide_bing1);
					btn_next.setVisibility(View.VISIBLE);
					btn_next_left.setVisibility(View.VISIBLE);
					mButton.setText(R.string.btn_adddivice);
					try {
						gif_bind2 = new GifDrawable(getContext().getResources(), R.drawable.guid2_gif);
						gif_bind2.addAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationUpdate(Bitmap arg0) {
								
							}
							
							@Override
							public void onAnimationCompleted() {
								//结束循环
								UIHandler.getInstance().post(new Runnable()  {
									@Override
									public void run() {
										gif_bind2.setRunning(false); 
									}
								});
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (gif_bind2 != null) {
						gifimg_bind.setImageDrawable(gif_bind2);
						curDrawable = gif_bind2;
						gif_bind2.start();
					}
					break;
				// The last step hides the next button, clears the second text line and relabels
				// the main button. The back button keeps the visibility step two gave it.
				case GIF_TYPE_THREE:
					tv_open.setText(R.string.guide_bing2);
					tv_contest.setText("");
					btn_next.setVisibility(View.INVISIBLE);
					mButton.setText(R.string.guide_bing3);
					try {
						gif_bind3 = new GifDrawable(getContext().getResources(), R.drawable.use_xinpian_old);
						gif_bind3.addAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationUpdate(Bitmap arg0) {
							}
							@Override
							public void onAnimationCompleted() {
								//结束循环
								UIHandler.getInstance().post(new Runnable()  {
									@Override
									public void run() {
										gif_bind3.setRunning(false);  
									}
								});
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (gif_bind3 != null) {
						gifimg_bind.setImageDrawable(gif_bind3);
						curDrawable = gif_bind3;
						gif_bind3.start();
					}
					break;
				default:
					break;
				}
		}
	
	}

	@Override
	public void onLeave() {
		// Resets the bound-device state and the step index, so the next onCome starts fresh. The
		// drawable is only stopped here; it is recycled when showGifAnim runs next.
		mActionType = -1;
		mViewID = -1;
		flag=false;
		nNum = 0;
		if(curDrawable != null){
			curDrawable.stop();
		}
		delSkin();
	}
	/**
	 * 当有其它view通知过来的时候
	 */
	@Override
	public void viewHandle(Request data) {
		// Action type 0 forwards a navigation target to whichever container hosts this page. For
		// example, a request whose result is some view id produces a new type-0 request with the
		// same id, sent to p_view_login under LoginActivity and to activity_main otherwise. A
		// result of -1 is ignored.
		if(data!=null){
			int view_action_type=data.getIntExtra("view_action_type", -1);
			switch (view_action_type) {
			case 0:
				int view_id=data.getIntExtra("view_action_result", -1);
				if(view_id!=-1){
					Request rqt=new Request();
					rqt.putExtra("view_action_type",0);
					rqt.putExtra("view_action_result", view_id);
					if (AppContext.getInstance().getCurAct() instanceof LoginActivity) {
						updateView( R.id.p_view_login, rqt);
					}else {
						updateView(R.id.activity_main, rqt);
					}
				}
				break;
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				// Action type 2 carries a bundle, typically from the scanner, holding an inner
				// action type, a target view id, the device MAC and the origin flag.
				Bundle mac_data=data.getBundleExtra("view_action_result");
				if (mac_data != null) {
					mActionType=mac_data.getInt("view_action_type", -1);
					mViewID=mac_data.getInt("view_action_result", -1);
					mMacStr=mac_data.getString("user_baby_mac");
					mFromStr=mac_data.getString("view_action_mflag");
					if (mActionType==0) {  
						// For the bind-hand page, this view first tells the target its identity
						// with type 7, then asks the container to show it. Here the container is
						// chosen by the origin flag "view_action_login", not by the current
						// activity.
						if (mViewID==R.id.view_bind_hand) {
							Request rqt=new Request();
							rqt.putExtra("view_action_type", 7);
							rqt.putExtra("view_action_result", this.getIdentity());
							updateView(R.id.view_bind_hand, rqt);
							Request data1=new Request();
							data1.putExtra("view_action_type",0);
							data1.putExtra("view_action_result", R.id.view_bind_hand);
							if (mFromStr.equals("view_action_login")) {
								updateView( R.id.p_view_login, data1);
							}else {
								updateView(R.id.activity_main, data1);
							}
						}else {
							if (mViewID==R.id.view_baby_info) {
								// For the baby-info target, the existence check is started on the
								// UI thread with a progress dialog. A missing MAC or a missing
								// current user shows an error toast instead of sending the
								// request.
								UIHandler.getInstance().post(new Runnable()  {
									@Override
									public void run() {
										if (mMacStr !=  null) {
											UserInfo user=(UserInfo)Constants.getObject("obj_cur_user_info");
											if (user != null) {
												mDialog.showPDnow("正在获取数据请稍候...");
												NetAPI.requestUserBudiuExists(getIdentity(), user.uid, mMacStr);
											}else{
												mDialog.showToast(R.string.usermsg_erro);
											}	
										}else {
											mDialog.showToast(R.string.device_erro);
										}	
									}
								});
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 *当网络返回的时候
	 */
	@Override
	public void netHandle(Request data) {
		// Only responses whose "what_from" equals this view's identity and whose API name is
		// get_experience, budiu_exists or login are handled; all others are ignored here. Parsing
		// and branching run on the ThreadHandler worker.
		if(data!=null){
			int what_form=data.getIntExtra("what_from", -1);
			if(what_form==this.getIdentity()
					&&("get_experience".equals(data.getStringExtra("net_response_api"))
							|| "budiu_exists".equals(data.getStringExtra("net_response_api"))
							|| "login".equals(data.getStringExtra("net_response_api")))){
				ThreadHandler.getInstance().send(new Runnable(){
					@Override
					public void run() {
						String result=data.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						// The raw result string is parsed as a JSON object; net_response_type 0
						// means success and 1 means failure.
						final JsonObject obj=(JsonObject) parser.parse(result);
						switch (data.getIntExtra("net_response_type", -1)) {
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable()  {
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}
								});
								return;
							}
							UIHandler.getInstance().post(new Runnable()  {
								@Override
								public void run() {
									// The progress dialog is dismissed first on every successful
									// response before the per-API handling.
									mDialog.DisMissPDnow();
								}
								});
							if ("get_experience".equals(data.getStringExtra("net_response_api"))) {
								// get_experience returns a MAC in "data". It becomes both the
								// experience MAC and the current MAC, and then a login is sent
								// with the stored phone and password. That login's response comes
								// back here under the "login" branch.
								String mac = obj.get("data").getAsString();
								AppData.getInstance().putString("experience_baby_mac", mac);
								AppData.getInstance().putString("cur_baby_mac", mac);
								UIHandler.getInstance().post(new Runnable()  {
									@Override
									public void run() {
										String phone = AppData.getInstance().getString("user_phone");
										String password = AppData.getInstance().getString("user_password");
										NetAPI.requestUserLogin(getIdentity(), phone, password);
									}
								});
							}else if ("login".equals(data.getStringExtra("net_response_api"))) {
								Gson gson = new Gson();
								// The "data" element is mapped onto UserInfo and stored under
								// obj_cur_user_info, the same key that onCome and viewHandle read.
								final UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
								if (info != null) {
									Constants.putObject("obj_cur_user_info", info);
									if (info.babylist != null && info.babylist.length > 0) {
										final String pid = AppData.getInstance().getString("user_phone");
										String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
										// With no stored current MAC, the first baby's MAC is
										// used. The loop then writes cur_baby_mac back only for a
										// baby whose MAC matches it.
										if (cur_baby_mac == null) {
											cur_baby_mac = info.babylist[0].mac;
										}
										for (int i = 0; i < info.babylist.length; i++) {
											if (info.babylist[i] != null) {
												// Each baby's age is stored as a string, for example
												// "3", computed by getAge from the birthday text.
												info.babylist[i].baby_age = getAge(info.babylist[i].baby_birthday) + "";
												if (!TextUtils.isEmpty(info.babylist[i].mac)
														&& info.babylist[i].mac.equals(cur_baby_mac)) {
													AppData.getInstance().putString("cur_baby_mac", info.babylist[i].mac);
												}
											}
										}
										UIHandler.getInstance().post(new Runnable()  {
											@Override
											public void run() {
												// Downloads run only when the user directory exists.
												// Files go into a folder named by the MD5 of the
												// phone: the user's avatar as MD5(phone).jpg, and
												// each baby's icon as MD5(phone + mac).jpg. Icons
												// that are empty or the literal text "null" are
												// skipped, as are babies without a MAC.
												if (AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) != null) {
													//创建相应目录
													String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid);
													FileUtil.mkdirs(path);

													String yp_http = ServerUrl.of("http://images.example");
													if(!TextUtils.isEmpty(info.hicon) && !"null".equals(info.hicon)) {
														NetAPI.requestDownloadUserImg(getIdentity(), yp_http + info.hicon, path + File.separator + MD5Utils.getMD5(pid) + ".jpg");
													}
													for (int i = 0; i < info.babylist.length; i++) {
														if (info.babylist[i] != null) {
															if(!TextUtils.isEmpty(info.babylist[i].baby_icon) && !TextUtils.isEmpty(info.babylist[i].mac)
																	&& !"null".equals(info.babylist[i].baby_icon)) {
																NetAPI.requestDownloadBabyImg(getIdentity(), yp_http + info.babylist[i].baby_icon
																		, path + File.separator + MD5Utils.getMD5(pid + info.babylist[i].mac) + ".jpg");
															}
														}
													}
												}
											}
										});
									}
									// After login, LoginActivity is asked to show view_safe with
									// action type 0. The main activity gets type 6 for view_safe,
									// and view_safe itself then receives type 5.
									Request rqt=new Request();
									if (AppContext.getInstance().getCurAct() instanceof LoginActivity) {
										rqt.putExtra("view_action_type",0);
										rqt.putExtra("view_action_result", R.id.view_safe);
										updateView( R.id.p_view_login, rqt);
									}else {
										rqt.putExtra("view_action_type",6);
										rqt.putExtra("view_action_result", R.id.view_safe);
										updateView(R.id.activity_main, rqt);
										Request update = new Request();
										update.putExtra("view_action_type", 5);
										updateView(R.id.view_safe, update);
									}
								}else {
									Log.i(TAG, "UserInfo is null!");
									UIHandler.getInstance().post(new Runnable()  {
										@Override
										public void run() {
											mDialog.showToast("Invalid response data");
										}
									});
									return;
								}
							}else if ("budiu_exists".equals(data.getStringExtra("net_response_api"))) {
								// A "1" reply stores the scanned MAC as cur_bind_baby_mac and
								// opens the baby-info page. A "2" reply and any other reply each
								// show a different auto-closing message.
								String ret=obj.get("data").getAsString();
								if ("1".equals(ret)) {//进入宝宝信息页面
									AppData.getInstance().putString("cur_bind_baby_mac", mMacStr);
									Request data1=new Request();
									data1.putExtra("view_action_type",0);
									data1.putExtra("view_action_result", R.id.view_baby_info);
									if (AppContext.getInstance().getCurAct() instanceof LoginActivity) {
										updateView( R.id.p_view_login, data1);
									}else {
										updateView(R.id.activity_main, data1);
									}	
								}else if ("2".equals(ret)) {
									UIHandler.getInstance().post(new Runnable()  {
										@Override
										public void run() {
											// Both error messages are shown 200 ms after posting.
											mDialog.showPDautoClose(AppContext.getInstance().getContext().getString(R.string.no_num_erro));
										}
									},200);
								}else {
									UIHandler.getInstance().post(new Runnable()  {
										@Override
										public void run() {
											mDialog.showPDautoClose(AppContext.getInstance().getContext().getString(R.string.no_num_erro_hand));
										}
									},200);
								}
							}
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							// On failure, the progress dialog is always dismissed, and the
							// server's "data" text is shown only when non-empty.
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable()  {
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}
								});
								return;
							}
							final String message = obj.get("data").getAsString();
							UIHandler.getInstance().post(new Runnable()  {
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									if(!TextUtils.isEmpty(message)){
										mDialog.showPDautoClose(message);
									}
								}
							});
							break;
						default:
							break;
						}
					}
				});
			}
		}
	}
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	/** 换肤 */
	public void changeSkin() {
	}
	
	/** 删除皮肤 */
	public void delSkin() {
		// Called from onLeave; it passes false where onCome passes true for the same left bar
		// drawable.
		SkinTools.getSkinDrawable(Bar.showLeftView(this, 1, R.drawable.common_top_leftwhite), "common_top_leftwhite", 1, false);
	}
	@Override
	public void onClick(View v) {
		// Every click is handed to MonkeyClick with click id 0 and this object as callback, so the
		// real handling happens in onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, final View v, int position) {
		if (v != null) {
			switch (v.getId()) {
			// The back area asks the main activity to handle action type 3.
			case R.id.bar_rl_left:
				Request rqt=new Request();
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_main, rqt);
				break;
			case R.id.bar_rl_right:
				// Logout inside the login flow marks the parent LoginView as an end node and then
				// restarts it on the login view. If the parent is not a LoginView, nothing
				// happens. In the main activity, logout is a type-0 request for view_login.
				if (AppContext.getInstance().getCurAct() instanceof LoginActivity) {
					if (getParent() != null && getParent() instanceof LoginView) {
						final LoginView login =  (LoginView) getParent();
						login.setEndNode(true);
						UIHandler.getInstance().post(new Runnable()  {
							@Override
							public void run() {
								Request rqt=new Request();
								rqt.setClass(LoginView.class);
								rqt.putExtra("view_id_key", R.id.view_login);
								login.startView(rqt);
							}
						});
					}
				}else {
					Request rqt1=new Request();
					rqt1.putExtra("view_action_type", 0);
					rqt1.putExtra("view_action_result", R.id.view_login);
					updateView(R.id.activity_main, rqt1);
				}
				break;
			case R.id.btn_next:
				// Clamped at the last step, so pressing next on step 2 keeps nNum at 2, and
				// showGifAnim still reloads that step.
				nNum++;
				if (nNum >= 2) {
					nNum = 2;
				}
				showGifAnim(nNum);
				break;
			case R.id.btn_next_left:
				// Clamped at 0; pressing back on step 0 reloads step one.
				nNum--;
				if (nNum <= 0) {
					nNum = 0;
				}
				showGifAnim(nNum);
				break;
			case R.id.btn_adddevice:
				mButton.setVisibility(View.VISIBLE);
				// Opens the scanner from the current activity with request code 1000. The extras
				// carry action type 7 and this view's identity.
				Intent intent = new Intent(AppContext.getInstance().getCurAct(), MipcaActivity.class);
				intent.putExtra("view_action_type",7);
				intent.putExtra("view_action_result", this.getIdentity());
				AppContext.getInstance().getCurAct().startActivityForResult(intent, 1000);
				break;
			}
		}
	}
	
	/**
	 * Returns only the difference in calendar years, ignoring month and day: a birth year two
	 * below the current year gives 2, even before the birthday. The same year, a later year, or a
	 * null or unparsable string gives 0.
	 */
	private int getAge(String birthday) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int yearNow = calendar.get(Calendar.YEAR);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date brithday = sdf.parse(birthday);
			calendar.setTime(brithday);
			if (calendar.get(Calendar.YEAR) < yearNow) {
				return yearNow - calendar.get(Calendar.YEAR);
			}
		} catch (Exception ex) {
			Log.i(TAG, ex);
		}
		return 0;
	}
}
