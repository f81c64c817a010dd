package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The page stack of a ViewActivity. startView makes the page named by a Request (by its Context
 * constructor), gives it the request, attaches it and puts it on top; the subclass shows it and
 * reports which page is primary through setPrimaryView. Back finishes the top page.
 *
 * Finishing is two-step: finishView marks a page pending and calls onFinishView, which the
 * subclass may defer (to animate the page away); doFinishView then takes it off the stack,
 * detaches it and calls onViewFinished.
 *
 * install's retainRoot says whether the bottom page stays: when true, back on the last page only
 * calls the activity's onFinish; when false, the last page is finished too and the activity's
 * onFinish is called once the stack is empty (by back or by clearViews).
 */
public abstract class AppViewManager {
    private static final String TAG = "AppViewManager";

    private static final String STATE_COUNT = "count";

    private static final String STATE_CLASS = "class:";

    private static final String STATE_REQUEST = "request:";

    private static final String STATE_VIEW = "view:";

    private final Activity mActivity;

    private final List<AppView> mViews = new ArrayList<AppView>();

    /**
     * Pages passed to finishView whose doFinishView has not run yet. Every page here is also in
     * mViews, because doFinishView takes it out of both.
     */
    private final Set<AppView> mFinishPending = new HashSet<AppView>();

    /**
     * Changed only by setPrimaryView, and cleared when that page is finished.
     */
    private AppView mPrimaryView;

    /**
     * Belongs to the latest started page, or to the top page after a restore. It is null once the
     * stack is empty.
     */
    private PageAnimator mPageAnimator;

    private boolean mIsSlideable = true;

    /**
     * Set by install; it decides whether emptying the stack calls onFinish.
     */
    private boolean mRetainRoot = false;

    public AppViewManager(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Key under which the activity stores saveAllState's result.
     */
    public abstract String getManagerTag();

    /**
     * Builds the manager's own views inside the container.
     */
    protected abstract void performInstall(ViewGroup container);

    /**
     * Id of the view performInstall puts in the container.
     */
    protected abstract int getFragmentContainerId();

    /**
     * Puts the manager into the activity's view with the given id; call it after setContentView.
     */
    public void install(int containerId, boolean retainRoot) {
        mRetainRoot = retainRoot;
        // The container must exist, or the next line throws.
        ViewGroup container = (ViewGroup) mActivity.findViewById(containerId);
        // performInstall runs only when the container does not yet hold that view, so a second
        // install does not build it twice.
        if (container.findViewById(getFragmentContainerId()) == null) {
            performInstall(container);
        }
        // Pages restored before install are shown from the top one.
        updateCurView(getTopView());
    }

    public void startView(Request request) {
        startView(request, false);
    }

    /**
     * Starts the page named by request.getViewClass() on top of the stack. With isEndNode the
     * pages under it are finished at once, so the new page becomes the only one.
     */
    public void startView(Request request, boolean isEndNode) {
        // The class must be an AppView with a public Context constructor. Otherwise this is logged
        // and nothing changes.
        AppView view = createView(mActivity, request.getViewClass());
        if (view == null) {
            return;
        }
        view.setRequest(request);
        // The page has its request before onAttach, and it is on the stack before onViewStarted.
        view.onAttach(mActivity);
        mViews.add(view);
        // The new page's animator decides whether it slides in.
        setUpAnimator(view);
        onViewStarted(view);
        if (isEndNode) {
            // A copy, because doFinishView removes pages from mViews during the loop.
            AppView[] views = mViews.toArray(new AppView[mViews.size()]);
            for (AppView v : views) {
                if (v != view) {
                    // doFinishView, not finishView: the old pages go at once, with no
                    // onFinishView. The new page stays, so the stack never empties here.
                    doFinishView(v);
                }
            }
        }
    }

    private static AppView createView(Context context, Class<?> viewClass) {
        if (viewClass == null) {
            Log.e(TAG, "startView: the request names no view class");
            return null;
        }
        try {
            Constructor<?> con = viewClass.getConstructor(Context.class);
            // An abstract class, a missing constructor, a throwing constructor or a class that is
            // not an AppView all end in null.
            return (AppView) con.newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "startView: cannot make " + viewClass.getName(), e);
            return null;
        }
    }

