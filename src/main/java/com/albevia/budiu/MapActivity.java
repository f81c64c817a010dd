/*
 * Hosts a map fragment together with one of two map views: the fence layout and view when the
 * intent's "view_type" extra is 0 or absent, and the health-track ones otherwise. onCreate adds
 * the fragment right away and fetches the matching view from UIControler by its id. onStart
 * registers this activity for the map-loaded callback and initialises the view with the fragment
 * and the root layout. The later lifecycle methods pass onCome, onResume, onLeave and onDestroy on
 * to the view. Once the map reports it has loaded, the view's handler runs on the main thread, and
 * half a second later back presses begin to close the screen.
 */
package com.albevia.budiu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.albevia.budiu.app.view.map.ViewFence;
import com.albevia.budiu.app.view.map.ViewHealthTrack;
import com.albevia.budiu.framework.map.AppMap;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIControler;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;

/**
 * 地图页面：根据 view_type 显示电子围栏页或健康轨迹页
 */

public class MapActivity extends FragmentActivity implements AppMap.OnAppMapLoadedCallback {
    public static final String TAG = MapActivity.class.getSimpleName();

    private static final String TAG_MAPFRAGMENT = "FenceMapFragment";

    private Fragment mMapFragment;
    private LVCBase map_view;
    private Handler mHandler = new Handler();
    /**
     * Gates onBackPressed. It is reset in onCreate and set true 500 ms after onAppMapLoaded, so
     * back presses are ignored until the map has loaded.
     */
    private boolean canBack = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RefWatcher refWatcher = BudiuApplication.getRefWatcher(this);
        refWatcher.watch(this);
        canBack = false;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 0, so the fence screen is the default.
            if (intent.getIntExtra("view_type", 0) == 0) {
                setContentView(R.layout.activity_fence);
            } else {
                setContentView(R.layout.activity_health_track);
            }
            mMapFragment = AppMap.getMapFragment(null, 15.0F);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.map, mMapFragment, TAG_MAPFRAGMENT).commit();
            // Runs the pending add at once, so the fragment is attached during onCreate rather
            // than at some later point.
            getSupportFragmentManager().executePendingTransactions();

            if (intent.getIntExtra("view_type", 0) == 0) {
                // The view is looked up by its layout id after setContentView has inflated it.
                // With a null intent, map_view stays null and every lifecycle method below skips
                // the view calls.
                ViewFence fence_view = (ViewFence) UIControler.getInstance().getViewByID(R.id.view_fence);
                map_view = fence_view;
            } else {
                ViewHealthTrack track_view = (ViewHealthTrack) UIControler.getInstance().getViewByID(R.id.view_health_track);
                map_view = track_view;
            }
        }


    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        Intent intent = getIntent();
        // Registered on every start. If there was no intent, mMapFragment is still null here.
        AppMap.setOnAppMapLoadedCallback(mMapFragment, this);
        ViewGroup root_view = (ViewGroup) findViewById(R.id.screen);
        if (map_view != null) {
            if (map_view instanceof ViewFence) {
                ((ViewFence) map_view).initView(this, intent, root_view, mMapFragment);
            } else if (map_view instanceof ViewHealthTrack) {
                ((ViewHealthTrack) map_view).initView(this, intent, root_view, mMapFragment);
            }
            // onCome is called here and again in onResume, so a normal launch calls it twice.
            map_view.onCome();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (map_view != null) {
            // Only the health-track view has a resume hook; both views still get onCome.
            if (map_view instanceof ViewFence) {
            } else if (map_view instanceof ViewHealthTrack) {
                ((ViewHealthTrack) map_view).onResume();
            }
            map_view.onCome();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (map_view != null) {
            if (map_view instanceof ViewFence) {
                ((ViewFence) map_view).onDestroy();
            } else if (map_view instanceof ViewHealthTrack) {
                ((ViewHealthTrack) map_view).onDestroy();
            }

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (map_view != null) {
            map_view.onLeave();
        }
    }

    @Override
    public void onBackPressed() {
        if (canBack) {
            super.finish();
        }
    }

    @Override
    public void onAppMapLoaded() {
        // mHandler was created with the activity, on the main thread, so the view's onAppMapLoaded
        // runs there whatever thread delivers this callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (map_view != null) {
                    if (map_view instanceof ViewFence) {
                        ((ViewFence) map_view).onAppMapLoaded();
                    } else if (map_view instanceof ViewHealthTrack) {
                        ((ViewHealthTrack) map_view).onAppMapLoaded();
                    }
                }
            }
        });
        // Back presses only start to finish the activity 500 ms after the map-loaded callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canBack = true;
            }
        }, 500);

    }


}
