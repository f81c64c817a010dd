package com.albevia.budiu.app.view.safe.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * The sliding panel over the track map. When its list is scrolled to the top, pulling further
 * down slides the whole panel down (at half the finger's speed), uncovering the map. Let go past
 * the refresh distance, the panel stays there and the refresh listener is called until
 * finishRefreshing(); let go before it, the panel slides back.
 */
public class ScrollableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE is at rest, PULL is dragged short of the refresh distance, RELEASE_TO_REFRESH is past
	 * it, and REFRESHING lasts until finishRefreshing(). While refreshing, both touch methods
	 * return false.
	 */
	private static final int STATUS_DONE = 0;
	private static final int STATUS_PULL = 1;
	private static final int STATUS_RELEASE_TO_REFRESH = 2;
	private static final int STATUS_REFRESHING = 3;

	private static final int SLIDE_BACK_MS = 250;

	private PullToRefreshListener mListener;
	private int mStatus = STATUS_DONE;
	private final int mTouchSlop;
	private final int mRefreshDistance;
	private float mDownY;
	private boolean mDragging;

	public ScrollableView(Context context) {
		this(context, null);
	}

	public ScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 80 dp in pixels, e.g. 200 px at density 2.5. The panel moves at half the finger's speed,
		// so this takes 160 dp of finger travel.
		mRefreshDistance = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Sets who is told of a pull past the refresh distance. id names the panel's pull; there is
	 * one panel here, so it is not used further.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/** Ends a refresh: the panel slides back into place. */
	public void finishRefreshing() {
		mStatus = STATUS_DONE;
		animate().translationY(0).setDuration(SLIDE_BACK_MS).start();
	}

	/** Whether the panel's list (if any) shows its first row at the top. */
	private boolean isListAtTop() {
		AbsListView list = findList(this);
		// With no list, or an empty one, the panel counts as at the top and can always be pulled.
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		// The first row is at position 0 and its top is not above the padding, so the list cannot
		// scroll further up.
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private static AbsListView findList(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - mDownY;
			// Only a downward move past the touch slop, with the list at the top, is taken;
			// anything else stays with the children. mDownY restarts here, so the panel starts at
			// 0 instead of jumping by the slop.
			if (dy > mTouchSlop && isListAtTop()) {
				mDragging = true;
				mDownY = event.getRawY();
				mStatus = STATUS_PULL;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel below the start, never negative: 300 px down moves the
			// panel 150 px.
			float pull = Math.max(0, event.getRawY() - mDownY) / 2f;
			mDragging = true;
			setTranslationY(pull);
			mStatus = pull >= mRefreshDistance ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a drag that ended past the distance refreshes. A tap or a short pull slides
			// back and returns to DONE.
			if (mDragging && mStatus == STATUS_RELEASE_TO_REFRESH) {
				mStatus = STATUS_REFRESHING;
				// The panel rests at the refresh distance until finishRefreshing().
				animate().translationY(mRefreshDistance).setDuration(SLIDE_BACK_MS).start();
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				finishRefreshing();
			}
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
