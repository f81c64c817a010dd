package com.albevia.budiu.framework.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * The touch tracking that SwipeListView and SwipeMenuListView share: a horizontal move past the
 * touch slop on a row that can slide swipes it (the list forgets the press, so no item click
 * follows), and a touch that beginTouch calls a closing tap only closes the open row.
 */
public abstract class SwipeRowListView extends ListView {

	/**
	 * Duration in milliseconds for the row animations of the subclasses.
	 */
	protected static final int ANIM_MS = 200;

	/**
	 * Pixels a finger must travel sideways before a touch counts as a swipe; it scales with screen
	 * density.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * True from the move that crosses the slop until the up or cancel.
	 */
	private boolean mSwiping;
	/**
	 * Set on every down by beginTouch; cleared when a swipe starts or when the up closes the row.
	 */
	private boolean mCloseOnUp;

	public SwipeRowListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Takes the row at position (INVALID_POSITION: none) for a touch going down at x. Returns true
	 * when the touch is a tap that only closes the open row.
	 */
	protected abstract boolean beginTouch(int position, float x);

	/** Whether the touched row can slide. */
	protected abstract boolean hasTouchRow();

	/** The touched row starts to follow the finger. */
	protected void onSwipeStart() {
	}

	/** Moves the touched row dx pixels from where the touch found it. */
	protected abstract void swipeBy(float dx);

	/** The finger left: the touched row opens or springs back. */
	protected abstract void endSwipe();

	protected abstract void closeOpenRow();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent sees the down before onInterceptTouchEvent and onTouchEvent, so the
		// state is reset here for both of them to read.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// pointToPosition gives INVALID_POSITION when the down hits no row.
			mCloseOnUp = beginTouch(pointToPosition((int) mDownX, (int) mDownY), mDownX);
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Example: with a slop of 16, a move of dx 20, dy 10 swipes; dx 20, dy 25 stays a scroll.
		return hasTouchRow() && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	private void startSwipe() {
		mSwiping = true;
		mCloseOnUp = false;
		onSwipeStart();
		if (getParent() != null) {
			// Stops scrolling parents from taking over the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Intercepting the down keeps the row's children from seeing the press of a closing
			// tap.
			if (mCloseOnUp) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && startsSwipe(ev)) {
				startSwipe();
				// From here the children get a cancel, and the list gets the rest of the gesture.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mCloseOnUp) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && startsSwipe(ev)) {
				startSwipe();
				// the list forgets the press, so no item click follows the swipe
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// dx is measured from the down point, so swipeBy gets the total offset and not a
				// step.
				swipeBy(ev.getX() - mDownX);
				return true;
			}
			// A closing tap eats its moves, so the list does not scroll under it.
			if (mCloseOnUp) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel ends a swipe the way an up does.
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				mSwiping = false;
				endSwipe();
				return true;
			}
			if (mCloseOnUp) {
				mCloseOnUp = false;
				closeOpenRow();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
