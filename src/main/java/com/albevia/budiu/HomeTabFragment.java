/*
 * Gives each main-screen tab a fragment built on a shared view. A subclass passes its fragment,
 * layout and view ids. onCreate registers the fragment with ComponentControler under the fragment
 * id, and onDestroy removes it. onCreateView inflates the layout, looks the view up by id in
 * UIControler and lets the subclass bind the root to it. Resume, come and leave are forwarded to
 * that view. updateView sends requests through this fragment's UIObservable, with the identity as
 * sender.
 */
package com.albevia.budiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;

/**
 * A tab of the main screen that inflates its layout and hands the root to its shared view, which
 * does the work. It registers itself under its fragment id.
 */
public abstract class HomeTabFragment<V extends LVCBase> extends Fragment implements UIObservableHandler {

    private final String TAG = getClass().getSimpleName();
    private final int mFragmentId;
    private final int mLayoutId;
    private final int mViewId;
    private UIObservable mObservable;
    /**
     * Stays -1 until onCreate sets it to the fragment id; after that it is the sender id in
     * updateView and the registration key.
     */
    private int mIdentity = -1;
    private V mView;

    protected HomeTabFragment(int fragmentId, int layoutId, int viewId) {
        mFragmentId = fragmentId;
        mLayoutId = layoutId;
        mViewId = viewId;
    }

    /** Hands the inflated root to the tab's view. */
    protected abstract void initView(V view, ViewGroup root);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The identity is set before addUIObservable, which registers under it. delUIObservable in
        // onDestroy uses the same value.
        setIdentity(mFragmentId);
        mObservable = new UIObservable();
        mObservable.registObserver();
        ComponentControler.getInstance().addUIObservable(getIdentity(), this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        ViewGroup root = (ViewGroup) inflater.inflate(mLayoutId, container, false);
        // The view is fetched, not created, so the same object gets a new root each time the
        // fragment's view is rebuilt. If nothing is registered under mViewId, binding is skipped
        // and onCome and onLeave do nothing.
        mView = (V) UIControler.getInstance().getViewByID(mViewId);
        if (mView != null) {
            initView(mView, root);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // A hidden tab resumes with the activity too; only the shown one refreshes.
        if (isHidden()) {
            return;
        }
        onResumeShown();
    }

    /** The shown tab resumed: it refreshes. */
    protected void onResumeShown() {
        onCome();
    }

    public void onCome() {
        if (mView != null) {
            mView.onCome();
        }
    }

    public void onLeave() {
        if (mView != null) {
            mView.onLeave();
        }
    }

    @Override
    public void onDestroy() {
        // With mObservable set to null, updateView turns into a no-op, so calls that come after
        // destruction send nothing.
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
        // The check also covers calls made before onCreate has built the observable.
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
