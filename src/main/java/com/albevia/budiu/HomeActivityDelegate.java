/*
 * Runs a home screen with three bottom tabs, each backed by a fragment that is created on first
 * use and afterwards only hidden or shown in one container, plus a stack of secondary views
 * managed by the activity's AppViewManager in a separate container. onCreate must run first: it
 * stores the activity, binds the tab views, installs the view manager and selects the safe tab.
 * Other views send requests to viewHandle, which posts work to the UI handler to change tabs, open
 * views, go back, toggle a mask or show first-run guides. A version check started in onResume
 * returns through netHandle, which parses on a worker thread and then posts an update dialog to
 * the UI. mCurViewId is -1 when no secondary view is open; gotoView, onFinish and onBackPressed
 * all use it.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.GetLocationPosition;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.VersionUpdate;
import com.albevia.budiu.framework.view.AppView;
import com.albevia.budiu.framework.view.AppViewManager;
import com.albevia.budiu.framework.view.ViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements OnClickListener only to route tab taps through MonkeyClick, which calls back into
 * onClickMonkey with this object as handler.
 */
public class HomeActivityDelegate implements View.OnClickListener, CallBackClickHandler{
	private static final String TAG = HomeActivityDelegate.class.getSimpleName();
	public static final String FROM_VIEW = "from_view";

	private FragmentActivity mActivity;
	private FragmentManager mFragmentManager;
	/**
	 * The tab fragment now on screen; onComeFragment, onLeaveFragment and onFinish test it with
	 * instanceof to pick which of the three fragment fields to notify.
	 */
	private Fragment mCurFragment;
	private Fragment mDelFragment;
	private DialogUtils mDialog = DialogUtils.getInstance();

	/**
	 * Records which host view (safe, health or setting) secondary views are started in; it is
	 * chosen when a view opens while none is open and is reused for later views.
	 */
	private static final int VIEW_TYPE_SAFE = 0;
	private static final int VIEW_TYPE_HEALTH = 1;
	private static final int VIEW_TYPE_SETTING = 2;
	private RelativeLayout btn_safe;
	private RelativeLayout btn_health;
	private RelativeLayout btn_setting;
	private ImageView img_safe;
	private ImageView img_health;
	private ImageView img_setting;
	private TextView tv_safe;
	private TextView tv_health;
	private TextView tv_setting;

	private HomeSafeFragment mSafeFragment;
	private HomeHealthFragment mHealthFragment;
	private HomeSettingFragment mSettingFragment;

	/**
	 * Time of the last accepted tab tap or map load; onClickMonkey ignores taps within 300 ms
	 * after it.
	 */
	private long mLastTime = 0;
	/**
	 * -1 means no tab has been chosen yet; switchFragment returns early when asked for the tab
	 * already here.
	 */
	private int mCurFragmentId = -1;
	/**
	 * -1 means no secondary view is open, so the tab content is visible.
	 */
	private int mCurViewId = -1;
	private int mCurViewType = -1;

	/**
	 * Cleared when the safe fragment is first created and set again by setMapLoaded; while false,
	 * tab taps are ignored.
	 */
	private boolean mMapLoaded = true;

	private String curVersion = "";
	private String updateTime = "";
	private Dialog mUpdateDialog = null;
	private View mFlagView = null;

	private RelativeLayout fl_guide,fl_blueth;
	
	//是否跳转到安全页
	private boolean mGotoSafePage = false;
	
