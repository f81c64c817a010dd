/*
 * An ActionBarActivity host that creates an AppViewManagerImpl and a UIObservable in onCreate. It
 * stores the manager's saved state under the manager tag when the activity saves state, and hands
 * back presses to the manager. It unregisters the observable in onDestroy.
 */
package com.albevia.budiu.framework.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIObservable;

public abstract class AppViewActivity extends ActionBarActivity implements
        ViewActivity {

    private AppViewManager mAppViewManager;

    private UIObservable mObservable;

    /**
     * Minus one until setIdentity is called; updateView publishes with this value as the source.
     */
    private int mIdentity = -1;

    @Override
    public void setIdentity(int id) {
        mIdentity = id;
    }

    @Override
    public int getIdentity() {
        return mIdentity;
    }

    @Override
    public void updateView(int target, Request data) {
        // The observable exists only between onCreate and onDestroy, so updates outside that
        // window are dropped.
        if (mObservable != null) {
            mObservable.updateData(getIdentity(), target, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppViewManager = new AppViewManagerImpl(this);
        mObservable = new UIObservable();
        mObservable.registObserver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Parcelable p = mAppViewManager.saveAllState();
        // A null result means nothing is stored, so the key is absent from the bundle.
        if (p != null) {
            outState.putParcelable(mAppViewManager.getManagerTag(), p);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mObservable.unregistObserver();
        // Cleared so a later updateView becomes a no-op instead of using an unregistered
        // observable.
        mObservable = null;
    }

    @Override
    public AppViewManager getAppViewManager() {
        return mAppViewManager;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default back handling does not run here; the
        // manager decides what a back press does.
        if (mAppViewManager != null) {
            mAppViewManager.onBackPressed();
        }
    }

}
