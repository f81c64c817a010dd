package com.albevia.budiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.app.view.setting.ViewSetting;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;

/**
 * The mine tab. It inflates fragment_setting and hands the root to the shared ViewSetting, which
 * does the work. It registers itself under R.id.setting_fragment.
 */
public class HomeSettingFragment extends Fragment implements UIObservableHandler {

    public static final String TAG = HomeSettingFragment.class.getSimpleName();
    private ViewGroup mSettingRootView;
    private UIObservable mObservable;
    private int mIdentity = -1;
    private ViewSetting mViewSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setIdentity(R.id.setting_fragment);
        mObservable = new UIObservable();
        mObservable.registObserver();
        ComponentControler.getInstance().addUIObservable(getIdentity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mSettingRootView = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);
        mViewSetting = (ViewSetting) UIControler.getInstance().getViewByID(R.id.view_setting);
        if (mViewSetting != null) {
            mViewSetting.initView(mSettingRootView);
        }
        return mSettingRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // A hidden tab resumes with the activity too; only the shown one refreshes.
        if (isHidden()) {
            return;
        }
        onCome();
    }

    public void onCome() {
        if (mViewSetting != null) {
            mViewSetting.onCome();
        }
    }

    public void onLeave() {
        if (mViewSetting != null) {
            mViewSetting.onLeave();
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
