/*
 * Hosts a child map fragment and draws the phone's last known location on it as an animated
 * marker. onCreate registers this fragment with ComponentControler under R.id.safe_fragment and
 * creates the UIObservable that updateView sends requests through. viewHandle receives requests
 * and, on action 2 with result 10, shows or hides the marker according to the stored
 * "is_phone_location_show" flag. Between onStart and onStop an AppLocation listener stores each
 * fix in mLatLng and mRadius and, when the flag is set, passes it to updatePhoneLoc, which builds
 * marker options and posts the overlay update to UIHandler. The map fragment is added in
 * onViewCreated and removed by the same tag in onDestroyView.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.app.view.safe.ViewSafe;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.map.AppCircleOptions;
import com.albevia.budiu.framework.map.AppLocation;
import com.albevia.budiu.framework.map.AppMap;
import com.albevia.budiu.framework.map.AppMarkerOptions;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;

public class HomeSafeFragment extends Fragment implements AppMap.OnAppMapLoadedCallback, UIObservableHandler{

    public static final String TAG = HomeSafeFragment.class.getSimpleName();
    private ViewGroup mSafeRootView;
    private Fragment mMapFragment;
    /**
     * Tag under which the child map fragment is added in onViewCreated and looked up again in
     * onDestroyView, so both places must use this same value.
     */
    private String TAG_MAPFRAGMENT = "SafeMapFragment";
    private UIObservable mObservable;

    /**
     * Last fix as latitude then longitude; it starts as two null entries, which updatePhoneLoc
     * checks before setting a position, so a marker can be built before any fix arrives.
     */
    private Double[] mLatLng = new Double[2];
    private double mRadius;

    /**
     * Frames of the pulsing phone marker, built on the first updatePhoneLoc call and then reused.
     */
    private ArrayList<Bitmap> mPhoneBmps;
    /**
     * Overlay handles returned by AppMap.updateOverlay; each update passes the previous handle
     * back in and keeps the one returned.
     */
    private Object mPhoneMarker;
    private Object mPhoneRadiusMarker;
    /**
     * Stays -1 until onCreate sets it; used both as the ComponentControler key and as the source
     * id in updateData.
     */
    private int mIdentity = -1;
    private ViewSafe mViewSafe;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG,"onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Log.i(TAG,"onCreate");
        // The identity must be set before registering, because addUIObservable is keyed on
        // getIdentity() and onDestroy removes the same key.
        setIdentity(R.id.safe_fragment);
        mObservable = new UIObservable();
        mObservable.registObserver();
        ComponentControler.getInstance().addUIObservable(getIdentity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        mSafeRootView = (ViewGroup)inflater.inflate(R.layout.fragment_safe,container,false);
        // A view can have only one parent, so the root is detached if it already has one.
        if (mSafeRootView != null && mSafeRootView.getParent() != null) {
            ((ViewGroup)mSafeRootView.getParent()).removeView(mSafeRootView);
		}
        // ViewSafe is fetched from the UIControler registry, not from the inflated layout; every
        // later use null-checks it.
        mViewSafe = (ViewSafe)UIControler.getInstance().getViewByID(R.id.view_safe);
        return mSafeRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG,"onViewCreated");
        mMapFragment = AppMap.getMapFragment(null, 15);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Added to the child manager, so the map fragment's lifecycle follows this fragment's.
        fragmentTransaction.add(R.id.map_safe,mMapFragment,TAG_MAPFRAGMENT).commit();
        //NOTE 加入不然会导致findFragmentByTag找不到上面add的fragment
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG,"onActivityCreated");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.i(TAG,"onViewStateRestored");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");
        // Uses the map fragment created in onViewCreated; when the map loads, onAppMapLoaded
        // notifies the host activity.
        AppMap.setOnAppMapLoadedCallback(mMapFragment,HomeSafeFragment.this);
        // The AppLocation singleton holds one listener; this replaces any previous one, and onStop
        // clears it so fixes stop arriving while stopped.
        AppLocation.getInstance().setLocationListener(new AppLocation.OnAppLocationListener() {
            @Override
            public void onAppLocation(Double[] latlng, double radius) {
                mLatLng = latlng;
                mRadius = radius;
                boolean isPhoneLocationShow = AppData.getInstance().getBoolean("is_phone_location_show", true);
                if (isPhoneLocationShow) {
                    // The radius is truncated to int, e.g. 35.8 becomes 35.
                    updatePhoneLoc(mLatLng,(int)mRadius);
                }
            }
        });
        AppMap.setAppLocationEnabled(mMapFragment,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");

        // initView runs on every resume with the current root view and map fragment.
        if (mViewSafe != null) {
            mViewSafe.initView(mSafeRootView,mMapFragment);
        }
        // Each resume sends action type 11 to the main activity's observer.
        Request rst = new Request();
        rst.putExtra("view_action_type", 11);
        updateView(R.id.activity_main, rst);

        // Called after initView so ViewSafe is initialised before it is told it is shown.
        onCome();
    }

    /**
     * Forwards arrival to ViewSafe; does nothing before onCreateView has looked it up.
     */
    public void onCome(){
        if (mViewSafe != null) {
            mViewSafe.onCome();
        }
    }

    /**
     * Not called from this class's own lifecycle methods; whoever calls onCome is expected to pair
     * it with this.
     */
    public void onLeave(){
        if (mViewSafe != null) {
            mViewSafe.onLeave();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG,"onSaveInstanceState");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");
        // Clears the singleton's listener, which otherwise keeps holding the anonymous listener
        // and through it this fragment.
        AppLocation.getInstance().setLocationListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG,"onDestroyView");
        FragmentManager fmanager = getChildFragmentManager();
        // Finds the fragment because onViewCreated executed the add immediately under the same
        // tag.
        Fragment fragment = fmanager.findFragmentByTag(TAG_MAPFRAGMENT);
        // commitAllowingStateLoss lets the removal go through after onSaveInstanceState, where
        // commit would throw IllegalStateException.
        fmanager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        fmanager.executePendingTransactions();
    }

    @Override
    public void onDestroy() {
        // Unregistered and nulled first, so updateView, which checks for null, stops sending once
        // destruction has begun.
        mObservable.unregistObserver();
        mObservable = null;
        super.onDestroy();
        Log.i(TAG,"onDestroy");
        ComponentControler.getInstance().delUIObservable(getIdentity());
        // 内存泄漏检测
        RefWatcher refWatcher = BudiuApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG,"onDetach");
    }

    @Override
    public void onAppMapLoaded() {
        // The host activity must be MainActivity, or this cast throws ClassCastException.
        Log.i(TAG,"onMapLoaded");
        ((MainActivity)getActivity()).setMapLoaded();
    }

    public void setIdentity(int id) {
        mIdentity = id;
    }

    public int getIdentity() {
        return mIdentity;
    }

    @Override
    public void updateView(int target, Request data) {
        if (mObservable != null) {
            // Requests are sent with this fragment's identity as the source and are silently
            // dropped after onDestroy.
            mObservable.updateData(getIdentity(), target, data);
        }
    }

    @Override
    public void viewHandle(Request data) {
        // Only action type 2 with result 10 has an effect: it reapplies the show-location setting,
        // so with the flag true the marker is redrawn at the last fix and with false both overlays
        // are removed.
        int result = 0;
        if (data == null) {
            return;
        }
        int view_aid = data.getIntExtra("view_action_type", -1);
        switch (view_aid) {
            case 2:
                Log.i(TAG,"viewHandle VIEW_ACTION_MSG_DATA");
                Bundle bundle_data = data.getBundleExtra("view_action_result");
                if (bundle_data == null) {
                    break;
                }

                result = bundle_data.getInt("view_action_result", -1);

                switch (result) {
                    case 10:
                        boolean isPhoneLocationShow = AppData.getInstance().getBoolean("is_phone_location_show", true);
                        if (isPhoneLocationShow) {
                            updatePhoneLoc(mLatLng, (int)mRadius);
                        } else {
                            hidePhoneLoc();
                        }
                        break;
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void netHandle(Request rqt) {

    }

	/**
	 * Builds the marker frames for i from 10 down to 5: a white circle filling the square bitmap,
	 * with a coloured dot inside whose radius and alpha scale with i. With width 26 px and stroke
	 * 4 px, i=10 gives radius 10*18/20 = 9 and alpha 255, and i=5 gives radius 4.5 and alpha 127.
	 */
	private void getPhoneIcons(){
        ArrayList<Bitmap> icons = new ArrayList<Bitmap>();
        int height = ImageUtils.dip2px(getActivity(), 13);
        int width = height;
        int stroke = ImageUtils.dip2px(getActivity(), 2);
        for (int i=10;i>=5;i--) {
            Bitmap output = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            float dst_radius = (float)i*(width-stroke*2)/20;
            int color = 0xFFFFFFFF;

            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, rect.width() / 2, rect.height() / 2,
                    paint);
            paint.setStyle(Paint.Style.FILL);
            // Shift binds tighter than & and &, tighter than |, so this is the alpha in the top
            // byte OR'd with 0xFFFFFF & ~0xCC6A00, which is 0x3395FF.
            paint.setColor((i*255/10<<24)|0xFFFFFF&(~0xCC6A00));
            canvas.drawCircle(rect.width() / 2, rect.height() / 2, dst_radius,
                    paint);
            // Every insert goes at the middle of the list, so the frames end up as
            // 10,10,10,9,8,7,6,5,6,7,8,9,10,10,10: the dot shrinks and grows back. A cycle wraps
            // around into a run of six largest frames, and each list entry refers to the same
            // bitmap object as its duplicates.
            icons.add(icons.size()/2,output);
            if (i != 5) {
                icons.add(icons.size()/2,output);
            }
            if (i == 10) {
                //在中间位置再添加4个一样的，作为缓冲效果
                icons.add(icons.size()/2,output);
                icons.add(icons.size()/2,output);
                icons.add(icons.size()/2,output);
                icons.add(icons.size()/2,output);
            }
        }
        mPhoneBmps = icons;
	}

    /**
     * Runs the overlay update on UIHandler and keeps the returned handle, so the next update
     * changes the same marker.
     */
    private void updatePhoneMarker(final AppMarkerOptions options) {
		UIHandler.getInstance().post(new Runnable(){
			@Override
			public void run() {
				mPhoneMarker = AppMap.updateOverlay(mMapFragment, mPhoneMarker, options);
			}
		});
    }

    private void updatePhoneLoc(Double[] lat_lng, int radius) {
        if (mPhoneBmps == null) {
            getPhoneIcons();
        }
        AppMarkerOptions markOpt = new AppMarkerOptions();
        markOpt.zIndex(10);
        markOpt.draggable(false);
        if (mPhoneBmps != null) {
            markOpt.icons(mPhoneBmps);
        }
        // The position is set only when both coordinates are present; before the first fix the
        // options carry no position.
        if (lat_lng != null && lat_lng.length >= 2 && lat_lng[0] != null && lat_lng[1] != null) {
            markOpt.position(lat_lng[0],lat_lng[1]);
        }
        // Anchored at the centre so the dot sits on the fix rather than above it.
        markOpt.anchor(0.5f, 0.5f).period(10);
        updatePhoneMarker(markOpt);
    }

    private void hidePhoneLoc() {
        // Removes both the marker and the radius circle from the map; the stored handles are left
        // as they are.
        AppMap.removeOverlay(mMapFragment, mPhoneMarker);
        AppMap.removeOverlay(mMapFragment, mPhoneRadiusMarker);
    }
    
    /**
     * Both lat_lng entries must be non-null, since they are unboxed to double inside the runnable;
     * the fill uses alpha 0x19 and the stroke alpha 0x64 over the same 0x3395FF colour as the
     * marker.
     */
    private void showCricle(final Double[] lat_lng, final int radius) {
		UIHandler.getInstance().post(new Runnable(){
			@Override
			public void run() {
				AppCircleOptions circle = new AppCircleOptions();
		        circle.center(lat_lng[0],lat_lng[1]).radius(radius).
		        		fillColor(0X193395ff).strokeColor(0X643395ff).strokeWidth(1);
				mPhoneRadiusMarker = AppMap.updateOverlay(mMapFragment, mPhoneRadiusMarker, circle);
			}
		});
    }

}