	/**
	 * switchFragment checks only its keys, the three tab ids, to decide whether to reset the tab
	 * buttons before highlighting one.
	 */
	static HashMap<Object, Object> mTypemap ;
	/**
	 * Must run before the first switchFragment, which uses the tab views and mTypemap; the map is
	 * rebuilt on each call.
	 */
	private void initView(){
		mTypemap = new HashMap<Object, Object>();
		mActivity.findViewById(R.id.btn_safe_ah).setOnClickListener(this);
		mActivity.findViewById(R.id.btn_health_ah).setOnClickListener(this);
		mActivity.findViewById(R.id.btn_setting_ah).setOnClickListener(this);
		fl_guide = (RelativeLayout) mActivity.findViewById(R.id.rl_main_guide);
		mTypemap.put(R.id.view_safe, R.string.safe);
		mTypemap.put(R.id.view_health, R.string.health);
		mTypemap.put(R.id.view_setting, R.string.persional);
		btn_safe = (RelativeLayout) mActivity.findViewById(R.id.btn_safe_ah);
		btn_health = (RelativeLayout) mActivity.findViewById(R.id.btn_health_ah);
		btn_setting = (RelativeLayout) mActivity.findViewById(R.id.btn_setting_ah);
		img_safe = (ImageView)mActivity.findViewById(R.id.img_safe);
		img_health = (ImageView)mActivity.findViewById(R.id.img_health);
		img_setting = (ImageView)mActivity.findViewById(R.id.img_setting);
		tv_safe = (TextView)mActivity.findViewById(R.id.tv_safe);
		tv_health= (TextView)mActivity.findViewById(R.id.tv_health);
		tv_setting= (TextView)mActivity.findViewById(R.id.tv_setting);
		// Marks the safe tab as selected at start, matching the switchFragment(R.id.view_safe)
		// that onCreate makes next.
		tv_safe.setTextColor(0xff71b426);
		SkinTools.getSkinDrawable(img_safe, "delegate_safe_selected", 1, true);
	}
	/**
	 * Puts all three tab labels and icons into their unselected look; switchFragment then
	 * highlights one.
	 */
	private void initBtn(){
		tv_safe.setTextColor(0xff666666);
		tv_health.setTextColor(0xff666666);
		tv_setting.setTextColor(0xff666666);
		SkinTools.getSkinDrawable(img_safe, "delegate_safe_default", 1, true);
		SkinTools.getSkinDrawable(img_health, "delegate_health_default", 1, true);
		SkinTools.getSkinDrawable(img_setting, "delegate_my_default", 1, true);
	}

