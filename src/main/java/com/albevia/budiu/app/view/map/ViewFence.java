/*
 * Lets the user create or edit one circular fence on a map. The center comes from one of several
 * sources: the fence passed in the intent, the server's last location for the stored BabyInfo, the
 * device's own fix, a map tap, or a picked search suggestion. Each center or seek bar change goes
 * through drawCircle, which stores mLatLng and mCurRadius and redraws the circle and marker on the
 * UI thread. Typing in the search box reverse-geocodes the current center to get a city, then
 * shows address suggestions for that city. Finish sends an insert or edit request, and netHandle
 * handles the replies through ThreadHandler. initView must run before onCome, because onCome uses
 * mFinish.
 */
package com.albevia.budiu.app.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.FenceInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.app.view.safe.ViewSafe;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppCircleOptions;
import com.albevia.budiu.framework.map.AppLocation;
import com.albevia.budiu.framework.map.AppMap;
import com.albevia.budiu.framework.map.AppMapPoi;
import com.albevia.budiu.framework.map.AppMarkerOptions;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.StringFilteUtil;
import com.albevia.budiu.framework.widget.FencenameDialog;
import com.albevia.budiu.framework.widget.NumberSeekBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for clicks, seek bar, map taps and network replies, so every callback
 * reads and writes the same fields below.
 */
public class ViewFence extends LVCBase implements View.OnClickListener, CallBackClickHandler, SeekBar.OnSeekBarChangeListener, AppMap.OnAppMapClickListener{
	public final static String TAG = ViewSafe.class.getSimpleName();
	private Fragment mMapFragment;
	private ViewGroup mViewRoot;
	private Activity mAct;
	/**
	 * Radius last computed by drawCircle as 100 + 900 * progress / 100; onLeave resets it to 0.
	 */
	private int mCurRadius;
	/**
	 * Fence being edited; null means add mode, which picks the insert request on finish and makes
	 * onCome ask the server for a start location.
	 */
	private FenceInfo mFenceInfo;
	/**
	 * Overlay handles returned by AppMap.updateOverlay and passed back on the next update; onLeave
	 * removes both overlays before clearing them.
	 */
	private Object mFenceMark;
	private Object mFenceCircle;

	private RelativeLayout mSearchDelete;
	private RelativeLayout mSearchLy;
	private RelativeLayout mSearchHint;
	private RelativeLayout mSearchText;
	private RelativeLayout mEditBg1;
	private RelativeLayout mEditBg2;
	private RelativeLayout mFinish;
	private LinearLayout mllSearchLy;
	private LinearLayout mllFenceName;
	
	private TextView mTvFenceName;
	private ImageView mImgSearch;
	private ImageView img_location;
	private TextView mLocationSearch;
	private AutoCompleteTextView mEdtSearchText;
	private ListView mLvList;
	
	private NumberSeekBar mSeekBar;

	/**
	 * Fence center as {lat, lng}; callers usually replace the whole array, and onLeave sets it to
	 * null, which drawCircle and the text watcher check.
	 */
	private Double[] mLatLng = new Double[2];
	
	public ViewFence(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
	}

	@Override
	public void init() {
		super.init();
	}

