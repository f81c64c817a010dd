/*
 * Shows one set of recorded track runs on a map fragment and replays them with an avatar that
 * moves along the current run. Each run is either a stationary point (type "0", one "lng,lat"
 * string) or a movement path (a ";"-joined list of such pairs); all runs are drawn once as markers
 * and grey lines, and the selected run is drawn again as a red line. initView must run first: it
 * reads the intent, starts the reverse geocoding that fills the shared address cache, builds the
 * avatar and wires the buttons. onAppMapLoaded or onResume then draws the runs and starts
 * playback. The animation reports each step through drawTrackAnim, which moves the avatar and
 * refreshes the bottom bar and title. onLeave stops playback and removes overlays; the isLeave
 * flag keeps queued UI work from touching the map afterwards.
 */
package com.albevia.budiu.app.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.LocusRun;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.app.view.safe.ViewSafe;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppMap;
import com.albevia.budiu.framework.map.AppMarkerOptions;
import com.albevia.budiu.framework.map.AppPolylineOptions;
import com.albevia.budiu.framework.map.AppTrackAnim;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ViewHealthTrack extends LVCBase implements View.OnClickListener,
		CallBackClickHandler,AppTrackAnim.TrackAnimCallback, AppMap.OnAppMarkerClickListener{
	public static final String TAG = ViewSafe.class.getSimpleName();
	private Activity mAct;
	private ViewGroup mViewRoot;
	private Fragment mMapFragment;
	/**
	 * Runs taken from the "tracks" intent extra; every map and text method reads this list.
	 */
	private ArrayList<LocusRun> mRuns;
	/**
	 * Index into mRuns of the run shown in the bottom bar and highlighted on the map.
	 */
	private int mCurRun;
	private Bitmap mDiudiu;
	private ImageView mDiudiuView;//娃娃头像
	/**
	 * In pixels; set to the avatar bitmap height and used as the base offset of marker info
	 * windows.
	 */
	private int mInfoWinOffset;//弹框位置
	/**
	 * Intrinsic height of the stationary-point marker icon, set while drawing; 0 until trackDraw
	 * has set a marker icon.
	 */
	private int mMarkerPointOffset;
	/**
	 * Address cache keyed by the raw "lng,lat" string of a run point, filled by geocoding
	 * callbacks that may arrive after the text is first drawn.
	 */
	private HashMap<String, String> mTrackPoints = new HashMap<String, String>();
	/**
	 * Handle of the red highlight polyline; itemTrackDraw reuses it so each new selection replaces
	 * the old line.
	 */
	private Object mRunPolyline;
	private AppTrackAnim mTrackAnim;
	private Object mAnimMarker;
	/**
	 * True when the intent does not request auto play; playback then stops at the end of the
	 * selected run.
	 */
	private boolean mIsSegment = false;
	//顶部
	private RelativeLayout returnleft;//返回titlebar
	
	//底部
	private TextView tv_track_from;
	private TextView tv_track_to;
	private ImageView iv_left_icon;
	private ImageButton left;
	private ImageButton play_pause;
	private ImageButton right;
	/**
	 * Marker handles for stationary runs, in drawing order; used for click matching and removal in
	 * onLeave.
	 */
	private ArrayList<Object> mTracksMarker;
	private String stay;
	private String hour;
	private String min;
	private String from;
	private String to;
	
	/**
	 * Bounce phase counter, 1 to 55, derived from the animation step in drawTrackAnim.
	 */
	private int step_num = 0;
	
	/**
	 * "lng,lat" of the stationary run the avatar is currently on, or null during a movement run.
	 */
	private String mCurJumpPoint = null;
	
	/**
	 * Set by onLeave and cleared by onCome; runnables queued to the UI thread check it before
	 * touching the map.
	 */
	private boolean isLeave;

	public ViewHealthTrack(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		
		mTracksMarker = new ArrayList<Object>();
		
		// The fields are still null in the constructor, so each label is always loaded from
		// resources here.
		if (stay == null) {
			stay = context.getString(R.string.stay);
		}
		if (hour == null) {
			hour = context.getString(R.string.hour);
		}
		if (min == null) {
			min = context.getString(R.string.min);
		}
		if (from == null) {
			from = context.getString(R.string.track_from);
		}
		if (to == null) {
			to = context.getString(R.string.track_to);
		}
		
	}
	@Override
	public void init(){
		super.init();
	}
	
	/**
	 * Returns without doing anything if any argument is null, leaving mRuns null so later drawing
	 * does nothing.
	 */
	public void initView(Activity act, Intent intent, ViewGroup root_view, Fragment map_fragment) {
		if (act == null || intent == null || root_view == null || map_fragment == null) {
			return ;
		}
		
		mRuns = intent.getParcelableArrayListExtra("tracks");
		mCurRun = intent.getIntExtra("cur_track", 0);
		// Missing extra means false, so segment mode is the default.
		mIsSegment = !intent.getBooleanExtra("auto_play_track", false);
		// Geocoding is started before the map is drawn so addresses can arrive while the map
		// loads.
		getAddress();
		mTrackAnim = new AppTrackAnim(this, mRuns, 50, 100);
		Log.d(TAG, "ViewFence initView mRuns = "+mRuns);
		
		mAct = act;
		mViewRoot = root_view;
		mMapFragment = map_fragment;
		AppMap.setOnAppMarkerClickListener(mMapFragment, this);
		getBabyAvatar();
		// No avatar is built when there is no current baby info, so mDiudiuView stays null and
		// mInfoWinOffset stays 0.
		if (mDiudiu != null) {
			mInfoWinOffset = mDiudiu.getHeight();
			mDiudiuView = new ImageView(getContext());
			mDiudiuView.setImageBitmap(mDiudiu);
		}
		
		// titlebar初始化
		Bar.showTitleView(mViewRoot,R.string.particulars);
		
		SkinTools.getSkinDrawable(Bar.showLeftView(mViewRoot, 1,
                R.drawable.common_top_leftwhite),"common_top_leftwhite",1,true);

		
		returnleft=(RelativeLayout) mViewRoot.findViewById(R.id.bar_rl_left);
		//底部
		left=(ImageButton) mViewRoot.findViewById(R.id.left_aht);
		play_pause=(ImageButton) mViewRoot.findViewById(R.id.ib_play);
		SkinTools.getSkinDrawable(play_pause, "healthtrack_pause", 1, true);
		right=(ImageButton) mViewRoot.findViewById(R.id.right_aht);
		
		returnleft.setOnClickListener(this);
		left.setOnClickListener(this);
		play_pause.setOnClickListener(this);
		right.setOnClickListener(this);
		
		iv_left_icon=(ImageView) mViewRoot.findViewById(R.id.iv_left_icon);
		tv_track_from=(TextView) mViewRoot.findViewById(R.id.tv_track_from);
		tv_track_to=(TextView) mViewRoot.findViewById(R.id.tv_track_to);
		
		//上一点,下一点按钮隐藏
		if(mRuns!=null&&mCurRun<mRuns.size()&&mRuns.get(mCurRun)!=null){
			if(mRuns.size()-1 ==mCurRun){
				right.setVisibility(View.INVISIBLE);
			}
			if(mCurRun==0){
				left.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Counts only calendar years: the birth year is subtracted from the current year, so someone
	 * born in December of the year six years back counts as 6 already in January; same-year,
	 * future or unparseable dates give 0.
	 */
	private int getAge(String date) {
		// 得到当前日期实例
		Date curDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		int year = cal.get(Calendar.YEAR);
		try {
			// 设置生日
			SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
			Date birthDate = dft.parse(date);
			cal.setTime(birthDate);
			if (cal.get(Calendar.YEAR) < year) {
				return year - cal.get(Calendar.YEAR);
			}
		} catch (Exception e) {
			Log.i(TAG, e);
		}
		return 0;
	}
	
	/**
	 * 40 dp in pixels; used both as avatar size and as the base avatar offset on movement runs.
	 */
	private int getIconWidth() {
		int iconWidth = ImageUtils.dip2px(getContext(), 40.0F);
		return iconWidth;
	}
	
	/**
	 * Tries the user's saved photo first, under the USER directory at MD5(phone)/MD5(phone +
	 * mac).jpg; if that fails it picks a built-in image by gender ("1" selects the boy image) and
	 * by whether getAge gives 6 or more.
	 */
	private void getBabyAvatar() {
		BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
		if (baby != null) {
			int widthPixels = getIconWidth();
			String pid = AppData.getInstance().getString("user_phone");
			String img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) 
					+ File.separator + MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid + baby.mac) + ".jpg";
			Bitmap src_bitmap = ImageUtils.decodeBitmap(img_path, -1, -1);
			if (src_bitmap == null || src_bitmap.isRecycled()) {
				if (getAge(baby.baby_birthday) >= 6) {
					if ("1".equals(baby.baby_gender)) {
						src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.boy_over_6, -1, -1);
					} else {
						src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.girl_over_6, -1, -1);
					}
				} else if (getAge(baby.baby_birthday) < 6) {
					if ("1".equals(baby.baby_gender)) {
						src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.boy_6, -1, -1);
					} else {
						src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.girl_6, -1, -1);
					}
				}
			}

			// Scaled to a 40 dp square and rounded with a radius of half its width, which makes a
			// circle.
			Bitmap bitmap = ImageUtils.resizeBitmap(src_bitmap,
					widthPixels, widthPixels);
			mDiudiu = ImageUtils.getRoundedBitmap(bitmap,
					widthPixels / 2, widthPixels, widthPixels);
		}

    }
	
	/**
	 * Re-geocodes and redraws every run because onLeave removed the markers and cleared the
	 * address cache, and rebuilds the animation that onLeave set to null.
	 */
	public void onResume() {
		getAddress();
		trackDraw();
		if(mTrackAnim==null){
			mTrackAnim = new AppTrackAnim(this, mRuns, 50, 100);
		}
		mTrackAnim.play_track(mCurRun);
	}
	
	@Override
	public void onCome() {
		isLeave = false;
	}
	
	@Override
	public void onLeave() {
		// Set first so any runnable already queued by drawTrackAnim skips its map work.
		isLeave = true;
		if (mTrackAnim != null) {
			mTrackAnim.stop();
			mTrackAnim = null;
		}
		
		if (mTracksMarker != null) {
			// Each stored marker handle is taken off the map before the list is emptied.
			while (mTracksMarker.size()>0) {
				Object marker_obj = mTracksMarker.remove(0);
				if (marker_obj != null) {
					AppMap.removeOverlay(mMapFragment, marker_obj);
				}
			}
			mTracksMarker.clear();
		}
		AppMap.removeOverlay(mMapFragment, mRunPolyline);
		mRunPolyline = null;
		AppMap.removeOverlay(mMapFragment, mAnimMarker);
		mAnimMarker = null;
		mTrackPoints.clear();
		AppMap.removeView(mMapFragment, mDiudiuView);
	}

	/**
	 * Calls SkinTools with an empty name and false for each skinned view, then drops the
	 * references to the activity, fragment and views.
	 */
	public void onDestroy(){
		SkinTools.getSkinDrawable(left, "", 1, false);
		SkinTools.getSkinDrawable(right, "", 1, false);
		SkinTools.getSkinDrawable(play_pause, "", 1, false);

		SkinTools.getSkinDrawable(iv_left_icon, "", 1, false);
		SkinTools.getSkinDrawable(mDiudiuView, "", 1, false);
        SkinTools.getSkinDrawable(Bar.showLeftView(mViewRoot, 1,
                R.drawable.common_top_leftwhite),"common_top_leftwhite",1,false);

		mAct = null;
		mViewRoot = null;
		mMapFragment = null;
		mDiudiu = null;
		mDiudiuView = null; 
		
		returnleft=null;
		left=null;
		play_pause=null;
		right=null;
		iv_left_icon=null;
		tv_track_from=null;
		tv_track_to=null;
	}
	@Override
	public void viewHandle(Request data) {
	}
	
	@Override
	public void netHandle(Request data) {
	}
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin(){
	}
	
	@Override
	public void onClick(View v) {
		// Hands the click to MonkeyClick with this object as the CallBackClickHandler;
		// onClickMonkey does the per-button work.
		MonkeyClick.getInstance().onClick(0, null, null, null, v,-1,this);
	} 
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent , View v , int pos) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.bar_rl_left:
			if (mAct != null) {
				mAct.onBackPressed();
			}
			break;
		
		// Moves to the previous run only when one exists, resets the button to the pause image and
		// restarts playback from that run.
		case R.id.left_aht://上一个采集数据
			if(mCurRun>0){
				mCurRun--;
				SkinTools.getSkinDrawable(play_pause, "healthtrack_pause", 1, true);
				if (mTrackAnim != null) {
					mTrackAnim.play_track(mCurRun);
				}
				
				changeBottomContent();
				itemTrackDraw(mCurRun);
			}
			break;
			
		// Toggles playback; the button shows the pause image while playing and the play image
		// while paused.
		case R.id.ib_play:
			if (mTrackAnim != null) {
				if (mTrackAnim.isPaused()) {
					mTrackAnim.resume();
					SkinTools.getSkinDrawable(play_pause, "healthtrack_pause", 1, true);
				} else {
					mTrackAnim.pause();
					SkinTools.getSkinDrawable(play_pause, "healthtrack_play", 1, true);
				}
			}
			break;
			
		// Moves to the next run only when one exists, with the same steps as the previous button.
		case R.id.right_aht://下一个采集数据
			if(mRuns!=null&&mCurRun<(mRuns.size()-1)){
				mCurRun++;
				SkinTools.getSkinDrawable(play_pause, "healthtrack_pause", 1, true);
				if (mTrackAnim != null) {
					mTrackAnim.play_track(mCurRun);
				}
				
				changeBottomContent();
				itemTrackDraw(mCurRun);
			}
			break;
		}
	}
	
	/**
	 * Both arrows are first shown with normal images, then the pressed image marks an end of the
	 * list; mCurRun is also clamped into 0 to size-1 here.
	 */
	private void changeBottomContent(){
		left.setVisibility(View.VISIBLE);
		SkinTools.getSkinDrawable(left, "healthtrack_left", 1, true);
		right.setVisibility(View.VISIBLE);
		SkinTools.getSkinDrawable(right, "healthtrack_right", 1, true);
		if (mCurRun <= 0) {
			mCurRun = 0;
			SkinTools.getSkinDrawable(left, "healthtrack_left_pressed", 1, true);
		}
		if(mCurRun >= (mRuns.size()-1)) {
			mCurRun = mRuns.size() - 1;
			SkinTools.getSkinDrawable(right, "healthtrack_right_pressed", 1, true);
		}
		if (mRuns != null && mRuns.size() > mCurRun) {
			LocusRun item = mRuns.get(mCurRun);
			if (item != null) {
				setTitle(item);
				
				// A stationary run shows the location icon, the "stay" label at 16 sp and, once
				// geocoded, its address at 19 sp bold; the second text line is hidden.
				if (item.type.equals("0")) {
					SkinTools.getSkinDrawable(iv_left_icon, "healthtrack_anim_location", 1, true);
					
					String lng_lat = item.lnglat;
					String address = mTrackPoints.get(lng_lat);
					
					//地点(地址黑色加粗)
					SpannableString spanText = new SpannableString(stay);  
			        spanText.setSpan(new AbsoluteSizeSpan(16, true), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
			        spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			        spanText.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
			        tv_track_to.setVisibility(View.GONE);
					tv_track_from.setText("");
					tv_track_from.append(spanText);
					
					// The address is only appended if geocoding has already answered; otherwise
					// the label appears alone until the next refresh.
					if (!TextUtils.isEmpty(address)) {
						SpannableString spanText1 = new SpannableString(" "+address);  
				        spanText1.setSpan(new AbsoluteSizeSpan(19, true), 0, spanText1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				        spanText1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				        spanText1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				  
				        tv_track_from.append(spanText1);
					}
				} else {
					// Movement icon is chosen from subtype: "walk", "bus", and any other value
					// gets the bike image.
					if("walk".equals(item.subtype)){
						SkinTools.getSkinDrawable(iv_left_icon, "healthtrack_anim_walk", 1, true);
					}
					else if("bus".equals(item.subtype)){
						SkinTools.getSkinDrawable(iv_left_icon, "healthtrack_anim_bus", 1, true);
					}
					else 
					{
						SkinTools.getSkinDrawable(iv_left_icon, "healthtrack_anim_bike", 1, true);
					}
					// Only the first and last points are looked up, matching the two points that
					// getAddress geocodes for a movement run.
					String[] lnglat = item.lnglat.split(";");
					String from_address = "";
					String to_address = "";
					List<Double[]> points = new ArrayList<Double[]>();
					for (int i = 0; i < lnglat.length; i++) {
						String lng_lat = lnglat[i];
						String[] lng_lat1 = lnglat[i].split(",");
						Double[] point = new Double[]{Double.parseDouble(lng_lat1[1]), Double.parseDouble(lng_lat1[0])};
						points.add(point);
						if (i == 0) {
							from_address = mTrackPoints.get(lng_lat);
						}
						
						if (i == lnglat.length-1) {
							to_address = mTrackPoints.get(lng_lat);
						}
					}
					// A movement run shows both lines: the "from" label with the start address and
					// the "to" label with the end address.
					tv_track_to.setVisibility(View.VISIBLE);
					SpannableString spanText = new SpannableString(from);  
			        spanText.setSpan(new AbsoluteSizeSpan(16, true), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
			        spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			        spanText.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
					tv_track_from.setText("");
					tv_track_from.append(spanText);
					
					if (!TextUtils.isEmpty(from_address)) {
						SpannableString spanText1 = new SpannableString(" "+from_address);  
				        spanText1.setSpan(new AbsoluteSizeSpan(19, true), 0, spanText1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				        spanText1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				        spanText1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
						tv_track_from.append(spanText1);
					}
					
					SpannableString spanText1 = new SpannableString(to);  
			        spanText1.setSpan(new AbsoluteSizeSpan(16, true), 0, spanText1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
			        spanText1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			        spanText1.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanText1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
					tv_track_to.setText("");
					tv_track_to.append(spanText1);
					
					if (!TextUtils.isEmpty(to_address)) {
						SpannableString spanText2 = new SpannableString(" "+to_address);  
				        spanText2.setSpan(new AbsoluteSizeSpan(19, true), 0, spanText2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				        spanText2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				        spanText2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
						tv_track_to.append(spanText2);
					}
				}
			}
		}
	}
	
	/**
	 * Builds a title like "HH:mm-HH:mm(XhYmin)" from seconds-based time and endtime; e.g. time
	 * 3600 and endtime 9300 differ by 5700 s = 95 min, giving 1 with the hour label and 35 with
	 * the minute label.
	 */
	private void setTitle(LocusRun item) {
		if (item != null) {
			String start_time = "";
			String end_time = "";
			long dlt_time = 0;
			try {
				// Values are Unix seconds, so they are scaled to milliseconds for Date.
				long stime = Long.parseLong(item.time)*1000;
				long etime = Long.parseLong(item.endtime)*1000;
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Date sdate = new Date(Long.parseLong(item.time)*1000); 
		        Date edate = new Date(Long.parseLong(item.endtime)*1000); 
		        start_time = sdf.format(sdate);
				end_time = sdf.format(edate);
				// Whole minutes, truncated; a parse failure leaves both times empty and the
				// duration 0, so the title becomes just "-".
				dlt_time = (etime - stime)/60000;
			} catch (Exception e) {
				e.printStackTrace();
			}
			String strTime = start_time + "-" + end_time;
			String tmpStr = "";
			String timeStr = "";
			tmpStr += "(";
			if (dlt_time/60 > 0) {
				timeStr +=  dlt_time/60 + hour;
			}
			if (dlt_time%60 > 0) {
				timeStr += dlt_time%60 + min;
			}
			// The parentheses are added only when the duration is at least one minute.
			if (!TextUtils.isEmpty(timeStr)) {
				tmpStr += timeStr;
				tmpStr += ")";
				strTime += tmpStr;
			}
			if (mViewRoot != null) {
				Bar.showTitleView(mViewRoot,strTime);
			}
		}
	}
	
	/**
	 * Called once the map is ready, since drawing and playback need a loaded map.
	 */
	public void onAppMapLoaded() {
		trackDraw();
		if(mTrackAnim!=null){
			mTrackAnim.play_track(mCurRun);
		}
	}
	
	@Override
	public boolean onAppMarkerClick(Object marker) {
		if (mTracksMarker != null) {
			for (int i = 0; i < mTracksMarker.size(); i++) {
				if (mTracksMarker.get(i) != null) {
					if (marker.equals(mTracksMarker.get(i))) {
						Object info = AppMap.getInfo(mTracksMarker.get(i), "run");
						LocusRun run = (LocusRun) info;
						String lng_lat = run.lnglat;
						String address = mTrackPoints.get(lng_lat);
						if (address != null) {
							String[] lnglat = lng_lat.split(",");
							Double[] point = new Double[]{Double.parseDouble(lnglat[1]), Double.parseDouble(lnglat[0])};
								
							if (mAct != null) {
								TextView tv = new TextView(mAct);
								tv.setText(address);
								int offset = mInfoWinOffset;
								// When the avatar sits on this point the window is pushed further
								// out by 1.5 marker heights; e.g. avatar 120 px and marker 60 px
								// give 120 + 90 = 210.
								if (mCurJumpPoint != null && mCurJumpPoint.equals(lng_lat)) {
									offset += mMarkerPointOffset*3/2;
								}
								AppMap.showInfoWindow(mMapFragment, point, offset, tv);
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Geocodes the single point of each stationary run and the first and last points of each
	 * movement run; results land in mTrackPoints asynchronously under the original "lng,lat"
	 * string.
	 */
	private void getAddress() {
		if (mRuns != null) {
			try {
				for (int j = 0; j < mRuns.size(); j++) {
					if (mRuns.get(j).type.equals("0")) {
						final String lng_lat = mRuns.get(j).lnglat;
						String[] lnglat = lng_lat.split(",");
						// The stored string is "lng,lat" while the map calls take {lat, lng},
						// hence index 1 before index 0.
						Double[] point = new Double[]{Double.parseDouble(lnglat[1]), Double.parseDouble(lnglat[0])};
						AppMap.getLatLngToAddress(point, new AppMap.OnAppGetGeoCoderResultListener(){

							@Override
							public void onAppGetGeoCodeResult(Double[] latlng) {
							}

							@Override
							public void onAppGetReverseGeoCodeResult(String city,
									String address) {
							}

							@Override
							public void onAppGetReverseGeoCodeDetail(
									String city, String district,
									String province, String street,
									String streetNumber) {
								// Keeps the most specific part available: street, else district,
								// else city, else province, else an empty string.
								mTrackPoints.put(lng_lat, (street != null ? street : (district != null ? district : (city != null ? city : (province != null ? province : "")))));
							}

							@Override
							public void onFailed() {
								
							}});
					} else {
						String[] lnglat = mRuns.get(j).lnglat.split(";");
						for (int i = 0; i < lnglat.length; i++) {
							final String lng_lat = lnglat[i];
							String[] lng_lat1 = lnglat[i].split(",");
							Double[] point = new Double[]{Double.parseDouble(lng_lat1[1]), Double.parseDouble(lng_lat1[0])};
							
							if (i == 0 || i == lnglat.length-1) {
								AppMap.getLatLngToAddress(point, new AppMap.OnAppGetGeoCoderResultListener(){

									@Override
									public void onAppGetGeoCodeResult(Double[] latlng) {
									}

									@Override
									public void onAppGetReverseGeoCodeResult(String city,
											String address) {
									}

									@Override
									public void onAppGetReverseGeoCodeDetail(
											String city, String district,
											String province, String street,
											String streetNumber) {
										mTrackPoints.put(lng_lat, (street != null ? street : (district != null ? district : (city != null ? city : (province != null ? province : "")))));
									}

									@Override
									public void onFailed() {
										
									}});
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void trackDraw() {
		if (mRuns != null) {
			try {
				BitmapDrawable bmp = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.marker_health);
				//  填充多个静止点
				for (int j = 0; j < mRuns.size(); j++) {
					String type = mRuns.get(j).type;
					if (type.equals("0")) {
						String lng_lat = mRuns.get(j).lnglat;
						String[] lnglat = lng_lat.split(",");
						Double[] point = new Double[]{Double.parseDouble(lnglat[1]), Double.parseDouble(lnglat[0])};
						
						AppMarkerOptions marker = new AppMarkerOptions();
						marker.draggable(false).title("");
						if (bmp != null) {
							marker.icon(bmp.getBitmap());
							// Recorded so the avatar and info windows can be offset past the
							// marker icon.
							mMarkerPointOffset = bmp.getIntrinsicHeight();
						}
						marker.position(point[0], point[1]);
						Bundle bundle = new Bundle();
						bundle.putParcelable("run", mRuns.get(j));
						marker.extraInfo(bundle);
						mTracksMarker.add(AppMap.addOverlay(mMapFragment, marker));
						
					} else {
						AppPolylineOptions runPolyline = new AppPolylineOptions();
						String[] lnglat = mRuns.get(j).lnglat.split(";");
						List<Double[]> points = new ArrayList<Double[]>();
						for (int i = 0; i < lnglat.length; i++) {
							String[] lng_lat = lnglat[i].split(",");
							Double[] point = new Double[]{Double.parseDouble(lng_lat[1]), Double.parseDouble(lng_lat[0])};
							points.add(point);
						}
						int color = Color.argb(76, 203, 203, 203);
						AppMap.addOverlay(mMapFragment, runPolyline.points(points).width(12).color(color));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Highlights one run and zooms the map to fit its points; a stationary run removes the red
	 * line instead.
	 */
	private void itemTrackDraw(int item_select) {
		if (mRuns != null && mRuns.size() > item_select) {
			try {
				List<Double[]> points = new ArrayList<Double[]>();
				if (mRuns.get(item_select).type.equals("0")) {
					String[] lnglat = mRuns.get(item_select).lnglat.split(",");
					Double[] point = new Double[]{Double.parseDouble(lnglat[1]), Double.parseDouble(lnglat[0])};
					points.add(point);
					AppMap.removeOverlay(mMapFragment, mRunPolyline);
				} else {
					String[] lnglat = mRuns.get(item_select).lnglat.split(";");
					for (int i = 0; i < lnglat.length; i++) {
						String[] lng_lat1 = lnglat[i].split(",");
						points.add(new Double[]{Double.parseDouble(lng_lat1[1]), Double.parseDouble(lng_lat1[0])});
					}
					int color = Color.argb(178, 255, 55, 101);
					AppPolylineOptions options = new AppPolylineOptions();
					AppMap.hideInfoWindow(mMapFragment);
					// updateOverlay replaces the previous highlight in place, so only one red line
					// exists at a time.
					mRunPolyline = AppMap.updateOverlay(mMapFragment, mRunPolyline, options.points(points).width(12).color(color));
				}
				
				AppMap.zoomToSpan(mMapFragment, points);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void drawTrackAnim(int cur_step, int total_step, final int track_id, final Double[] latlng) {
		// Splits the run into 54 phase slices; e.g. total_step 540 gives 10, so step_num goes from
		// 1 to 2 once cur_step passes 10. With fewer than 54 steps the slice is 0 and step_num
		// rises on each call up to 55.
		int step = total_step/54;
		if (cur_step == 1) {
			step_num = 1;
		}
		// Captured before the increment so the runnable below uses this step's phase.
		final int jump_step = step_num;
		if (cur_step > step_num*step && step_num < 55) {
			step_num++;
		}
		
		if (mIsSegment) {
			// In segment mode reaching another run means the selected run has finished, so
			// playback pauses and the moving marker is removed.
			if (track_id != mCurRun && mTrackAnim != null) {
				mTrackAnim.pause();
				if (mAct != null) {
					mAct.runOnUiThread(new Runnable() {
		
						@Override
						public void run() {
							if (!isLeave) {
								AppMap.removeOverlay(mMapFragment, mAnimMarker);
							}
						}
					});
				}
				return;
			} else if (mAct != null) {
				mAct.runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						if (!isLeave) {
							if (mRuns.get(track_id).type.equals("0")) {
								mCurJumpPoint = mRuns.get(track_id).lnglat;
							} else {
								mCurJumpPoint = null;
							}
							changeBottomContent();
							itemTrackDraw(mCurRun);
						}
					}
				});
			}
		} else {
			// In auto play the selection follows whichever run the animation is on.
			mCurRun = track_id;
			if (mAct != null) {
				mAct.runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						if (!isLeave) {
							if (mRuns.get(track_id).type.equals("0")) {
								mCurJumpPoint = mRuns.get(track_id).lnglat;
							} else {
								mCurJumpPoint = null;
							}
							changeBottomContent();
							itemTrackDraw(mCurRun);
						}
					}
	
				});
			}
		}
		
		Log.v(TAG, "cur location : lat-->"+latlng[0]+" lng-->"+latlng[1]);
		if (mAct != null) {
			mAct.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isLeave) {
						// A movement run keeps the base offset of half the icon width; only
						// stationary runs get the bounce below.
						int offset = getIconWidth()/2;
						if (mRuns != null && mRuns.size() > track_id && mRuns.get(track_id).type.equals("0")) {
							// Base offset is minus the marker height, or minus three quarters of
							// the icon width when no marker height is known.
							if (mMarkerPointOffset > 0) {
								offset = -1*mMarkerPointOffset;
							} else {
								offset = offset*-3/2;
							}
							int tmp_offset = 0;
							// Phases 1-35 play two bounces; from 36 on tmp_offset stays 0 and the
							// avatar rests at the base offset.
							if (jump_step < 36) {
								// tmp_offset保存基准偏移,offset为跳动幅度
								tmp_offset = offset;
								// Amplitude is half the base; e.g. base -60 gives -90 - (-60) =
								// -30.
								offset = tmp_offset*3/2 - offset;
								
								if (jump_step <= 11) {
									// First bounce rises over phases 1-11 and falls over 12-21 in
									// tenths; with amplitude -30, phase 6 gives -15 and phase 11
									// gives -30.
									offset = ((jump_step-1)*offset/10);
								} else if (jump_step <= 21) {
									offset = ((10-(jump_step-12))*offset/10);
								} else {
									// Second bounce is smaller: amplitude -30 becomes -20, moved
									// in eighths, so phase 25 gives 3 * -20 / 8 = -7 with integer
									// division.
									offset += 10;
									if (jump_step <= 29) {
										offset = ((jump_step-22)*offset/8);
									} else if (jump_step <= 37) {
										offset = ((8-(jump_step-30))*offset/8);
									}
								}
							}
							// Adds the bounce to the base; e.g. base -60 and bounce -15 place the
							// avatar at -75.
							offset = offset + tmp_offset;
							Log.d(TAG, "track_id == "+track_id+" jump_step == "+jump_step);
						}
						AppMap.addView(mMapFragment, latlng, offset, mDiudiuView);
					}
				}
			});
		}
	}
}