	@SuppressWarnings("deprecation")
	public void setTextImag(Button btnview,int resId){
		 Drawable drawable = mActivity.getResources().getDrawable(resId);
		 drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		 btnview.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * mCurViewId is first refreshed from the view manager's primary view; if that equals view_id,
	 * nothing is done.
	 */
	public void gotoView(final int view_id){
		AppViewManager viewManager = ((ViewActivity)mActivity).getAppViewManager();
		final AppView view = viewManager.getPrimaryView();
		if(view != null){
			mCurViewId =  view.getIdentity();
		}
		
		if(mCurViewId != view_id){
			// The previous id is kept in a final local because the Runnable runs later and needs
			// to know whether a view was already open.
			final int old_view_id = mCurViewId;
			mCurViewId = view_id;
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					onLeaveFragment();
					Request rqt = null;
					// With no view open, the host is picked from view_id and stored in
					// mCurViewType; for example view_faq sets VIEW_TYPE_SETTING and starts
					// HomeSettingView. Later views reuse the stored type.
					if(old_view_id == -1){
						switch(view_id){
						case R.id.view_fencelist:
						case R.id.view_bluetooth:
						case R.id.view_message:
						case R.id.view_bind_hand:
						case R.id.view_baby_info:
							Log.v(TAG,"mCurViewType = VIEW_TYPE_SAFE");
							mCurViewType = VIEW_TYPE_SAFE;
							rqt = new Request(HomeSafeView.class);
							break;
						case R.id.view_personal_settings:
						case R.id.view_system_settings:
						case R.id.view_budiu_store:
						case R.id.view_feedback_edit:
						case R.id.view_faq:
						case R.id.view_baby_list:
						case R.id.view_monit_baby:
						case R.id.view_about_us:
						case R.id.view_voice:
						case R.id.view_voice_use:
						case R.id.view_bind_device:
						case R.id.view_budiu_point:
							Log.v(TAG,"mCurViewType = VIEW_TYPE_SETTING");
							mCurViewType = VIEW_TYPE_SETTING;
							rqt = new Request(HomeSettingView.class);
							break;
						case R.id.view_health_pkshare:
							Log.v(TAG,"mCurViewType = VIEW_TYPE_HEALTH");
							mCurViewType = VIEW_TYPE_HEALTH;
							rqt = new Request(HomeHealthView.class);
							break;
						default:
							break;
						}
					}else{
						if(mCurViewType == VIEW_TYPE_SAFE){
							Log.v(TAG,"mCurViewType === VIEW_TYPE_SAFE");
							rqt = new Request(HomeSafeView.class);
						}else if(mCurViewType == VIEW_TYPE_HEALTH){
							Log.v(TAG,"mCurViewType === VIEW_TYPE_HEALTH");
							rqt = new Request(HomeHealthView.class);
						}else if(mCurViewType == VIEW_TYPE_SETTING){
							Log.v(TAG,"mCurViewType === VIEW_TYPE_SETTING");
							rqt = new Request(HomeSettingView.class);
						}						
					}
					
					// The host view receives the target id under "view_id_key".
					rqt.putExtra("view_id_key", view_id);
					((ViewActivity)mActivity).getAppViewManager().startView(rqt);
					// The bluetooth guide appears only on the first visit: the flag defaults to
					// true and is written false before the guide is positioned; later visits hide
					// the guide layout.
					if(view_id == R.id.view_bluetooth){
						View Viewblueth = (View)UIControler.getInstance().getViewByID(R.id.view_bluetooth);
						fl_blueth = (RelativeLayout)Viewblueth.findViewById(R.id.fl_blueth);
						boolean first_enter = AppData.getInstance().getBoolean("guide_blueth_first", true);
						if(first_enter){
							AppData.getInstance().putBoolean("guide_blueth_first", false);
							getBluethLocation();
							Viewblueth.invalidate();
						}else{
							fl_blueth.setVisibility(View.GONE);
							Viewblueth.invalidate();
						}
					}
					// Shows the secondary view container over the tab content; onFinish reverses
					// these two visibilities.
					mActivity.findViewById(R.id.fl_root_content).setVisibility(View.VISIBLE);
					mActivity.findViewById(R.id.ll_main_content).setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Tells the current tab fragment it is visible again; onLeaveFragment is its counterpart when
	 * a tab or view covers it.
	 */
	private void onComeFragment(){
		if(mCurFragment != null){
			if(mCurFragment instanceof HomeSafeFragment){
				mSafeFragment.onCome();
			}else if(mCurFragment instanceof HomeHealthFragment){
				mHealthFragment.onCome();
			}else if(mCurFragment instanceof HomeSettingFragment){
				mSettingFragment.onCome();
			}
		}
	}
	
	private void onLeaveFragment(){
		if(mCurFragment != null){
			if(mCurFragment instanceof HomeSafeFragment){
				mSafeFragment.onLeave();
			}else if(mCurFragment instanceof HomeHealthFragment){
				mHealthFragment.onLeave();
			}else if(mCurFragment instanceof HomeSettingFragment){
				mSettingFragment.onLeave();
			}
		}
	}
	    /*
        *判断是否是体验用户
        */
        private boolean isExperienceUser(int view_id){
            boolean ret = false;
            if (view_id== R.id.view_setting){//是体验用户， 不让跳设置的fragment
                String phoneNum = AppData.getInstance().getString("user_phone");
                String exp_pid = AppData.getInstance().getString("experience_user_pid");
                if (!TextUtils.isEmpty(exp_pid) && exp_pid.equals(phoneNum)){
                    //弹dialog
                    showPromptDialog();
                    ret = true;
                }

            }
            return ret;
        }

	/**
	 * Changes tab by hiding the current fragment and adding the new one on first use or showing it
	 * otherwise, then highlights its button. Returns early for the tab already shown or a blocked
	 * experience user.
	 */
	public void switchFragment(int view_id){
	    if (mCurFragmentId==view_id || isExperienceUser(view_id)){
	        return;
	    }
		final int fragment_id = view_id;
		mCurFragmentId = fragment_id;
		((ViewActivity)mActivity).getAppViewManager().clearViews(null);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if(mCurFragment != null) {
			transaction.hide(mCurFragment);
			// runOnUiThread runs the Runnable at once when called on the UI thread, so onLeave
			// then fires before the transaction is committed.
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					onLeaveFragment();
				}
			});
		}
		if(mTypemap.containsKey(fragment_id)){
			initBtn();
		}
		switch(fragment_id){
		case R.id.view_health:
			if(mHealthFragment == null){
				mHealthFragment = new HomeHealthFragment();
				transaction.add(R.id.fl_content, mHealthFragment);
			}else{
				transaction.show(mHealthFragment);
			}
			tv_health.setTextColor(0xff01b41e);
			SkinTools.getSkinDrawable(img_health, "delegate_health_selected", 1, true);
			mCurFragment = mHealthFragment;
			break;
		case R.id.view_safe:
			if(mSafeFragment == null){
				// The new safe fragment blocks tab taps until setMapLoaded is called.
				mMapLoaded = false;
				mSafeFragment = new HomeSafeFragment();
				transaction.add(R.id.fl_content, mSafeFragment);
			}else{
				transaction.show(mSafeFragment);
			}
			tv_safe.setTextColor(0xff01b41e);
			SkinTools.getSkinDrawable(img_safe, "delegate_safe_selected", 1, true);
			mCurFragment = mSafeFragment;
			break;
		case R.id.view_setting:
			if(mSettingFragment == null){
				mSettingFragment = new HomeSettingFragment();
				transaction.add(R.id.fl_content, mSettingFragment);
			}else{
				transaction.show(mSettingFragment);
			}

			tv_setting.setTextColor(0xff01b41e);
			SkinTools.getSkinDrawable(img_setting, "delegate_my_selected", 1, true);
			mCurFragment = mSettingFragment;
			break;
		}

		transaction.commit();
		// Runs the commit at once, so the fragment is already added or shown when onComeFragment
		// runs below.
		mFragmentManager.executePendingTransactions();
		
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				onComeFragment();
			}
		});
	}

	/**
	 * Also stamps mLastTime, so the 300 ms tap window starts from the moment the map finished
	 * loading.
	 */
	public void setMapLoaded(){
		mActivity.runOnUiThread(new Runnable(){
			public void run(){
				mLastTime = System.currentTimeMillis();
				mMapLoaded = true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		MonkeyClick.getInstance().onClick(0, null, null,null, v, -1, this);
	}


	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		int view_id= -1;
		if(view != null){
			switch(view.getId()){
			case R.id.btn_safe_ah: 
				view_id= R.id.view_safe;
				break;
			case R.id.btn_health_ah:
				view_id= R.id.view_health;
				break;
			case R.id.btn_setting_ah:
				view_id= R.id.view_setting;
				break;
			default:
				break;
			}
			if(view_id != -1){
				long ctime = System.currentTimeMillis();
				if(ctime >= mLastTime + 300 && mMapLoaded){
					mLastTime = ctime;
					switchFragment(view_id);
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void viewHandle(Request data){
		if(data != null){
			switch(data.getIntExtra("view_action_type", -1)){
			case 0:
			{
				Log.i(TAG,"viewHandle VIEW_ACTION_GOTO");
				final int view_id = data.getIntExtra("view_action_result", -1);
				// Logout: clears the views, starts LoginActivity and sets mGotoSafePage so onPause
				// returns to the safe tab.
				if(view_id == R.id.view_login){
					UIHandler.getInstance().postAtFrontOfQueue(new Runnable(){
						public void run(){
							((ViewActivity)mActivity).getAppViewManager().clearViews(null);
							//退出账号，跳转到安全页
							mGotoSafePage = true;
							Intent intent = new Intent();
							intent.setClass(mActivity, LoginActivity.class);
							mActivity.startActivity(intent);
						}			
					});
				}else{
					UIHandler.getInstance().post(new Runnable(){
						public void run(){            
							if(view_id != -1){
		                                                        gotoView(view_id);
		                                                }
						}			
					});
				}
				break;
			}
			// Action 3 goes back, 4 clears the view stack and 6 switches to the tab id given in
			// "view_action_result".
			case 3:
				UIHandler.getInstance().postAtFrontOfQueue(new Runnable(){
					public void run(){						
						mActivity.onBackPressed();
					}			
				});
				break;
			case 4:
				UIHandler.getInstance().postAtFrontOfQueue(new Runnable(){
					public void run(){
						((ViewActivity)mActivity).getAppViewManager().clearViews(null);					
					}			
				});
				break;
			case 6:
				final int page_id = data.getIntExtra("view_action_result", -1);
				UIHandler.getInstance().post(new Runnable(){
					public void run(){
						switchFragment(page_id);
					}			
				});						
				break;
			// Action 8 shows the mask layer; its empty click listener makes the mask take taps so
			// the views under it get none. Action 9 hides it again.
			case 8:
				UIHandler.getInstance().postAtFrontOfQueue(new Runnable(){
					public void run(){
						mActivity.findViewById(R.id.fl_mask_layer).setVisibility(View.VISIBLE);
						mActivity.findViewById(R.id.fl_mask_layer).setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								
							}
							
						});
					}			
				});
				break;
			case 9:
				UIHandler.getInstance().postAtFrontOfQueue(new Runnable(){
					public void run(){
						if(mActivity != null){
							mActivity.findViewById(R.id.fl_mask_layer).setVisibility(View.GONE);
						}
					}			
				});
				break;
			// Actions 11 and 12 show the safe and health guides once each, by the same first-visit
			// flag pattern used for the bluetooth guide.
			case 11:
				UIHandler.getInstance().post(new Runnable(){
	                               public void run(){
	                                    boolean first_enter = AppData.getInstance().getBoolean("guide_safe_first", true);
	                                    if(first_enter){
	                                        getSafeLocation();
	                                        AppData.getInstance().putBoolean("guide_safe_first", false);
	                                    }
				       }          
				});					
				break;
			case 12:
			        UIHandler.getInstance().post(new Runnable(){
                                    public void run(){
                                            boolean first_enter = AppData.getInstance().getBoolean("guide_health_first", true);
                                            if(first_enter){
                                                getHealthLocation();
                                                AppData.getInstance().putBoolean("guide_health_first", false);
                                            }
				     }
                               });
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns today's local date as yyyyMMdd; onResume compares it with the stored date of the
	 * last check, so a new check is requested only when they differ.
	 */
	private String nowTime(){
        	long now_second = System.currentTimeMillis();
                SimpleDateFormat       sdf   =   new   SimpleDateFormat("yyyyMMdd");    
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(now_second);
                Date date = c.getTime();
                return sdf.format(date);
        }
	
	private boolean needUpdate = false;
	private boolean forceUpdate = false;
	
	/**
	 * Only version-check responses tagged with this activity's identity are handled; parsing runs
	 * on the ThreadHandler, and UI work is posted back to the UIHandler.
	 */
	public void netHandle(final Request data){
		if(data != null && data.getIntExtra("what_from", -1) == ((ViewActivity)mActivity).getIdentity()){
			if("budiu_version".equals(data.getStringExtra("net_response_api"))){
				ThreadHandler.getInstance().send(new Runnable(){
					public void run(){
						int type = data.getIntExtra("net_response_type", -1);
						String result = data.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser(); 
						final JsonObject obj = (JsonObject)parser.parse(result);
						switch(type){
						case 0:
							Log.i(TAG,"netHandle NET_RESPONSE_SUCCESS");
							// The date is stored only on success, so after a failed check onResume
							// asks again on the next resume.
							AppData.getInstance().putString("last_update_prompt_time", nowTime());
							JsonObject js_data = obj.get("data").getAsJsonObject();
							final String version = js_data.get("version").getAsString();							
							final String url = js_data.get("url").getAsString();
							String force = js_data.get("coerce").getAsString();

							if(!TextUtils.isEmpty(version)){
								// Compares major, minor and patch numbers in order; for example,
								// curVersion 2.0.7 against 2.1.0 has equal majors and 1 > 0 in the
								// minor part, so an update is needed. With fewer than three parts
								// on either side, nothing is compared.
								String[] old_m = curVersion.split("\\.");
								String[] new_m = version.split("\\.");
								if(new_m.length >= 3 && old_m.length >=3){
									if(Integer.valueOf(new_m[0]) > Integer.valueOf(old_m[0])){
										needUpdate = true;
									}else if(Integer.valueOf(new_m[0]) == Integer.valueOf(old_m[0])){
										if(Integer.valueOf(new_m[1]) > Integer.valueOf(old_m[1])){
											needUpdate = true;
										}else if(Integer.valueOf(new_m[1]) == Integer.valueOf(old_m[1])){
											if(Integer.valueOf(new_m[2]) > Integer.valueOf(old_m[2])){
												needUpdate = true;
											}
										}
									}
									// The update is forced only when it is needed and the server's
									// "coerce" field is "1".
									if(needUpdate && "1".equals(force)){
										forceUpdate = true;
									}
								}
							}
							UIHandler.getInstance().post(new Runnable(){
								public void run(){
									// The forced dialog's cancel does nothing, while the optional
									// dialog's cancel and the no-update path call openApp; update
									// opens the download url in a browser.
									if(needUpdate && !TextUtils.isEmpty(url)){
										String txt = String.format("有新版本啦(%s)，快去升级哦！", version);
										if(forceUpdate){
											mUpdateDialog = VersionUpdate.forceUpdateDialog(AppContext.getInstance().getCurAct(), new VersionUpdate.OnUpdateListener(){
	
												@Override
												public void onUpdate() {
													openBrowser(url);
												}
	
												@Override
												public void onCancel() {
													
												}
												
											}, txt);
										}else{
											mUpdateDialog = VersionUpdate.updateDialog(AppContext.getInstance().getCurAct(), new VersionUpdate.OnUpdateListener(){
	
												@Override
												public void onUpdate() {
													openBrowser(url);
												}
	
												@Override
												public void onCancel() {
													openApp();
												}
												
											}, txt);
										}
	
									}else{
										openApp();
									}
								}
							});
							break;
						case 1:
							Log.i(TAG,"netHandle NET_RESPONSE_FAILED");
							// The failure payload's "data" element is shown as a toast.
							if(obj == null){
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable(){
									public void run(){
										mDialog.showToast("Invalid response data");
									}
								});
								break;
							}

							final String str = JsonUtil.getText(obj.get("data"));
							UIHandler.getInstance().post(new Runnable(){
								public void run(){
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

	/**
	 * Opens the url with a VIEW intent from the current activity that AppContext reports, not from
	 * mActivity.
	 */
	private void openBrowser(final String url){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		AppContext.getInstance().getCurAct().startActivity(intent);
	}


	private void openApp(){
	}

	/**
	 * Order matters: mActivity must be set before initView reads views, and the view manager must
	 * be installed before switchFragment clears its views.
	 */
	protected void onCreate(FragmentActivity activity, Bundle savedInstanceState) {
                mActivity = activity;
		//设置版本号
		curVersion = "2.0.7";

		mFragmentManager = mActivity.getSupportFragmentManager();
		initView();
		((ViewActivity)mActivity).getAppViewManager().install(R.id.fl_root_content, false);
		switchFragment(R.id.view_safe);
	}

	protected void onNewIntent(Intent intent) {
		//设置版本号
		curVersion = "2.0.7";
                // Reselects the current tab, or the safe tab if none was chosen; because
                // switchFragment ignores the tab already shown, only the first case changes
                // anything. The safe view is then sent action 5.
                switchFragment((mCurFragmentId == -1)?R.id.view_safe:mCurFragmentId);
        	Request update = new Request();
                update.putExtra("view_action_type", 5);
                ((ViewActivity)mActivity).updateView(R.id.view_safe, update);			
	}

	public void onStart() {
	}

	public void onResume() {
                // The stored date defaults to an empty string, which never matches today, so a
                // check is requested on first run.
                updateTime = AppData.getInstance().getString("last_update_prompt_time", "");
		if(updateTime != null){
		    if(!updateTime.equals(nowTime())){
	                NetAPI.requestCheckVersion(((ViewActivity)mActivity).getIdentity(), "2", curVersion);
                    }
		}

	}

	/**
	 * After logout sets mGotoSafePage, the pause caused by LoginActivity clears the views and
	 * resets to the safe tab, once.
	 */
	public void onPause() {
	    	if(mGotoSafePage){
	    	    ((ViewActivity)mActivity).getAppViewManager().clearViews(null);
	    	    switchFragment(R.id.view_safe);
	    	    mGotoSafePage = false;
	    	}
	}

	protected void onSaveInstanceState(Bundle outState) {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * Closes the secondary view layer: it restores the tab content and calls onCome on the current
	 * tab, mirroring the onLeave in gotoView. With no view open it does nothing.
	 */
	public void onFinish() {
                if(mCurViewId != -1){
                        mCurViewId = -1;
			mActivity.runOnUiThread(new Runnable(){
				public void run(){
					mActivity.findViewById(R.id.ll_main_content).setVisibility(View.VISIBLE);
					mActivity.findViewById(R.id.fl_root_content).setVisibility(View.GONE);

					if(mCurFragment instanceof HomeSafeFragment){
						mSafeFragment.onCome();
					}else if(mCurFragment instanceof HomeHealthFragment){
						mHealthFragment.onCome();
					}else if(mCurFragment instanceof HomeSettingFragment){
						mSettingFragment.onCome();
					}
				}
			});
                }
	}

	/**
	 * Returns true when back is handled here. With no view open, the task is moved to the
	 * background instead of finishing; a user with no babies on the bind-device view is sent to
	 * logout. Otherwise false is returned.
	 */
	public boolean onBackPressed() {
		boolean back = false;
		if(mCurViewId == -1){
			mActivity.moveTaskToBack(false);
			back = true;
		}else{
			UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
			if(userinfo != null && (userinfo.babylist == null || userinfo.babylist.length <= 0) && mCurViewId == R.id.view_bind_device){
				Request rqt4 = new Request();
				rqt4.putExtra("view_action_type", 0);
				rqt4.putExtra("view_action_result", R.id.view_login);
				((ViewActivity)mActivity).updateView(R.id.activity_main, rqt4);
				back = true;
			}
		}
		return back;
	}

         public void onActivityResult(int requestCode, int resultCode, Intent data) {
                       // For request code 1002, success forwards action 106 wrapped in action 2 to
                       // the bluetooth view; a non-OK result shows the open-failed toast.
                       if(requestCode == 1002){
			        Request rqt = new Request();
				Bundle rqt_data = new Bundle();
				if (resultCode != Activity.RESULT_OK) {
				    Toast.makeText(mActivity, R.string.open_fail, Toast.LENGTH_LONG).show();
				    rqt_data.putInt("view_action_type", 105);
				}else{
				    rqt_data.putInt("view_action_type", 106);
				    rqt.putExtra("view_action_type", 2);
				    rqt.putExtra("view_action_result", rqt_data);
				    ((ViewActivity)mActivity).updateView(R.id.view_bluetooth, rqt);
				}
		 }else if (requestCode == 1000) {
			// For request code 1000, the scan type picks the next step: 0 opens baby info with the
			// scanned mac, 1 opens bind hand and 2 sends action 13 for bind device. The target is
			// the view id given when the intent's action type is 7, else -1.
			if (resultCode == Activity.RESULT_OK && data != null) {
				int result_type = data.getIntExtra("zxing_scan_result_type", -1);

				Request rqt = new Request();
				Bundle rqt_data = new Bundle();
				int come_from = -1;
				int extra_type = data.getIntExtra("view_action_type", -1);
				if(extra_type == 7){
					come_from = data.getIntExtra("view_action_result", -1);
				}

				switch(result_type){
				case 0:								
					rqt_data.putString("user_baby_mac", data.getStringExtra("zxing_scan_result_data"));
					rqt_data.putInt("view_action_type", 0);
					rqt_data.putInt("view_action_result", R.id.view_baby_info);
					rqt_data.putString("view_action_mflag", "view_action_main");
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", rqt_data);
					((MainActivity)mActivity).updateView(come_from, rqt);									
					break;
				case 1:
					rqt_data.putInt("view_action_type", 0);
					rqt_data.putInt("view_action_result", R.id.view_bind_hand);
					rqt_data.putString("view_action_mflag", "view_action_main");
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", rqt_data);
					((MainActivity)mActivity).updateView(come_from, rqt);
					break;
				case 2:
					rqt_data.putInt("view_action_type", 13);
					rqt_data.putInt("view_action_result", R.id.view_bind_device);
					rqt_data.putString("view_action_mflag", "view_action_main");
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", rqt_data);
					((MainActivity)mActivity).updateView(come_from, rqt);
					break;
				}
			}
		} else {
			// Other request codes are handled only when the main activity reports a view to return
			// results to.
			int from_view = ((MainActivity)mActivity).getFromView();
			if(from_view != -1){
        			switch(requestCode){
        			case 101:
        				if (resultCode == Activity.RESULT_OK && null != data) {
        					String picturePath = "";
        		            Uri selectedImage = data.getData();
        		            // A uri with an authority is looked up in the content resolver for its
        		            // file path column; the cursor is closed on both the success and
        		            // failure paths. A uri without an authority uses its own path.
        		            if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
        	                        Cursor cursor = mActivity.getContentResolver().query(selectedImage,
        	                                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        	                        if (null == cursor) {
        	                            Toast.makeText(mActivity, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
        	                            return;
        	                        }
        	                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        	                        if (!cursor.moveToFirst() || columnIndex == -1) {
        	                            cursor.close();
        	                            Toast.makeText(mActivity, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
        	                            return;
        	                        }
        	                        picturePath = cursor.getString(columnIndex);
        	                        cursor.close();
        		                Log.i(TAG, "path=" + picturePath);
        	                    } else {
        	                        Log.i(TAG, "path=" + selectedImage.getPath());
        	                    	picturePath = selectedImage.getPath();
        	                    }

        					Request rqt = new Request();
        					Bundle rqt_data = new Bundle();
                                                rqt_data.putInt("view_action_type", 101);
        					rqt_data.putString("view_action_result", picturePath);
        					rqt.putExtra("view_action_type", 2);
        					rqt.putExtra("view_action_result", rqt_data);
        					((ViewActivity)mActivity).updateView(from_view, rqt);
        		           }
        				break;
        			case 102:
        			    // For request code 102 only success is forwarded, as action 102 wrapped in
        			    // action 2.
        			    if (resultCode == Activity.RESULT_OK) {
        			        Request rqt = new Request();
                                        Bundle rqt_data = new Bundle();
                                        rqt_data.putInt("view_action_type", 102);
                                        rqt.putExtra("view_action_type", 2);
                                        rqt.putExtra("view_action_result", rqt_data);
                                        ((ViewActivity)mActivity).updateView(from_view, rqt);
                                    }
                                    break;
        			}
			}
    		}
	}
	
	/**
	 * Each of these helpers builds a GetLocationPosition for the given target and guide layout;
	 * fl_blueth is set in gotoView before the bluetooth one is called.
	 */
	public void getSafeLocation(){
		new GetLocationPosition(mActivity,mSafeFragment,fl_guide).GetLocation_SafePage();
	}
	public void getHealthLocation(){
		new GetLocationPosition(mActivity,mHealthFragment,fl_guide).GetLocation_healthView();
	}
	public void getBluethLocation(){
		new GetLocationPosition(mActivity,R.id.view_bluetooth,fl_blueth).GetLocation_bluethView();
	}

        /**
         * OK dismisses the dialog and sends the same logout action to activity_main that
         * viewHandle handles; cancel only dismisses it.
         */
        private void showPromptDialog(){
		mDialog.showDialogTCBB(true,AppContext.getInstance().getContext().getString(R.string.try_title),AppContext.getInstance().getContext().getString(R.string.dialog_congtent), AppContext.getInstance().getContext().getString(R.string.ok), AppContext.getInstance().getContext().getString(R.string.cancel),
				new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
				    	    mDialog.DisMissDialog();
					    //点击之后跳转到登陆页
					    Request rqt1 = new Request();
					    rqt1.putExtra("view_action_type", 0);
				            rqt1.putExtra("view_action_result", R.id.view_login);
				            ((ViewActivity)mActivity).updateView(R.id.activity_main, rqt1);	
					}
					},
		       		       new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
					    mDialog.DisMissDialog();
					}
					});
        }
    
}