	/********************************** LVCBase ↓ **********************************/
	public void initView(final Activity act, Intent intent, ViewGroup view, Fragment mapfragment) {
		// Any null argument stops setup here, before any field is assigned.
		if(act == null || intent == null || view == null || mapfragment == null){
			return;
		}
		
		// A nonzero fence_type selects edit mode and reads the fence parcelable; 0 or a missing
		// extra means add mode.
		int fence_type = intent.getIntExtra("fence_type", 0);
		// 编辑
		if(fence_type != 0){
			mFenceInfo = (FenceInfo) intent.getParcelableExtra("fence");
		}else{
			mFenceInfo = null;
		}
		Log.d(TAG, "ViewFence initView fence_type = " + fence_type + " mFenceInfo = " + mFenceInfo);

		mAct = act;
		mViewRoot = view;
		mMapFragment = mapfragment;
		// New array whose entries stay null until a location arrives; drawCircle skips drawing
		// while either entry is null.
		mLatLng = new Double[2];
		
		AppMap.setOnAppMapClickListener(mMapFragment, this);
		
		Bar.showRightView(mViewRoot, 0, R.string.finish);
		if (fence_type == 0) {
			Bar.showTitleView(mViewRoot, 0, R.string.add_fence);
		} else {

			Bar.showTitleView(mViewRoot, 0, R.string.edit_fence);

		}
		// Applies the skinned back icon; delSkin later passes false for the same drawable.
		SkinTools.getSkinDrawable(Bar
				.showLeftView(mViewRoot, 1, R.drawable.common_top_leftwhite),"common_top_leftwhite",1,true);
        mFinish = (RelativeLayout)mViewRoot.findViewById(R.id.bar_rl_right);
        mViewRoot.findViewById(R.id.bar_rl_right).setOnClickListener(this);
        mViewRoot.findViewById(R.id.bar_rl_left).setOnClickListener(this);

		mTvFenceName = (TextView) mViewRoot.findViewById(R.id.tv_fencename_edit_am);
		mllFenceName = (LinearLayout) mViewRoot.findViewById(R.id.ll_fencename_ly_am);
		mllFenceName.setOnClickListener(this);
		if (mFenceInfo != null) {
			mTvFenceName.setText(mFenceInfo.fence_name);
			
		}
		mEdtSearchText = (AutoCompleteTextView) mViewRoot.findViewById(R.id.actv_location_value_am);
		mEdtSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
		if (mEdtSearchText.getHint() != null) {
			// Resizes only the hint text to 14 dip across its whole length; typed text keeps the
			// field's own size.
			SpannableString ss = new SpannableString(mEdtSearchText.getHint());
	        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);
	        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mEdtSearchText.setHint(new SpannableString(ss));
		}
		mEdtSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Pans the window instead of resizing it while the keyboard is up.
					mAct.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		});
		
		mEditBg1 = (RelativeLayout) mViewRoot.findViewById(R.id.re_editbg1);
		mEditBg2 = (RelativeLayout) mViewRoot.findViewById(R.id.re_editbg2);
		mSearchLy = (RelativeLayout) mViewRoot.findViewById(R.id.rl_search_text_ly_am);
		mSearchHint = (RelativeLayout) mViewRoot.findViewById(R.id.re_search_hint);
		mSearchDelete = (RelativeLayout) mViewRoot.findViewById(R.id.rl_search_delete_ly_am);
		mSearchText = (RelativeLayout) mViewRoot.findViewById(R.id.re_search_text_ly);
		mllSearchLy = (LinearLayout) mViewRoot.findViewById(R.id.ll_search_ly_am);
		mLocationSearch = (TextView) mViewRoot.findViewById(R.id.tv_location);
		mImgSearch = (ImageView) mViewRoot.findViewById(R.id.img_search);
		img_location = (ImageView) mViewRoot.findViewById(R.id.img_location);

		mSearchHint.setOnClickListener(this);
		mSearchDelete.setOnClickListener(this);

		mLvList = (ListView) mViewRoot.findViewById(R.id.lv_route_list_am);
		// Starts with an empty adapter; each suggestion result swaps in a new adapter.
		mLvList.setAdapter(new SimpleAdapter(mAct, new ArrayList<HashMap<String, String>>(), R.layout.route_items, new String[]{"route"}, new int[]{R.id.online_user_list_item_textview}));

		mSeekBar = (NumberSeekBar) mViewRoot.findViewById(R.id.ns_numberSeekBar_am);
		mSeekBar.setTextSize(20);
		mSeekBar.setTextColor(Color.WHITE);
		mSeekBar.setMyPadding(10, 10, 10, 10);
		mSeekBar.setImagePadding(0, 0);
		mSeekBar.setTextPadding(0, 0);
		// Progress 50 gives drawCircle a starting radius of 100 + 900*50/100 = 550.
		mSeekBar.setProgress(50);
		mSeekBar.setOnSeekBarChangeListener(this);

		if (mFenceInfo != null){
			Double[] lat_lng  = new Double[2];
			// Unparsable or null coordinates end initView here, so the map is not drawn and the
			// text watcher and long-click settings below are not installed.
			try {
				lat_lng[0] = Double.parseDouble(mFenceInfo.lat);
				lat_lng[1] = Double.parseDouble(mFenceInfo.lng);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			mLatLng = lat_lng;

			// drawCircle needs mSeekBar and mAct, so this call must come after both are set above.
			drawCircle(mLatLng);

			act.runOnUiThread(new Runnable(){
				public void run() {
					AppMap.zoomMap(mMapFragment, mLatLng, (float) 14);
				}				
			});
			setAdress(mLatLng);
		}
		mEdtSearchText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int start,
					int before, int count) {

				// Non-empty text shows the clear button, swaps the edit backgrounds and fetches
				// suggestions; empty text hides the list and restores the first background.
				if(cs != null && cs.length() > 0){
					final String key = cs.toString();
					// The isShown check keeps the swap from repeating on every keystroke.
					if(mSearchDelete != null && !mSearchDelete.isShown()){
						mSearchDelete.setVisibility(View.VISIBLE);
						mEditBg1.setVisibility(View.INVISIBLE);
						mEditBg2.setVisibility(View.VISIBLE);
					}
					// Suggestions need a city, so the current center is reverse-geocoded first;
					// key holds the text as it was when this keystroke fired.
					if(mLatLng != null){
						AppMap.getLatLngToAddress(mLatLng, new AppMap.OnAppGetGeoCoderResultListener() {
							public void onFailed(){
							}

							@Override
							public void onAppGetGeoCodeResult(Double[] latlng) {
							}

							@Override
							public void onAppGetReverseGeoCodeResult(
									final String city, String address) {
								if(city != null){
									AppMap.getSuggestionList(city, key, new AppMap.OnAppGetSuggestionResultListener() {
										
										@Override
										public void onFailed() {
										}
										
										@Override
										public void OnAppGetSuggestionResult(
												List<String> result_list) {
											// Each suggestion becomes a one-entry map under
											// "route", the key SimpleAdapter binds to the item
											// text view.
											final ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
											for(int i = 0 ; i < result_list.size() ; i ++){
												 HashMap<String,String> hashmap = new HashMap<String,String>();
												 hashmap.put("route",result_list.get(i));
												 list.add(hashmap);
											}
											final SimpleAdapter aAdapter = new SimpleAdapter(mAct, list, R.layout.route_items,
													new String[] {"route"}, new int[] {R.id.online_user_list_item_textview});
											if(mLvList != null){
												mLvList.setAdapter(aAdapter); 
												// The listener reads from the same list that backs
												// the adapter, so click positions match the rows
												// shown.
												mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
														String address = list.get(position).get("route");
														mEdtSearchText.setText(address);
														// Geocodes the chosen suggestion within the same
														// city to move the center, then hides the list.
														findAddress(city,address);
														mLvList.setVisibility(View.INVISIBLE);
													}
												});
												aAdapter.notifyDataSetChanged();
										   }	
										}
									});
								}
							}

							@Override
							public void onAppGetReverseGeoCodeDetail(
									String city, String district,
									String province, String street,
									String streetNumber) {
							}
						});
					}
					// The list is shown at once, so it keeps showing the previous adapter's rows
					// until the new suggestions arrive.
					if(mLvList != null){
						mLvList.setVisibility(View.VISIBLE);
					}
				}else{
					if(mLvList != null){
						mLvList.setVisibility(View.INVISIBLE);
					}
					if(mSearchDelete != null){
						mSearchDelete.setVisibility(View.INVISIBLE);
						mEditBg2.setVisibility(View.INVISIBLE);
						mEditBg1.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		/* 监听edittext添加结束 */
		Log.i(TAG, "Build.DEVICE == " + Build.DEVICE);
		// Disable long-click (copy/paste menu) on these devices
		if (!TextUtils.isEmpty(Build.DEVICE) && ("M9".equalsIgnoreCase(Build.DEVICE) || "MX".equalsIgnoreCase(Build.DEVICE) || "mx2".equalsIgnoreCase(Build.DEVICE))
				|| "mx4pro".equalsIgnoreCase(Build.DEVICE)) {
			// The mx4pro test sits outside the isEmpty guard, but comparing a literal with a null
			// Build.DEVICE just yields false.
			if (mEdtSearchText != null) {
				mEdtSearchText.setLongClickable(false);
			}
			if (mTvFenceName != null) {
				mTvFenceName.setLongClickable(false);
			}
		}
	}

	@Override
	public void onCome() {
		/* 编辑皮肤 */
		changeSkin();
		// Re-enables finish, which the finish handler disables while a request is pending.
		mFinish.setClickable(true);

		// Only add mode asks the server for a location; the reply comes back to netHandle as
		// get_uid_status.
		if(mFenceInfo == null){
			BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
			if(baby != null){
				NetAPI.requestGetUIDStatus(getIdentity(), baby.uid, baby.mac);
			}
		}
	}

	@Override
	public void onLeave() {
		delSkin();
		// Drops views and overlays but keeps mMapFragment and fields such as mFinish and mEditBg1,
		// which initView assigns again on the next entry.
		mAct = null;
		mViewRoot = null;
		mFenceInfo = null;
		mSearchDelete = null;

		mTvFenceName = null;
		mEdtSearchText = null;
		mLvList = null;
		mSeekBar = null;
		
		// Each overlay is removed through its stored handle before the handle is cleared.
		AppMap.removeOverlay(mMapFragment, mFenceMark);
		mFenceMark = null;
		AppMap.removeOverlay(mMapFragment, mFenceCircle);
		mFenceCircle = null;
		
		// A null center makes later seek bar callbacks skip drawing until initView creates a new
		// array.
		mLatLng = null;
		mCurRadius = 0;
	}

	/**
	 * Unlike onLeave, this also clears mMapFragment and every layout field.
	 */
	public void onDestroy() {
		if(mMapFragment != null){
		}
		mAct = null;
		mViewRoot = null;
		mMapFragment = null;
		mFenceInfo = null;
		mSearchDelete = null;
		mSearchLy = null;
		mSearchHint = null;
		mSearchText = null;
		mEditBg1 = null;
		mEditBg2 = null;
		mFinish = null;
		mllSearchLy = null;
		mllFenceName = null;
		mTvFenceName = null;
		mImgSearch = null;
		img_location = null;
		mLocationSearch = null;
		mEdtSearchText = null;
		mLvList = null;
		mSeekBar = null;
	}

	/********************************** LVCBase ↑ **********************************/
	
	/*********************************** @Override CallBackClickHandler ↓ ***********************************/
	@Override
	public void viewHandle(final Request data) {
		
	}

	@Override
	public void netHandle(final Request data) {
		// Accepts only replies tagged with this view's identity and one of the three APIs it
		// calls; all others are ignored.
		if (data != null && data.getIntExtra("what_from", -1) == getIdentity()
				&& ("get_uid_status".equals(data.getStringExtra("net_response_api")) || "insert_fence".equals(data.getStringExtra("net_response_api")) || "edit_fence".equals(data.getStringExtra("net_response_api")))) {
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					// Parsed once and shared by the success and failure branches.
					JsonObject obj = (JsonObject) parser.parse(result);
					// 0 means success and 1 means failure; any other value, including the -1
					// default for a missing extra, does nothing.
					switch (data.getIntExtra("net_response_type", -1)) {
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");
							break;
						}
						if("get_uid_status".equals(data.getStringExtra("net_response_api"))){
							// data must be an object with lat and lng; anything else falls back to
							// the device's own position.
							JsonObject loc = (obj.get("data") != null && obj.get("data").isJsonObject()) ? obj.get("data").getAsJsonObject() : null;
							if(loc != null){
								String locatio_lat = loc.get("lat").getAsString();
								String locatio_lng = loc.get("lng").getAsString();
								// onLeave may have nulled the center, so it is recreated before
								// being filled.
								if(mLatLng == null){
									mLatLng = new Double[2];
								}
								mLatLng[0] = Double.parseDouble(locatio_lat);
								mLatLng[1] = Double.parseDouble(locatio_lng);
								
								// drawCircle posts its own UI work; the zoom and the address
								// lookup are posted separately below.
								drawCircle(mLatLng);
								if(mAct != null){
									mAct.runOnUiThread(new Runnable() {
										public void run() {
											AppMap.zoomMap(mMapFragment,mLatLng , (float) 14);
											setAdress(mLatLng);
										}
									});
								}
							}else{
								getCurPhoneLocation();
							}
						} else if("insert_fence".equals(data.getStringExtra("net_response_api")) || "edit_fence".equals(data.getStringExtra("net_response_api"))){
							// Sends view_action_type 5 to the fence list view through updateView,
							// then goes back to it.
							Request rqt = new Request();
							rqt.putExtra("view_action_type", 5);
							updateView(R.id.view_fencelist, rqt);
							// Copied to a local so the posted runnable keeps the activity even if
							// onLeave clears mAct first.
							final Activity act = mAct;
							if(act != null){
								act.runOnUiThread(new Runnable() {
									public void run() {
										act.onBackPressed();
									}
								});
							}
						}
						break;

					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						/*恢复完成按钮*/
						mFinish.setClickable(true);
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");
						}
						String str="";
						// A message is read only when data is a primitive; the toast appears only
						// for insert or edit, and only when the message is not empty.
						if(obj!= null && obj.get("data") != null && obj.get("data").isJsonPrimitive()){
							str = obj.get("data").getAsString();
						}
						
						Log.i(TAG, " "+str);
						if("get_uid_status".equals(data.getStringExtra("net_response_api"))){
							// With no server location, the device's own fix is used instead.
							getCurPhoneLocation();
						}else if("insert_fence".equals(data.getStringExtra("net_response_api")) || "edit_fence".equals(data.getStringExtra("net_response_api"))){
							if(mAct != null){
								final String s=str;
								mAct.runOnUiThread(new Runnable() {
									public void run() {
										if(!TextUtils.isEmpty(s)){
											Toast.makeText(mAct, s, Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}
						break;
					default: 
						break;
					}
				}
			});
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
	/*********************************** @Override CallBackClickHandler ↑ ***********************************/
	
	public void changeSkin(){
		// Applies the skinned search and location icons; delSkin undoes them with false.
		SkinTools.getSkinDrawable(mImgSearch,"fence_search",1,true);
		SkinTools.getSkinDrawable(img_location,"fence_edit_location",1,true);
	}
	
	private void delSkin(){
		SkinTools.getSkinDrawable(mImgSearch,"fence_search",1,false);
		SkinTools.getSkinDrawable(img_location,"fence_edit_location",1,false);
		SkinTools.getSkinDrawable(Bar
				.showLeftView(mViewRoot, 1, R.drawable.common_top_leftwhite),"common_top_leftwhite",1,false);
	}

	@Override
	public void onClick(View view) {
		// Hands every click to MonkeyClick with this as the handler; onClickMonkey below does the
		// work.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
		if(view != null){
		switch (view.getId()) {
		case R.id.rl_search_delete_ly_am:
			// Clear button: restores the first background, empties the text, which also fires the
			// watcher's empty branch, and hides the list.
			mSearchDelete.setVisibility(View.INVISIBLE);
			mEditBg2.setVisibility(View.INVISIBLE);
			mEditBg1.setVisibility(View.VISIBLE);
			if(mEdtSearchText != null){
				mEdtSearchText.setText("");
			}
			if(mLvList != null){
				mLvList.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.re_search_hint:
			if(mSearchHint != null){
				mSearchHint.setVisibility(View.INVISIBLE);
			}
			if(mEdtSearchText != null && mImgSearch != null){
				// Reveals the search field, focuses it and toggles the soft keyboard.
				mSearchText.setVisibility(View.VISIBLE);
				mEdtSearchText.setFocusable(true);
				mEdtSearchText.requestFocus();
				InputMethodManager imm = (InputMethodManager)mEdtSearchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.ll_fencename_ly_am:
			showPromptDialog();
			break;
		case R.id.bar_rl_left:
			if(mAct != null){
				mAct.onBackPressed();
			}
			break;
		case R.id.bar_rl_right:
			// Needs a current BabyInfo, a center and the seek bar; if any is missing, nothing is
			// sent and the button stays enabled.
			BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
			if (baby != null && mLatLng != null && mSeekBar != null){
				/* 围栏名称 */
				String name = mTvFenceName.getText().toString();
				if(TextUtils.isEmpty(name)){
					Toast.makeText(mAct, R.string.fence_nonull, Toast.LENGTH_LONG).show();
					break;
				}
				// Stays disabled until onCome or a failed reply enables it again, so repeated taps
				// do not send duplicate requests.
				mFinish.setClickable(false);
				if (mFenceInfo == null) {
					MobclickAgent.onEvent(mAct, "addsecurity");
					/* 半径 */
					String radius = ""+(100 + 900 * mSeekBar.getProgress()/100);
					// The request string puts longitude first: a center of {lat 1.5, lng 2.5}
					// becomes "2.5,1.5".
					String lnglat = "" + mLatLng[1];
					lnglat = lnglat + "," + mLatLng[0];
					NetAPI.requestSafeAddFence(getIdentity(), baby.phone, baby.mac, name, lnglat, radius, "1");
				} else {
					String radius = "" + (100 + 900 * mSeekBar.getProgress()/100);
					String lnglat = "" + mLatLng[1];
					lnglat = lnglat + "," + mLatLng[0];
					// Same radius and coordinate format as insert, plus the existing fence_id.
					NetAPI.requestSafeEditFence(getIdentity(), baby.phone, baby.mac, mFenceInfo.fence_id, name, lnglat, radius, "1");
				}	
			}
			break;
		default:
			break;
		}
		}
	}

	/**
	 * Only a non-null, non-empty entry replaces the fence name, after
	 * StringFilteUtil.stringFilter; otherwise the dialog closes and the old name stays.
	 */
	private void showPromptDialog() {
		final FencenameDialog alertdialog = new FencenameDialog(mAct);	
		alertdialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (alertdialog.getString() != null && !alertdialog.getString().equals("")) {
					mTvFenceName.setText(StringFilteUtil.stringFilter(alertdialog.getString()));
				}
				alertdialog.dismiss();
			}
		});
		// The keyboard request runs 200 ms later on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				alertdialog.showKeyboard();
			}
		}, 200);
	}
	/**
	 * Asks for a device fix from the UI thread; a fix with at least two entries becomes the
	 * center, is drawn, zoomed to level 14 and turned into an address. Does nothing once mAct is
	 * null.
	 */
	private void getCurPhoneLocation(){
		if(mAct != null){
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					AppLocation.getInstance().requestLocation(new AppLocation.OnAppLocationListener() {
						@Override
						public void onAppLocation(Double[] latlng, double radius) {
							if(latlng != null && latlng.length >= 2){
								mLatLng = latlng;
								drawCircle(mLatLng);
								if(mAct != null){
									mAct.runOnUiThread(new Runnable() {
										public void run() {
											AppMap.zoomMap(mMapFragment,mLatLng , (float) 14);
										}
									});
								}
								setAdress(mLatLng);
							}
						}
					});
				}
			});
		}
	}
				
	/**
	 * The one place that stores the center and recomputes mCurRadius from the seek bar. The posted
	 * drawing reads mLatLng and mCurRadius when it runs, so a newer center set before then is the
	 * one drawn.
	 */
	private void drawCircle(final Double[] latlng){
		if(latlng != null && mSeekBar != null && mAct != null && latlng.length >= 2){
			mLatLng = latlng;
			/*半径*/
			mCurRadius = (100 + 900 * mSeekBar.getProgress()/100);
			mAct.runOnUiThread(new Runnable() {
				public void run() {
					/*初始化围栏*/
					if(mLatLng != null && mLatLng.length >= 2 && mLatLng[0] != null && mLatLng[1] != null){
						AppCircleOptions circle = new AppCircleOptions();
						/*围栏范围*/
						circle.center(mLatLng[0], mLatLng[1]).radius(mCurRadius).fillColor(Color.argb(100, 224, 171, 10)).strokeColor(Color.argb(0, 224, 171, 10)).strokeWidth(5);
						// Clears every overlay on the map before the circle and marker handles are
						// updated.
						AppMap.clearOverlay(mMapFragment);
						mFenceCircle = AppMap.updateOverlay(mMapFragment, mFenceCircle, circle);
						/*画mark*/
						AppMarkerOptions pointmarker=new AppMarkerOptions();
						pointmarker.draggable(false);
						BitmapDrawable bmp=(BitmapDrawable) AppContext.getInstance().getContext().getResources().getDrawable(R.drawable.point);
						pointmarker.icon(bmp.getBitmap());
						pointmarker.position(mLatLng[0], mLatLng[1]);
						// An anchor of 0.5, 0.5 centers the icon on the point.
						pointmarker.anchor(0.5f, 0.5f);
						mFenceMark = AppMap.updateOverlay(mMapFragment, mFenceMark, pointmarker);
					}
				}
			});
		}
	}
	
	/**
	 * Geocodes a picked suggestion; a result with at least two entries becomes the center, is
	 * drawn, zoomed and relabeled, while failures change nothing.
	 */
	private void findAddress(String city , String address){
		AppMap.getAddressToLatLng(city, address, new AppMap.OnAppGetGeoCoderResultListener() {
			@Override
			public void onAppGetReverseGeoCodeDetail(String city,
					String district, String province, String street,
					String streetNumber) {
			}
			@Override
			public void onAppGetReverseGeoCodeResult(String city, String address) {
			}
			@Override
			public void onAppGetGeoCodeResult(Double[] latlng) {
				if(mAct != null && latlng != null && latlng.length >= 2){
					mLatLng = latlng;
					drawCircle(mLatLng);
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							AppMap.zoomMap(mMapFragment,mLatLng , (float) 14);
						}
					});
					setAdress(mLatLng);
				}
			}
			@Override
			public void onFailed() {
			}
		});
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Redraws with the current center on every change; drawCircle reads the progress itself,
		// so the parameters are unused.
		if(mSeekBar != null){
			drawCircle(mLatLng);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(mSeekBar != null){
			// Text turns gray while dragging and white again on release; both edges also redraw.
			mSeekBar.setTextColor(Color.GRAY); 
			drawCircle(mLatLng);
		}
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(mSeekBar != null){
			mSeekBar.setTextColor(Color.WHITE); 
			drawCircle(mLatLng);
		}
	}
	@Override
	public boolean onAppMapPoiClick(AppMapPoi poi) {
		// Always returns false; POI taps are not handled here.
		return false;
	}
	@Override
	public void onAppMapClick(Double[] latlng) {
		// The tapped point is converted with Convert_BD09_To_GCJ02 before it becomes the center,
		// while setAdress receives the unconverted point.
		drawCircle(AppMap.Convert_BD09_To_GCJ02(latlng[0], latlng[1]));
		setAdress(latlng);
	}

	public void onAppMapLoaded() {
		
	}

	public void setAdress(Double[] latlng){
		
		// Writes only the reverse-geocoded address to mLocationSearch on the UI thread; the
		// detail, forward and failure callbacks are empty, so a failed lookup keeps the old text.
		AppMap.getLatLngToAddress(latlng, new AppMap.OnAppGetGeoCoderResultListener() {
			@Override
			public void onAppGetReverseGeoCodeResult(String city,
					final String address){
				if(mAct != null){
					final String s_address=address;
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							mLocationSearch.setText(s_address);
						}
					});
				}
					
			}
			@Override
			public void onAppGetReverseGeoCodeDetail(String city,
					String district, String province, String street,
					String streetNumber) {
			}
			@Override
			public void onAppGetGeoCodeResult(Double[] latlng) {
			}
			@Override
			public void onFailed() {
			}
		});
	}

}
