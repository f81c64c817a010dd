package com.albevia.budiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.app.view.health.ViewHealth;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;

/**
 * The health tab. It inflates fragment_health and hands the root to the shared ViewHealth, which
 * does the work. It registers itself under R.id.health_fragment.
 */
public class HomeHealthFragment extends Fragment implements UIObservableHandler {

    public static final String TAG = HomeHealthFragment.class.getSimpleName();
    private ViewGroup mHealthRootView;
    private UIObservable mObservable;
    private int mIdentity = -1;
    private ViewHealth mViewHealth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setIdentity(R.id.health_fragment);
        mObservable = new UIObservable();
        mObservable.registObserver();
        ComponentControler.getInstance().addUIObservable(getIdentity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mHealthRootView = (ViewGroup) inflater.inflate(R.layout.fragment_health, container, false);
        mViewHealth = (ViewHealth) UIControler.getInstance().getViewByID(R.id.view_health);
        if (mViewHealth != null) {
            mViewHealth.initView(mHealthRootView);
        }
        return mHealthRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // A hidden tab resumes with the activity too; only the shown one refreshes.
        if (isHidden()) {
            return;
        }
        // Action type 12 asks the main activity for the health guide, shown once per install.
        Request rst = new Request();
        rst.putExtra("view_action_type", 12);
        updateView(R.id.activity_main, rst);
        onCome();
    }

    public void onCome() {
        if (mViewHealth != null) {
            mViewHealth.onCome();
        }
    }

    public void onLeave() {
        if (mViewHealth != null) {
            mViewHealth.onLeave();
        }
    }

    @Override
    public void onDestroy() {
        mObservable.unregistObserver();
        mObservable = null;
        super.onDestroy();
        ComponentControler.getInstance().delUIObservable(getIdentity());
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
            mObservable.updateData(getIdentity(), target, data);
        }
    }

    @Override
    public void viewHandle(Request data) {
    }

    @Override
    public void netHandle(Request rqt) {
    }
}
