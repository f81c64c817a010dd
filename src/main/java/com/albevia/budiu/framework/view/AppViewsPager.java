package com.albevia.budiu.framework.view;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.albevia.budiu.framework.animator.DefaultPageAnimator;
import com.albevia.budiu.framework.animator.PageAnimator;

/**
 * The pager of AppViewManagerImpl: pages move with the manager's current PageAnimator, and the
 * user can drag between pages only while the manager is slideable.
 */
public class AppViewsPager extends ViewPager {

    private final AppViewManager mManager;

    public AppViewsPager(AppViewManager manager) {
        super(manager.getActivity());
        mManager = manager;
        // Runs for every page on each scroll step and asks the manager each time, so an animator
        // swapped in the manager applies from the next frame on.
        setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {
                PageAnimator animator = mManager.getPageAnimator();
                if (animator != null) {
                    animator.transformPage(page, position, true);
                } else {
                    // Without an animator, what an earlier animator left on the page is cleared.
                    DefaultPageAnimator.INSTANCE.transformPage(page, position, false);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Declining to intercept leaves touches to the child views, and the matching check in
        // onTouchEvent means a drag never starts while not slideable.
        if (!mManager.isSlideable()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mManager.isSlideable()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

}
