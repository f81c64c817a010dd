/*
 * A FragmentActivity host with the same wiring as the ActionBar variant: a manager, an observable
 * and an identity. In addition, onCreate passes saved manager state back to the manager on
 * recreation, and subclasses must implement onFinish.
 */
package com.albevia.budiu.framework.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIObservable;

public abstract class AppViewFragmentActivity extends FragmentActivity implements
		ViewActivity {

	private AppViewManager mAppViewManager;

	private UIObservable mObservable;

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
		if (mObservable != null) {
			mObservable.updateData(getIdentity(), target, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAppViewManager = new AppViewManagerImpl(this);
		// The saved bundle is non-null only when the activity is recreated, so a fresh start skips
		// restoring.
		if (savedInstanceState != null) {
			final Parcelable p = savedInstanceState
					.getParcelable(mAppViewManager.getManagerTag());
			mAppViewManager.restoreAllState(p);
		}

		mObservable = new UIObservable();
		// Registered after any restore, so restored views exist before updates can flow.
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
		if (p != null) {
			// Written under getManagerTag(), the same key onCreate reads back.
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
		mObservable = null;
	}

	@Override
	public AppViewManager getAppViewManager() {
		return mAppViewManager;
	}

	@Override
	public void onBackPressed() {
		if (mAppViewManager != null) {
			mAppViewManager.onBackPressed();
		}
	}
	
    public abstract void onFinish();

}
