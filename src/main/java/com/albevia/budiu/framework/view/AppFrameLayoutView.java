/*
 * A FrameLayout base for pages that an activity's AppViewManager stacks and switches between. It
 * keeps each page's request, soft-input mode, slideable flag and primary state. When a page turns
 * primary, it pushes its soft-input mode to the activity window and its slideable flag to the
 * manager, then calls onUserActive; when it stops being primary, it calls onUserLeave. onAttach
 * must run before startView or setPrimary(true), because both go through checkState and throw
 * while no activity is held.
 */
package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.albevia.budiu.framework.animator.DefaultPageAnimator;
import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIObservable;

public abstract class AppFrameLayoutView extends FrameLayout implements AppView {

    public static final String TAG = AppFrameLayoutView.class.getSimpleName();

    /**
     * Set only through setRequest; stays null until the manager or caller supplies one.
     */
    Request mRequest = null;

    /**
     * Zero until setSoftInputMode changes it; it reaches the window on a change or when the page
     * turns primary.
     */
    int mSoftInputMode = 0;

    boolean mIsSlideable = true;

    /**
     * Mirrors the primary state. It is set true by performUserActive and false by
     * performUserLeave.
     */
    private boolean mIsUserActive = false;

    private boolean mIsPrimary = false;

    private Activity mActivity;

    private UIObservable mObservable = new UIObservable();

    public AppFrameLayoutView(Context content) {
        super(content);
        // Registers with the observable once, at construction, so updateView can publish from the
        // start.
        mObservable.registObserver();
    }

    @Override
    public void updateView(int target, Request data) {
        // Publishes with getIdentity() as the source id, so each subclass must return a distinct
        // identity.
        mObservable.updateData(getIdentity(), target, data);
    }

    @Override
    public void viewHandle(Request data) {

    }

    @Override
    public void netHandle(Request data) {

    }

    @Override
    public void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    public Request getRequest() {
        return mRequest;
    }

    @Override
    public void setSlideable(boolean slideable) {
        this.mIsSlideable = slideable;
    }

    @Override
    public boolean isSlideable() {
        return mIsSlideable;
    }

    @Override
    public boolean isEndNode() {
        // Passed to the manager's startView as the second argument on every call from this class.
        return false;
    }

    public void setSoftInputMode(int mode) {
        // Setting the same mode again does nothing. A change made while detached is stored, and is
        // applied later when the page turns primary.
        if (mSoftInputMode != mode) {
            mSoftInputMode = mode;
            invalidateWindowConfiguration();
        }
    }

    public int getSoftInputMode() {
        return mSoftInputMode;
    }

    /**
     * Set the soft input mode for the application activity
     */
    void invalidateWindowConfiguration() {
        if (mActivity != null) {
            mActivity.getWindow().setSoftInputMode(mSoftInputMode);
        }
    }

    /**
     * Check whether the application has been detached.
     * if not attach to activity, it would be throw a exception
     */
    private void checkState() {
        if (mActivity == null) {
            throw new IllegalStateException("Can not perform this action. View "
                    + TAG + " not attached to AppActivity!");
        }

    }

    /**
     * Set the slideable for the application view
     */
    void invalidateAppConfiguration() {
        // Throws while detached. The cast also requires the attached activity to implement
        // ViewActivity.
        checkState();

        AppViewManager appFragmentManager = ((ViewActivity) mActivity)
                .getAppViewManager();
        appFragmentManager.setSlideable(mIsSlideable);
    }

    public abstract int getIdentity();

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
    }

    @Override
    public ViewActivity getAppViewActivity() {
        return (ViewActivity) mActivity;
    }

    @Override
    public void startView(Request request) {
        // Delegates to the attached activity's manager, so it throws IllegalStateException after
        // onDetach or before onAttach.
        checkState();
        ((ViewActivity) mActivity).getAppViewManager().startView(request,
                isEndNode());

    }

    @Override
    public void setPrimary(boolean isPrimary) {
        onSetPrimary(isPrimary);
    }

    private void onSetPrimary(boolean isPrimary) {
        // Callbacks fire only on an edge. For example, false to true runs configuration and
        // onUserActive; true to false runs onUserLeave; true to true runs nothing.
        final boolean oldPrimaryState = mIsPrimary;
        mIsPrimary = isPrimary;
        if (!oldPrimaryState && isPrimary) {
            // The window step silently skips when there is no activity. The next step throws in
            // that case, so becoming primary while detached fails before onUserActive.
            invalidateWindowConfiguration();
            invalidateAppConfiguration();

            performUserActive();

        } else if (oldPrimaryState && !isPrimary) {
            performUserLeave();
        }
    }

    @Override
    public boolean isUserActive() {
        return mIsUserActive;
    }

    /**
     * Notify the application that this application view has become the primary
     * view, the one the user is currently interacting with.
     */
    private void performUserActive() {

        mIsUserActive = true;

        onUserActive();

    }

    /**
     * Notify the application that this application view has become inactive.
     */
    private void performUserLeave() {

        mIsUserActive = false;
        onUserLeave();

    }

    @Override
    public void onDetach() {
        // From here on, startView and becoming primary throw until onAttach is called again.
        mActivity = null;
    }

    @Override
    public PageAnimator onCreatePageAnimator() {
        // Returns a shared animator instance, not a new one per page.
        return DefaultPageAnimator.INSTANCE;
    }

    @Override
    public Bundle saveState(Bundle view) {
        // Returns the given bundle untouched. Subclasses add their own entries by overriding.
        return view;

    }

    @Override
    public void restoreState(Bundle view) {

    }
}
