/*
 * Shows one device's location track for a chosen day on a Baidu map, with a list of track segments
 * and a calendar page for picking another day. onCreate builds the bar, the list, a visible map
 * fragment and a hidden one, then asks NetAPI for today's track and for the current month's dates.
 * Replies come back through netHandle, are parsed on a ThreadHandler thread, and are posted to the
 * UI thread, where they draw overlays, fill the list, or fill mTrackDate for the calendar. List
 * rows ask for thumbnails through setTrackImage. A timer started in onResume and stopped in
 * onPause moves the hidden map to one queued point per tick and saves a snapshot PNG, which
 * UpdateRunnable then loads into the row.
 */
package com.albevia.budiu.app.view.safe.track;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.SupportMapFragment;
import com.albevia.budiu.MapActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.LocusRun;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.map.AppMap;
import com.albevia.budiu.framework.map.AppPolylineOptions;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives map-loaded events, UI-observable data and network replies, clicks passed back by
 * MonkeyClick, and thumbnail requests from LocusTrackAdapter rows.
 */
public class TrackMapAct extends FragmentActivity implements BaiduMap.OnMapLoadedCallback, UIObservableHandler,
        View.OnClickListener, CallBackClickHandler, LocusTrackAdapter.MapCallback {
    public static final String TAG = TrackMapAct.class.getSimpleName();
    /**
     * Visible map. drawTrack and the error paths draw on it or reset it to zoom 4.
     */
    private SupportMapFragment mMap;
    /**
     * Off-screen map. It is only moved and snapshotted to make row thumbnails.
     */
    private SupportMapFragment mHideMap;
    private FrameLayout mTrackMapRootView;
    private UIObservable mObservable;
    private DialogUtils mDialog = DialogUtils.getInstance();
    /**
     * Segments of the day shown. It is null before the first reply and after a date change or back
     * press; drawTrack and startTrackAnim both read it.
     */
    private LocusRun[] mRuns;
    private ListView mTrackListView;
    /**
     * Stays -1 until onCreate sets it to the layout id. It then keys the ComponentControler
     * registration and is sent as the request origin that netHandle checks in "what_from".
     */
    private int mIdentity = -1;
    /**
     * Gates onBackPressed. onResume sets it directly, and onMapLoaded sets it again after a 500 ms
     * delay.
     */
    boolean isMapLoaded;
    private Handler mHandler;
    private Timer mUpdateTimer;
    private UpdateTimeTask updateTimeTask;
    /**
     * Queue of row image views whose snapshot file does not exist yet. It is created only in
     * onCreate when a user and device are known; each timer tick drains it.
     */
    private ArrayList<ImageView> mMapImages;
    /**
     * Row whose point the hidden map was last moved to. Every tick snapshots it again while it is
     * set.
     */
    private ImageView mCurMapImage;
    private String mCurLatlng;
    /**
     * Month request last sent for dates, also part of each cache file key. It starts as one month
     * such as "201505" and later becomes a comma list from getTrackMonths.
     */
    private String mCurFetchMonths;
    /**
     * Key is the month string from the server, for example "201505". The value holds 31 flags
     * where index d-1 marks that day d has track data.
     */
    private HashMap<String, Boolean[]> mTrackDate;
    private UserInfo mUserInfo;
    private String mCurMac;
    private RelativeLayout mNullBackground;
    private FrameLayout p_showCalendarViewPage;
    private ViewTrackCalendar mCalendarView;
    private boolean isCalendarViewPageShow;
    private ScrollableView mScrollableView;
    private ImageView mShowAnim;

    /**
     * Builds a new timer only if the timer or the task is missing. The stopUpdate call first
     * cancels any leftover half, so two timers never run at once. The first tick comes after 1 s,
     * then every 2 s.
     */
    private void startUpdate() {
        if(mUpdateTimer == null || updateTimeTask == null) {
            stopUpdate();
            mUpdateTimer = new Timer();
            updateTimeTask = new UpdateTimeTask();
            mUpdateTimer.schedule(updateTimeTask, 1000, 2000);
        }
    }

    /**
     * Cancels both objects and nulls them so that startUpdate recreates both on the next resume.
     */
    private void stopUpdate() {
        if(mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if(updateTimeTask != null) {
            updateTimeTask.cancel();
            updateTimeTask = null;
        }
    }

    /**
     * Snapshots the hidden map at its current position and writes the PNG on a worker thread. It
     * then posts UpdateRunnable to the main handler to show the result in image_view. It does
     * nothing if mHideMap is null.
     */
    private void updateMapImage(final ImageView image_view, final String lat_lng) {
        if(mHideMap != null) {
            mHideMap.getBaiduMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(final Bitmap snapshot) {
                    ThreadHandler.getInstance().send(new Runnable() {
                        @Override
                        public void run() {
                            // The name "<lng>_<lat>.png" (for example "116.40,39.90" gives
                            // "116.40_39.90.png") must match the path built in getTrackImage and
                            // UpdateRunnable, or the saved image is never found.
                            String dir_path = AppContext.getInstance()
                                    .getDirectoryManager().getDirPath(DirType.PICTURE);
                            File file = new File(dir_path + File.separator
                                    + lat_lng.replace(",", "_") + ".png");
                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                if (snapshot.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                                    out.flush();
                                    out.close();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Posted even when writing failed. UpdateRunnable then gets no bitmap
                            // from decodeFile and leaves the row unchanged.
                            mHandler.post(new UpdateRunnable(image_view, lat_lng));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The identity must be set before the addUIObservable call and the NetAPI calls below,
        // because both read it through getIdentity.
        setIdentity(R.id.activity_track_map);
        mObservable = new UIObservable();
        mObservable.registObserver();
        ComponentControler.getInstance().addUIObservable(getIdentity(), this);
        AppContext.getInstance().setCurAct(this);
        mHandler = new Handler();
        isMapLoaded = false;
        setContentView(R.layout.activity_track_map);
        mTrackMapRootView = (FrameLayout) findViewById(R.id.fl_track_map_root);
        // The left bar icon is skinned here with true. onDestroy repeats the call with false.
        View left = Bar.showLeftView(mTrackMapRootView,1, R.drawable.common_top_leftwhite);
        SkinTools.getSkinDrawable(left, "common_top_leftwhite", 1, true);
        Bar.showRightView(mTrackMapRootView, 0, R.string.time);
        Bar.showTitleView(mTrackMapRootView, R.string.safe_track);
        findViewById(R.id.bar_rl_left).setOnClickListener(this);
        findViewById(R.id.bar_rl_right).setOnClickListener(this);
        isCalendarViewPageShow = false;
        p_showCalendarViewPage = (FrameLayout) findViewById(R.id.p_calendar_view);
        mScrollableView = (ScrollableView) findViewById(R.id.scrollable_view);

        //track列表
        View view2 = getListViewHeader();
        mTrackListView = (ListView) findViewById(R.id.list_view);
        mTrackListView.setBackgroundResource(android.R.color.white);
        mTrackListView.setDivider(null);
        mTrackListView.setSelector(android.R.color.transparent);
        mTrackListView.addHeaderView(view2);

        // Pulling down only ends the refresh animation at once. Nothing is reloaded.
        mScrollableView.setOnRefreshListener(new ScrollableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
                    mScrollableView.finishRefreshing();
				}
			}, 0);

        // The empty-state background stays visible until a reply with at least one run hides it.
        mNullBackground = (RelativeLayout) findViewById(R.id.rl_background_null);
        if (mNullBackground != null) {
            mNullBackground.setVisibility(View.VISIBLE);
        }
        BaiduMapOptions options = null;
        MapStatus ms = null;
        // The visible map starts at zoom 4, the same level drawTrack uses when there are no
        // points.
        ms = new MapStatus.Builder().zoom(4).build();
        options = new BaiduMapOptions().mapStatus(ms).compassEnabled(false).zoomControlsEnabled(false);
        mMap = SupportMapFragment.newInstance(options);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().add(R.id.map, mMap, "map_fragment").commit();

        // The hidden map starts at zoom 17. The timer later re-centres it at zoom 15 on each
        // queued point.
        ms = new MapStatus.Builder().zoom(17).build();
        options = new BaiduMapOptions().mapStatus(ms).compassEnabled(false).zoomControlsEnabled(false);
        mHideMap = SupportMapFragment.newInstance(options);
        manager.beginTransaction().add(R.id.hide_map, mHideMap, "hide_map_fragment").commit();

        // Both values come from global stores. Without both, no request is sent, and mMapImages
        // and mTrackDate stay null.
        mUserInfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        mCurMac = AppData.getInstance().getString("cur_baby_mac");
        if (mUserInfo != null && !TextUtils.isEmpty(mCurMac)) {
            // Today in local time as yyyyMMdd. For example 20150512 requests that day's track, and
            // dropping the last two characters gives "201505" for the dates request.
            long now = Calendar.getInstance(TimeZone.getDefault(), Locale
                    .getDefault()).getTimeInMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date dt = new Date(now);
            String date = sdf.format(dt);
            mMapImages = new ArrayList<ImageView>();
            mDialog.showPDnow("正在获取数据请稍候...");
            NetAPI.requestHealthTrack(getIdentity(), mUserInfo.uid, mCurMac, date);
            mCurFetchMonths = date.substring(0, date.length() - 2);
            // Must exist before the dates reply arrives, because parserTrackDate stores each month
            // into it.
            mTrackDate = new HashMap<String, Boolean[]>();
            NetAPI.requestHealthDate(getIdentity(), mUserInfo.uid, mCurMac, mCurFetchMonths);
        }
    }

    /**
     * Inflates a track row and hides everything except the timeline, so the list starts with a 32
     * dp strip of timeline above the first segment.
     */
    private View getListViewHeader() {
    	View vi = View.inflate(this, R.layout.track_item, null);
    	LocusTrackAdapter.ViewHolder holder = new LocusTrackAdapter.ViewHolder(vi);
    	holder.getBaseView().findViewById(R.id.rl_track_info).setVisibility(View.INVISIBLE);
    	holder.getTrackView().setVisibility(View.INVISIBLE);
    	holder.getTrackIconView().setVisibility(View.INVISIBLE);
        holder.getTrackTimeLineView().setVisibility(View.VISIBLE);
        holder.getTimeLineDivideView().setVisibility(View.GONE);
    	holder.getStartTimeView().setVisibility(View.INVISIBLE);
        holder.getEndTimeView().setVisibility(View.INVISIBLE);
        // A view inflated with no parent may have no layout params. The 82 dp fallback height is
        // replaced by 32 dp on the next line either way.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) holder.getItemView().getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ImageUtils.dip2px(this, 82));
        }
        params.height = ImageUtils.dip2px(this, 32);
        holder.getItemView().setLayoutParams(params);
        holder.getItemView().setMinimumHeight(ImageUtils.dip2px(this, 32));
        return vi;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    } 
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    /**
     * Setting isMapLoaded here lets the back button work before the map reports loading. The
     * calendar view is built only once and stays in its container across resumes.
     */
    @Override
    public void onResume() {
    	super.onResume();
        isMapLoaded = true;
        AppContext.getInstance().setCurAct(this);
        if(mMap != null) {
            BaiduMap bdMap = mMap.getBaiduMap();
            // Registers this activity for onMapLoaded on the visible map.
            bdMap.setOnMapLoadedCallback(this);
        }
    	startUpdate();
        mShowAnim = (ImageView) findViewById(R.id.iv_show_track_anim);
        if (mShowAnim != null) {
            mShowAnim.setOnClickListener(this);
        }
        // Without this guard, each resume would add another calendar to the container.
        if (mCalendarView == null) {
            mCalendarView = new ViewTrackCalendar(this);
            p_showCalendarViewPage.addView(mCalendarView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Stops snapshot work while the activity is not in front. onResume starts it again.
    	stopUpdate();
    };
    
    @Override
    public void onStop() {
    	super.onStop();
    }

    /**
     * Releases the calendar, unregisters the observable and the ComponentControler entry, and
     * drops view and data references.
     */
    @Override
    public void onDestroy() {

        //去色
        View left = Bar.showLeftView(mTrackMapRootView,1, R.drawable.common_top_leftwhite);
        SkinTools.getSkinDrawable(left, "common_top_leftwhite", 1, false);

        if (mCalendarView != null) {
            mCalendarView.onDestroy();
            mCalendarView = null;
        }
        mTrackListView = null;
        mTrackDate = null;
        mTrackMapRootView = null;
        mScrollableView = null;
        mNullBackground = null;
        mShowAnim = null;
        mRuns = null;
        // Unregisters before the field is nulled. Later updateView calls find mObservable null and
        // do nothing.
        mObservable.unregistObserver();
        mObservable = null;
        super.onDestroy();
        setContentView(R.layout.activity_null);
        // Uses getIdentity, so it must run before mIdentity is reset to -1 below, or the wrong key
        // would be removed.
        ComponentControler.getInstance().delUIObservable(getIdentity());
        mObservable = null;
        mIdentity = -1;
        mMap = null;
        mHandler = null;
        mUpdateTimer = null;
        updateTimeTask = null;
        mHideMap = null;
        mMapImages = null;
        mCurMapImage = null;
        mCurLatlng = null;
        mCurFetchMonths = null;
        mTrackDate = null;
        mUserInfo = null;
        mCurMac = null;
        p_showCalendarViewPage = null;
        mCalendarView = null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Redraws mMap from mRuns and fits the camera to every point. A run of type "0" is one
     * "lng,lat" point that is only used for fitting. Any other type is a ";"-separated list of
     * points drawn as a 10 px translucent polyline. Any parse error stops the loop, and overlays
     * already added stay on the map.
     */
    private void drawTrack() {
        AppMap.clearOverlay(mMap);
        try{
            List<Double[]> track_points = new ArrayList<Double[]>();
            // Works when mRuns is null: no overlays are drawn and the map falls back to zoom 4.
            for (int j = 0; mRuns != null && j < mRuns.length; j++) {
                if (mRuns[j].type.equals("0")) {
                    String[] lnglat = mRuns[j].lnglat.split(",");
                    // Points are stored as [lat, lng], the reverse of the string order. The AppMap
                    // zoom helpers and the timer's zoomMap receive this order.
                    Double[] point = new Double[] { Double
                            .parseDouble(lnglat[1]),
                            Double.parseDouble(lnglat[0]) };
                    track_points.add(point);
                } else {
                    // Each non-point run gets its own overlay. Its points are also added to
                    // track_points so the camera covers them.
                    AppPolylineOptions options = new AppPolylineOptions();
                    String[] lnglat = mRuns[j].lnglat.split(";");
                    List<Double[]> points = new ArrayList<Double[]>();
                    for (int i = 0; i < lnglat.length; i++) {
                        String[] lng_lat = lnglat[i].split(",");
                        Double[] point = new Double[] {
                                Double.parseDouble(lng_lat[1]),
                                Double.parseDouble(lng_lat[0]) };
                        points.add(point);
                        track_points.add(point);
                    }
                    AppMap.addOverlay(mMap, options.points(points).width(10)
                            .color(Color.argb(102, 0, 235, 188)));
                }
            }
            // A single point has no span to fit, so a second point 0.02 degrees further north is
            // added, capped at 90. For example, lat 39.90 gives 39.92, and lat 89.99 gives 90.0.
            if (track_points.size() == 1) {
                double lat = track_points.get(0)[0] + 0.02;
                track_points.add(new Double[] { lat > 90.0 ? 90.0 : lat,
                        track_points.get(0)[1] });
            }
            if (track_points.size() > 0) {
                AppMap.zoomToDoubleSpan(mMap, track_points);
            } else {
                AppMap.zoomMap(mMap, null, 4);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMapLoaded() {
        Log.i(TAG, "onMapLoaded");
        // The flag is set 500 ms after the load event rather than immediately.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isMapLoaded = true;
            }
        }, 500);
    }

    /**
     * Does nothing while isMapLoaded is false. If the calendar is open, it closes it with a null
     * date, which only hides it and does not reload. Otherwise it clears mRuns and leaves.
     */
    @Override
    public void onBackPressed() {
    	if(isMapLoaded) {
            if (isCalendarViewPageShow) {
                hideCalendarView(null);
            } else {
        		mRuns = null;
                super.onBackPressed();
            }
    	}
    }

    public void setIdentity(int id) {
        mIdentity = id;
    }

    public int getIdentity() {
        return mIdentity;
    }

    /**
     * Hands data to the UIObservable under this activity's identity. It does nothing after
     * onDestroy has nulled mObservable.
     */
    @Override
    public void updateView(int target, Request data) {
        if (mObservable != null) {
            mObservable.updateData(getIdentity(), target, data);
        }
    }

    @Override
    public void viewHandle(Request data) {
    }

    /**
     * Handles only replies whose "what_from" equals this identity and whose API is "get_locus" or
     * "get_date". The progress dialog is dismissed on the UI thread, the JSON is parsed on a
     * ThreadHandler thread, and every view change is posted back through UIHandler. Type 0 is
     * handled as success and 1 as failure.
     */
    @Override
    public void netHandle(final Request data) {
        if (data == null
                || data.getIntExtra("what_from", -1) != getIdentity()) {
            return;
        }
        if ("get_locus".equals(data.getStringExtra("net_response_api"))
                || "get_date".equals(data.getStringExtra("net_response_api"))) {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mDialog.DisMissPDnow();
                }
            });
            ThreadHandler.getInstance().send(new Runnable() {
                @Override
                public void run() {
                    String result = data.getStringExtra("net_response_result");
                    JsonParser parser = new JsonParser();
                    JsonObject obj = (JsonObject) parser.parse(result);
                    if ("get_locus".equals(data.getStringExtra("net_response_api"))) {
                        switch (data.getIntExtra("net_response_type", -1)) {
                            case 0:
                                Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                                if (obj == null) {
                                    Log.i(TAG, "Invalid response data!");
                                    UIHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mNullBackground != null) {
                                                mNullBackground.setVisibility(View.VISIBLE);
                                                mNullBackground.invalidate();
                                            }
                                        }
                                    });
                                } else {
                                    try {
                                        // Expects the runs at data.run. A missing key or a type
                                        // mismatch throws, and the catch below clears the map,
                                        // resets zoom to 4 and empties the list.
                                        JsonArray js_babys = obj.get("data").getAsJsonObject().get("run").getAsJsonArray();
                                        Gson gson = new Gson();
                                        final LocusRun[] runs = gson.fromJson(js_babys, new TypeToken<LocusRun[]>() {
                                        }.getType());
                                        Log.i(TAG, "runs=" + Arrays.toString(runs));
                                        UIHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Rows from the old adapter are about to be
                                                // replaced, so their pending thumbnail requests are
                                                // dropped before the new runs are drawn.
                                                mMapImages.clear();
                                                mRuns = runs;
                                                drawTrack();
                                                if (mRuns != null && mRuns.length > 0) {
                                                    if (mNullBackground != null) {
                                                        mNullBackground.setVisibility(View.INVISIBLE);
                                                    }
                                                    LocusTrackAdapter listItemAdapter = new LocusTrackAdapter(
                                                            TrackMapAct.this, mRuns,
                                                            TrackMapAct.this);
                                                    mTrackListView.setAdapter(listItemAdapter);
                                                    mTrackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> arg0, View view, int pos,
                                                                                long row) {
                                                            // Position 0 is the header row, so pos - 1 is the
                                                            // index in mRuns. The selected segment opens without
                                                            // auto-play.
                                                            if (pos > 0) {
                                                                startTrackAnim(false, pos - 1);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // An empty TrackAdapter shows no rows.
                                                    mTrackListView.setAdapter(new TrackAdapter(TrackMapAct.this, null));
                                                    if (mNullBackground != null) {
                                                        mNullBackground.setVisibility(View.VISIBLE);
                                                        mNullBackground.invalidate();
                                                    }
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        UIHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppMap.clearOverlay(mMap);
                                                AppMap.zoomMap(mMap, null, 4);
                                                mTrackListView.setAdapter(new TrackAdapter(TrackMapAct.this, null));
                                                if (mNullBackground != null) {
                                                    mNullBackground.setVisibility(View.VISIBLE);
                                                    mNullBackground.invalidate();
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                            case 1:
                                Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
                                if (obj == null) {
                                    Log.i(TAG, "Invalid response data!");
                                    UIHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppMap.clearOverlay(mMap);
                                            AppMap.zoomMap(mMap, null, 4);
                                            mTrackListView.setAdapter(new TrackAdapter(TrackMapAct.this, null));
                                            if (mNullBackground != null) {
                                                mNullBackground.setVisibility(View.VISIBLE);
                                                mNullBackground.invalidate();
                                            }
                                        }
                                    });
                                } else {
                                    // On failure, the "data" field is read as a message string and
                                    // shown in a dialog that closes by itself, and the view is
                                    // reset as in the empty case.
                                    final String str = obj.get("data").getAsString();
                                    UIHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.showPDautoClose(str);
                                            AppMap.clearOverlay(mMap);
                                            AppMap.zoomMap(mMap, null, 4);
                                            mTrackListView.setAdapter(new TrackAdapter(TrackMapAct.this, null));
                                            if (mNullBackground != null) {
                                                mNullBackground.setVisibility(View.VISIBLE);
                                                mNullBackground.invalidate();
                                            }
                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                    } else if ("get_date".equals(data.getStringExtra("net_response_api"))) {
                        switch (data.getIntExtra("net_response_type", -1)) {
                            case 0:
                                Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                                if (obj == null) {
                                    Log.i(TAG, "Invalid response data!");
                                    UIHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                } else {
                                    // Cache files are named by the MD5 of the device mac plus the
                                    // months string that was requested.
                                    String cache_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.CACHE)
                                            + File.separator;
                                    // Each pass merges one dates reply into mTrackDate and finds
                                    // its latest month. It then either reads the next months from
                                    // the cache and loops, or requests them from the network and
                                    // stops. If no months are left, it updates the calendar.
                                    // Example in May 2015: a first reply whose latest month is
                                    // 201505 gives the request "201501,201502,201503". A reply
                                    // ending at 201503 is cached and gives "201504". A reply
                                    // ending at 201504 gives null, so the calendar is refreshed.
                                    String cur_month, last_month = null;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                    Date dt = new Date();
                                    cur_month = sdf.format(dt);
                                    boolean hasData = true;
                                    while (hasData) {
                                        // If parsing throws, last_month keeps the value from the
                                        // previous pass, or null on the first pass.
                                        try {
                                            last_month = parserTrackDate(result);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A reply that already reaches the current month is not
                                        // cached, because that month can still gain days. An
                                        // existing cache file is never overwritten.
                                        if (!cur_month.equals(last_month)) {
                                            if (!new File(cache_path + MD5Utils.getMD5(mCurMac + mCurFetchMonths)).exists()) {
                                                FileUtil.writeFile(cache_path + MD5Utils.getMD5(mCurMac + mCurFetchMonths), result);
                                            }
                                        }
                                        final String months = getTrackMonths(cur_month, last_month);
                                        // Comparing with mCurFetchMonths stops the loop from
                                        // asking twice for the same months. Updating
                                        // mCurFetchMonths before the request makes the next reply
                                        // cache under the right key.
                                        if (months != null && !months.equals(mCurFetchMonths)) {
                                            mCurFetchMonths = months;
                                            if (!new File(cache_path + MD5Utils.getMD5(mCurMac + months)).exists()) {
                                                UIHandler.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        NetAPI.requestHealthDate(getIdentity(), mUserInfo.uid, mCurMac, months);
                                                    }
                                                });
                                                // Leaves the loop. The network reply re-enters
                                                // netHandle and continues from there.
                                                break;
                                            } else {
                                                // A cached reply is fed back into the loop just like
                                                // a network reply.
                                                result = FileUtil.readFile(cache_path + MD5Utils.getMD5(mCurMac + months));
                                                Log.d(TAG, "file out:" + result);
                                            }
                                        } else {
                                            UIHandler.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Reached when no further months are left to fetch.
                                                    // The calendar gets the whole merged map.
                                                    mCalendarView.updateTrackInfo(mTrackDate);
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 1:
                                Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns up to three comma-separated months after the start month and strictly before
     * cur_month, or null if there are none. The start is last_month, or 201412 when last_month
     * is null or equals the current month. For example, cur 201505 and last 201501 give
     * "201502,201503,201504". cur 201503 and last 201501 give "201502".
     */
    private String getTrackMonths(String cur_month, String last_month) {
        String months = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Date cur = null, start = null;
        if (last_month == null || cur_month.equals(last_month)) {
            try {
                cur = sdf.parse(cur_month);
                start = sdf.parse("201412");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                cur = sdf.parse(cur_month);
                start = sdf.parse(last_month);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // If parsing failed, start stays null and the method returns null, which ends the dates
        // loop in netHandle.
        if (start != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(start);
            for (int i = 0; i < 3; i++) {
                cal.add(Calendar.MONTH, 1);
                // The strict comparison leaves out the current month, which the first request
                // already covers.
                if (cal.getTime().getTime() < cur.getTime()) {
                    months += sdf.format(cal.getTime()) + ",";
                } else {
                    break;
                }
            }
        }
        // Drops the trailing comma. For example, "201502,201503," becomes "201502,201503".
        return TextUtils.isEmpty(months) ? null : months.substring(0, months.length() - 1);
    }

    /**
     * Reads data.dates as an object keyed by yyyyMM, where each value is an array of epoch seconds
     * as strings. Each non-empty array becomes 31 day flags stored in mTrackDate under its key.
     * The method returns the latest month key as yyyyMM.
     */
    private String parserTrackDate(String result) {
        JsonParser parser = new JsonParser();
        JsonObject obj = (JsonObject) parser.parse(result);
        JsonObject object = obj.get("data").getAsJsonObject().get("dates").getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Date last_month = null;
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String time = entry.getKey();
            try {
                Date month = sdf.parse(time);
                // Keeps the latest month among the keys. A key that cannot be parsed is skipped
                // here, but its days are still stored.
                if (last_month == null || last_month.getTime() < month.getTime()) {
                    last_month = month;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            JsonElement element = entry.getValue();
            if (element.isJsonArray()) {
                JsonArray days = element.getAsJsonArray();
                // An empty array leaves any earlier entry for that month as it was.
                if (days.size() > 0) {
                    Boolean dateArr[] = new Boolean[31];
                    for (int i = 0; i < 31; i++) {
                        dateArr[i] = false;
                    }
                    for (int i = 0; i < days.size(); i++) {
                        String day_sec = days.get(i).getAsString();
                        // Seconds are turned into milliseconds and read in the default time zone.
                        // For example, day 7 of the month sets index 6.
                        Date date = new Date(Long.parseLong(day_sec) * 1000);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        Log.d(TAG, cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1)
                                + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日");
                        dateArr[cal.get(Calendar.DAY_OF_MONTH) - 1] = true;
                    }
                    mTrackDate.put(time, dateArr);
                }
            }
        }
        return sdf.format(last_month);
    }

    @Override
    public void onClick(View view) {
        // Passes the view and this handler to MonkeyClick with click id 0. onClickMonkey holds the
        // per-view dispatch.
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2,
            AdapterView<?> parent, View view, int position) {
        // The left bar button acts as back, the right one opens the calendar, and the animation
        // icon plays all segments automatically from index 0.
        if (view != null) {
            switch (view.getId()) {
                case R.id.bar_rl_left:
                    onBackPressed();
                    break;
                case R.id.bar_rl_right:
                    showCalendarViewPage("");
                    break;
                case R.id.iv_show_track_anim:
                    startTrackAnim(true, 0);
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * Opens MapActivity in view type 1 with every run copied into an ArrayList, because
     * putParcelableArrayListExtra needs one. It does nothing when there are no runs or AppContext
     * has no current activity.
     */
    private void startTrackAnim(boolean auto, int pos) {
        if (mRuns != null && mRuns.length > 0) {
            Activity act = AppContext.getInstance().getCurAct();
            if (act != null) {
                ArrayList<LocusRun> arr_run = new ArrayList<LocusRun>();
                for (LocusRun run : mRuns) {
                    arr_run.add(run);
                }
                Intent intent = new Intent(act, MapActivity.class);
                intent.putExtra("view_type", 1);
                intent.putParcelableArrayListExtra("tracks", arr_run);
                intent.putExtra("auto_play_track", auto);
                intent.putExtra("cur_track", pos);
                act.startActivity(intent);
            }
        }
    }

    /**
     * Slides the calendar container in from the bottom and records that it is shown, so back and
     * hideCalendarView can close it.
     */
    private void showCalendarViewPage(String mouth) {
        if (p_showCalendarViewPage != null) {
            Animation ins = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            p_showCalendarViewPage.startAnimation(ins);
            p_showCalendarViewPage.setVisibility(View.VISIBLE);
            isCalendarViewPageShow = true;
        }
    }

    /**
     * 日期格式转换
     */
    private String getDateFormat(String cur_date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale
                .getDefault());
        long now = cal.getTimeInMillis();
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            String now_date = sdf1.format(new Date(now));
            if (cur_date == null || cur_date.equals(now_date)) {
                return getString(R.string.time);
            }
        } catch (Exception ex) {
            com.albevia.budiu.framework.log.Log.i(TAG, ex);
        }
        if (cur_date != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                java.util.Date date = sdf.parse(cur_date);// 把传过来的字符串转换为日期类型
                SimpleDateFormat sdf1 = new SimpleDateFormat("yy-MM-dd");
                return sdf1.format(date);
            } catch (Exception ex) {
                com.albevia.budiu.framework.log.Log.i(TAG, ex);
            }
        }
        return "";
    }

    /**
     * The out-animation only moves the view, so the container is hidden once the animation ends.
     */
    Animation.AnimationListener showCalendarViewAnimation = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (p_showCalendarViewPage != null) {
                p_showCalendarViewPage.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * With null it only slides the calendar out. With a yyyyMMdd date it also shows the date in
     * the bar, clears the map and list, and requests that day's track. User and device are read
     * again from the global stores, not from the fields.
     */
    public void hideCalendarView(String date_re) {
        if (p_showCalendarViewPage != null) {
            Animation ous = AnimationUtils.loadAnimation(this, R.anim.bluetooth_top_out);
            ous.setAnimationListener(showCalendarViewAnimation);
            p_showCalendarViewPage.startAnimation(ous);
            isCalendarViewPageShow = false;
        }
        if (date_re != null) {
            Bar.showRightView(mTrackMapRootView, 0, getDateFormat(date_re));
            UserInfo user_info = (UserInfo) Constants.getObject("obj_cur_user_info");
            String cur_mac = AppData.getInstance().getString("cur_baby_mac");
            if (user_info != null && !TextUtils.isEmpty(cur_mac)) {
                // Setting mRuns to null makes drawTrack clear the overlays and return to zoom 4
                // while the new day loads.
                mRuns = null;
                drawTrack();
                mTrackListView.setAdapter(new TrackAdapter(TrackMapAct.this, null));
                if (mNullBackground != null) {
                    mNullBackground.setVisibility(View.VISIBLE);
                    mNullBackground.invalidate();
                }
                mDialog.showPDnow("正在获取数据请稍候...");
                NetAPI.requestHealthTrack(getIdentity(), user_info.uid, cur_mac, date_re);
            }
        }
    }

    /**
     * Uses the LocusRun stored in the view's tag. If its snapshot file exists, the image loads
     * after 50 ms. Otherwise the view is queued for the timer, and the contains check keeps a view
     * from being queued twice.
     */
    private void getTrackImage(ImageView image_view) {
        if (image_view != null) {
            LocusRun item = (LocusRun) image_view.getTag();
            if (item != null) {
                String lng_lat = item.lnglat;
                String dir_path = AppContext.getInstance()
                        .getDirectoryManager()
                        .getDirPath(DirType.PICTURE);
                String file_path = dir_path + File.separator
                        + lng_lat.replace(",", "_") + ".png";
                boolean bool = new File(file_path).exists();
                if (bool) {
                    mHandler.postDelayed(new UpdateRunnable(image_view, lng_lat), 50);
                } else if (!mMapImages.contains(image_view)) {
                    mMapImages.add(image_view);
                }
            }
        }
    }

    /**
     * Callback from LocusTrackAdapter rows that need a map thumbnail.
     */
    @Override
    public void setTrackImage(ImageView image_view) {
        getTrackImage(image_view);
    }

    /**
     * Loads the saved snapshot into a row image. It first checks that the row's tag still holds a
     * run with the same coordinates, because a reused row may now show another run. The bitmap is
     * resized to the view, rounded with a radius of half the width, set as the background, and
     * drawn behind the marker icon.
     */
    class UpdateRunnable implements Runnable {
        private ImageView mMapImage;
        private String mLatlng;

        public UpdateRunnable(ImageView image, String lat_lng) {
            mMapImage = image;
            mLatlng = lat_lng;
        }

        @Override
        public void run() {
            try {
                LocusRun item = (LocusRun) mMapImage.getTag();
                if (item != null && item.lnglat != null
                        && item.lnglat.equals(mLatlng)) {
                    String lng_lat = item.lnglat;
                    String dir_path = AppContext.getInstance()
                            .getDirectoryManager()
                            .getDirPath(DirType.PICTURE);
                    String file_path = dir_path + File.separator
                            + lng_lat.replace(",", "_") + ".png";
                    Bitmap bitmap = BitmapFactory.decodeFile(file_path);
                    if (bitmap != null) {
                        Bitmap bmp = ImageUtils.resizeBitmap(bitmap, mMapImage.getWidth(), mMapImage.getHeight());
                        BitmapDrawable drawable = new BitmapDrawable(
                                ImageUtils.getRoundedBitmap(bmp, mMapImage.getWidth() / 2, mMapImage.getWidth(), mMapImage.getHeight()));
                        mMapImage.setImageResource(R.drawable.marker_health);
                        mMapImage.setBackgroundDrawable(drawable);
                        mMapImage.setVisibility(View.VISIBLE);
                        mMapImage.invalidate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the Timer thread and moves each tick onto the UI thread. A tick snapshots the row
     * the hidden map was last moved to, then takes views off the queue until it finds a point run.
     * It centres the hidden map on that point 500 ms later, and a later tick takes its snapshot.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurMapImage != null
                            && mCurMapImage.getTag() != null
                            && mCurMapImage.getTag() instanceof LocusRun) {
                        updateMapImage(mCurMapImage, mCurLatlng);
                    }
                    // mMapImages is only created when a user and device are known
                    while (mMapImages != null && mMapImages.size() > 0) {
                        ImageView map_image = mMapImages.remove(0);
                        if (map_image.getTag() != null
                                && map_image.getTag() instanceof LocusRun) {
                            LocusRun item = (LocusRun) map_image.getTag();
                            // Polyline runs get no thumbnail from this loop and are dropped from
                            // the queue.
                            if (!"0".equals(item.type)) {
                                continue;
                            }
                            mCurMapImage = map_image;
                            mCurLatlng = item.lnglat;
                            String[] lnglat = mCurLatlng.split(",");
                            // The "lng,lat" string becomes [lat, lng], the order AppMap.zoomMap
                            // receives in drawTrack's callers too.
                            final Double[] lat_lng = new Double[] {
                                    Double.parseDouble(lnglat[1]),
                                    Double.parseDouble(lnglat[0]) };
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppMap.zoomMap(mHideMap, lat_lng, 15);
                                }
                            }, 500);
                            // Handles one point per tick, so the 2 s period leaves the hidden map
                            // time to move before the next snapshot.
                            break;
                        }
                    }
                }
            });
        }
    }

}
