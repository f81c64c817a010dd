/*
 * An AppViewManager that shows each managed AppView as one page of a ViewPager, with the newest
 * view on the last page. Starting a view refreshes the adapter and moves to the last page,
 * scrolling smoothly when a page animator exists. Finishing the current page with an animator
 * first scrolls back one page; the actual finish then waits until the scroll settles to idle,
 * which posts cleanUp. The pager's primary-item callback drives setPrimaryView, so the visible
 * page becomes the primary view.
 */
package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.log.Log;

public class AppViewManagerImpl extends AppViewManager {
    private static final String TAG = "AppViewManagerImpl";

    /**
     * Key the host activities use to store and restore this manager's parcelled state.
     */
    private static final String VIEWS_TAG = "AppViewManagerImpl:views";

    private AppViewsPager mViewPager;

    public static final int FRAGMENT_CONTAINER_ID = R.id.fragment_container;

    private ViewsAdapter mAdapter;

    /**
     * True only while a smooth scroll started here is running. It is cleared in onScrollIdle, and
     * it makes finishing wait for cleanUp.
     */
    private boolean mScrolling = false;

    /**
     * Last scroll state reported by the pager, used to tell idle from dragging or settling.
     */
    private int mState = ViewPager.SCROLL_STATE_IDLE;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // Runs only while idle, so frames of a drag or settle do not repeat the animator
            // setup.
            if (mState == ViewPager.SCROLL_STATE_IDLE) {
                setUpAnimator(getPrimaryView());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Posted rather than run inline, so the setup happens after this callback has
                // returned.
                mViewPager.post(new Runnable() {

                    @Override
                    public void run() {
                        setUpAnimator(getPrimaryView());
                    }
                });
                onScrollIdle();
            }
        }

    };

    public AppViewManagerImpl(Activity activity) {
        super(activity);
    }

    @Override
    public String getManagerTag() {
        return VIEWS_TAG;
    }

    @Override
    protected void performInstall(ViewGroup container) {
        mAdapter = new ViewsAdapter();

        mViewPager = new AppViewsPager(this);
        // The same id is reported by getFragmentContainerId.
        mViewPager.setId(FRAGMENT_CONTAINER_ID);

        // Keep all the views rendered, none is ever destroyed offscreen.
        mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        ViewTreeObserver observer = mViewPager.getViewTreeObserver();
        // A one-shot listener: it removes itself on the first layout pass and only logs the pager
        // size.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mViewPager.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                Log.d(TAG, "ViewPager cb w = " + mViewPager.getWidth()
                        + " h = " + mViewPager.getHeight());
            }
        });
        container.addView(mViewPager);
    }

    @Override
    protected int getFragmentContainerId() {
        return FRAGMENT_CONTAINER_ID;
    }

    private class ViewsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count is the size of the managed view list, so the adapter has no list of
            // its own.
            return getViews().size();
        }

        @Override
        public int getItemPosition(Object object) {
            int position = getViews().indexOf(object);
            // A view no longer in the list reports POSITION_NONE, so notifyDataSetChanged drops
            // its page. The other views keep their list index as their position.
            if (position == -1) {
                position = POSITION_NONE;
            }
            return position;
        }

        /**
         * Add the view at the given position to the container and return it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppView view = getViews().get(position);
            // The AppView itself is the page. The cast needs each managed view to be a View, as
            // AppFrameLayoutView is.
            container.addView((View) view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Set the currently selected item.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            // The pager calls this for the current page, which routes it into the manager's
            // primary-view tracking.
            setPrimaryView((AppView) object);
        }

        /**
         * Whether the object is the given page view.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity, because instantiateItem returns the page view itself as the key
            // object.
            return (View) object == view;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

    }

    @Override
    protected void onViewStarted(AppView fragment) {
        // Refresh first so getCount includes the new view. Example: one existing view plus the new
        // one gives a count of 2, so nextItem is 1, a smooth scroll if an animator exists. For the
        // very first view, nextItem is 0 and it jumps.
        mAdapter.notifyDataSetChanged();

        int nextItem = mAdapter.getCount() - 1;
        boolean smoothScroll = (hasPageAnimator() && nextItem > 0);
        mViewPager.setCurrentItem(nextItem, smoothScroll);
        if (smoothScroll) {
            // A jump leaves mScrolling false, so finishing stays immediate.
            mScrolling = true;
        }
        Log.d(TAG, "ViewPager w = " + mViewPager.getWidth() + " h = "
                + mViewPager.getHeight());
    }

    @Override
    protected void onFinishView(AppView fragment) {
        int index = getViews().indexOf(fragment);
        int curItem = mViewPager.getCurrentItem();
        // Animate back to the previous page; the finish is then left to cleanUp.
        if (hasPageAnimator() && (curItem == index) && (index != 0)) {
            // Example: finishing the view at index 2 while page 2 shows scrolls to page 1. The
            // view itself is finished later by cleanUp.
            mViewPager.setCurrentItem(index - 1, true);
            mScrolling = true;
        }

        // Finish directly only while the pager is not scrolling
        if (!mScrolling) {
            // Also skipped while an earlier smooth scroll is still running; cleanUp finishes the
            // view once the pager is idle.
            super.onFinishView(fragment);
        }
    }

    @Override
    protected void onViewFinished(AppView fragment) {
        // Refreshes the pager so the removed view's page is dropped through POSITION_NONE.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateCurView(AppView fragment) {
        if (fragment != null) {
            int index = getViews().indexOf(fragment);
            int curItem = mViewPager.getCurrentItem();
            // Moves without animation, and only when the pager is not already on that view's page.
            if (curItem != index) {
                mViewPager.setCurrentItem(index, false);
            }
        }
    }

    private void onScrollIdle() {
        mScrolling = false;

        // Removing before posting keeps at most one pending cleanup when several idle events
        // arrive close together.
        mViewPager.removeCallbacks(mCleanUpRunnable);
        mViewPager.post(mCleanUpRunnable);
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    private Runnable mCleanUpRunnable = new Runnable() {

        @Override
        public void run() {
            cleanUp();
        }
    };

    /**
     * Clean up AppViews pending finish.
     * 
     * Views above the primary view are finished if they are still managed;
     * the primary view and those below it only when the pager is not scrolling.
     */
    private void cleanUp() {
        // A snapshot, because doFinishView may change the view list during the loop.
        AppView[] fragments = getViews().toArray(
                new AppView[getViews().size()]);
        AppView primaryFragment = getPrimaryView();
        // Walk from the top; true until the primary view is reached.
        boolean isFinishing = true;
        // Example: with views [A, B, C] and B primary, C is finished if it is still managed and
        // pending. B and A are finished only if pending and no scroll is running.
        for (int i = fragments.length - 1; i >= 0; i--) {
            AppView f = fragments[i];
            if (f == primaryFragment) {
                isFinishing = false;
            }
            if (isFinishing) {
                if (isInAppViewManager(f) && isFinishPending(f)) {
                    doFinishView(f);
                }
            } else {
                if (isFinishPending(f) && !mScrolling) {
                    doFinishView(f);
                }
            }
        }
    }

}