    /**
     * The managed pages, bottom first. This is the manager's own list.
     */
    public List<AppView> getViews() {
        // Changing this list directly skips onAttach, onDetach and the subclass callbacks.
        return mViews;
    }

    /**
     * The top page that is not being finished, or null.
     */
    public AppView getTopView() {
        for (int i = mViews.size() - 1; i >= 0; i--) {
            AppView view = mViews.get(i);
            // A page that is being finished, perhaps still animating away, is never the top.
            if (!mFinishPending.contains(view)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Back: finishes the top page. With no page left to finish (or only the root, when it is
     * retained) the activity's onFinish is called instead.
     */
    public void onBackPressed() {
        AppView top = getTopView();
        if (top == null) {
            // Pages left but no top means every page is already finishing, so back waits until
            // they are gone.
            if (mViews.isEmpty()) {
                ((ViewActivity) mActivity).onFinish();
            }
            return;
        }
        // Index 0 is the bottom page; a retained root is never finished by back.
        if (mRetainRoot && mViews.indexOf(top) == 0) {
            ((ViewActivity) mActivity).onFinish();
            return;
        }
        finishView(top);
    }

    /**
     * Finishes the page; the subclass may let it leave with an animation first.
     */
    public void finishView(AppView view) {
        // A page not on the stack, or one already pending, is ignored, so onFinishView runs once
        // per page.
        if (!mViews.contains(view) || mFinishPending.contains(view)) {
            return;
        }
        // Marked before onFinishView, so getTopView already skips it while it leaves.
        mFinishPending.add(view);
        onFinishView(view);
    }

    /**
     * Finishes every page except the given one (null: all of them) at once, without animation.
     */
    public void clearViews(AppView except) {
        // A copy, taken top first, because doFinishView removes pages as it goes. With null and no
        // retained root, this ends in onFinish.
        AppView[] views = mViews.toArray(new AppView[mViews.size()]);
        for (int i = views.length - 1; i >= 0; i--) {
            if (views[i] != except) {
                doFinishView(views[i]);
            }
        }
    }

    public boolean isInAppViewManager(AppView view) {
        return mViews.contains(view);
    }

    public boolean isFinishPending(AppView view) {
        return mFinishPending.contains(view);
    }

    /**
     * Takes the page off the stack: it stops being primary, is detached, and the subclass is told.
     */
    protected void doFinishView(AppView view) {
        // The pending mark is cleared even when the page is no longer on the stack.
        mFinishPending.remove(view);
        // A page already removed, for example by clearViews while it animated, returns here, so
        // the callbacks run once.
        if (!mViews.remove(view)) {
            return;
        }
        // No new primary is chosen here; the subclass sets one through setPrimaryView.
        if (mPrimaryView == view) {
            mPrimaryView = null;
            view.setPrimary(false);
        }
        view.onDetach();
        onViewFinished(view);
        if (mViews.isEmpty()) {
            // With the stack empty, the animator is dropped.
            mPageAnimator = null;
            if (!mRetainRoot) {
                ((ViewActivity) mActivity).onFinish();
            }
        } else {
            // Pending pages are skipped, so this can pass null when all the remaining pages are
            // finishing.
            updateCurView(getTopView());
        }
    }

    /**
     * Makes the page the one the user works with; the previous one is told it left first.
     */
    public void setPrimaryView(AppView view) {
        // Repeating the same page does nothing, so setPrimary(true) is not sent twice.
        if (view == mPrimaryView) {
            return;
        }
        AppView old = mPrimaryView;
        mPrimaryView = view;
        if (old != null) {
            // The old page is told it left before the new one is told it is primary.
            old.setPrimary(false);
        }
        if (view != null) {
            view.setPrimary(true);
        }
    }

    public AppView getPrimaryView() {
        return mPrimaryView;
    }

    /**
     * Takes the page's animator (null: pages change without animation).
     */
    public void setUpAnimator(AppView view) {
        // This replaces the previous page's animator.
        mPageAnimator = (view != null) ? view.onCreatePageAnimator() : null;
    }

    public boolean hasPageAnimator() {
        return mPageAnimator != null;
    }

    public PageAnimator getPageAnimator() {
        return mPageAnimator;
    }

    public void setSlideable(boolean slideable) {
        mIsSlideable = slideable;
    }

    public boolean isSlideable() {
        return mIsSlideable;
    }

    /**
     * Called once a started page is on the stack; the subclass shows it.
     */
    protected void onViewStarted(AppView view) {
    }

    /**
     * Called when a page is to finish; this finishes it at once.
     */
    protected void onFinishView(AppView view) {
        // The default has no animation. An override must call doFinishView at some point, or the
        // page stays on the stack and pending.
        doFinishView(view);
    }

    /**
     * Called after a page was taken off the stack.
     */
    protected void onViewFinished(AppView view) {
    }

    /**
     * Called to show the given page (the top one) without animation.
     */
    protected void updateCurView(AppView view) {
    }

    /**
     * Each page's view class, request extras and own state, bottom first, and the slideable
     * flag.
     */
    public Parcelable saveAllState() {
        AppViewState state = new AppViewState();
        Bundle views = new Bundle();
        int count = 0;
        for (AppView view : mViews) {
            // Pending pages are not saved. count numbers only the saved pages, so the keys run 0
            // to count-1 with no gaps.
            if (mFinishPending.contains(view)) {
                continue;
            }
            views.putString(STATE_CLASS + count, view.getClass().getName());
            Request request = view.getRequest();
            if (request != null) {
                // The view class is not part of an Intent's parcel, so only the Intent is kept.
                views.putParcelable(STATE_REQUEST + count, new Intent(request));
            }
            // Each page fills a new, empty Bundle.
            views.putBundle(STATE_VIEW + count, view.saveState(new Bundle()));
            count++;
        }
        views.putInt(STATE_COUNT, count);
        state.mViews = views;
        state.mIsSlideable = mIsSlideable;
        return state;
    }

    /**
     * Remakes the pages saved by saveAllState; install shows them.
     */
    public void restoreAllState(Parcelable p) {
        // null or any other Parcelable restores nothing.
        if (!(p instanceof AppViewState)) {
            return;
        }
        AppViewState state = (AppViewState) p;
        mIsSlideable = state.mIsSlideable;
        Bundle views = state.mViews;
        if (views == null) {
            return;
        }
        // The app's class loader is needed to unparcel the app's own Parcelables in the saved
        // extras.
        views.setClassLoader(getClass().getClassLoader());
        int count = views.getInt(STATE_COUNT, 0);
        for (int i = 0; i < count; i++) {
            Class<?> viewClass;
            try {
                // A missing or unknown class name skips that page. The pages after it still
                // restore under their own indexes.
                viewClass = Class.forName(views.getString(STATE_CLASS + i));
            } catch (Exception e) {
                Log.e(TAG, "restoreAllState: unknown view class", e);
                continue;
            }
            AppView view = createView(mActivity, viewClass);
            if (view == null) {
                continue;
            }
            // Only the extras of the saved Intent come back, put on a Request for the saved class.
            Request request = new Request(viewClass);
            Intent saved = views.getParcelable(STATE_REQUEST + i);
            if (saved != null) {
                request.putExtras(saved);
            }
            view.setRequest(request);
            // Restored pages are added after any already on the stack. onViewStarted is not
            // called; install shows the top page.
            view.onAttach(mActivity);
            view.restoreState(views.getBundle(STATE_VIEW + i));
            mViews.add(view);
        }
        // The animator comes from the restored top page.
        setUpAnimator(getTopView());
    }

}
