package com.albevia.budiu.framework.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.albevia.budiu.R;

/**
 * A ListView whose rows open under a horizontal swipe. The sliding part of a row is its view with
 * id ll_front; the views beside it in the same parent lie behind it (the back, with the row's
 * buttons) and are hidden while the row is closed, so a closed row's buttons take no touches. Rows
 * without such a view (section headers) do not slide.
 * <p>
 * Swiped left, the front slides until only offsetLeft pixels of it are left in sight; swiped right,
 * until offsetRight pixels are. A swipe past half that distance opens the row, a shorter one springs
 * back. One row is open at a time: touching another row, or tapping the open row's front, closes it.
 * The adapter calls recycle(row, position) from getView so that a reused row view shows its
 * position's state.
 */
public class SwipeListView extends SwipeRowListView {

	private int mOffsetLeft;
	private int mOffsetRight;

	/** List position of the open row, or -1; and how far its front is moved (negative: left). */
	private int mOpenPosition = -1;
	private float mOpenTranslation;

	private int mTouchPosition = -1;
	private View mTouchFront;
	private float mStartTranslation;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Pixels of the front left in sight when a row is opened by a swipe to the left. */
	public void setOffsetLeft(int offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/** Pixels of the front left in sight when a row is opened by a swipe to the right. */
	public void setOffsetRight(int offsetRight) {
		mOffsetRight = offsetRight;
	}

	/** Whatever row was open, the rows change under it: none stays open. */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mOpenPosition = -1;
		}

		@Override
		public void onInvalidated() {
			mOpenPosition = -1;
		}
	};

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mDataObserver);
		}
		mOpenPosition = -1;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
	}

	/** Closes the open row, if any. */
	public void closeOpenedItems() {
		View front = frontOf(getChildAt(mOpenPosition - getFirstVisiblePosition()));
		if (mOpenPosition != -1 && front != null) {
			slide(front, 0f);
		}
		mOpenPosition = -1;
	}

	/**
	 * Puts a row view given out for a position into that position's state: open if it is the open
	 * row, closed otherwise.
	 */
	public void recycle(View row, int position) {
		View front = frontOf(row);
		if (front == null) {
			return;
		}
		front.animate().cancel();
		float translation = position == mOpenPosition ? mOpenTranslation : 0f;
		front.setTranslationX(translation);
		setBackVisible(front, translation != 0f);
	}

	private static View frontOf(View row) {
		if (row == null) {
			return null;
		}
		View front = row.findViewById(R.id.ll_front);
		return front != null && front != row && front.getParent() instanceof ViewGroup ? front : null;
	}

	private static void setBackVisible(View front, boolean visible) {
		ViewGroup parent = (ViewGroup) front.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child != front) {
				child.setVisibility(visible ? VISIBLE : INVISIBLE);
			}
		}
	}

	private void slide(final View front, final float target) {
		setBackVisible(front, true);
		front.animate().translationX(target).setDuration(ANIM_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (target == 0f) {
					setBackVisible(front, false);
				}
			}
		});
	}

	private float leftDistance(View front) {
		return Math.max(0, Math.min(front.getWidth(), front.getWidth() - mOffsetLeft));
	}

	private float rightDistance(View front) {
		return Math.max(0, Math.min(front.getWidth(), front.getWidth() - mOffsetRight));
	}

	@Override
	protected boolean beginTouch(int position, float x) {
		mTouchPosition = position;
		mTouchFront = position == INVALID_POSITION ? null
				: frontOf(getChildAt(position - getFirstVisiblePosition()));
		if (mOpenPosition != -1 && position != mOpenPosition) {
			closeOpenedItems();
		}
		if (mTouchFront == null) {
			return false;
		}
		mTouchFront.animate().cancel();
		mStartTranslation = mTouchFront.getTranslationX();
		// a tap on the front of the open row only closes it
		if (position != mOpenPosition) {
			return false;
		}
		float left = mTouchFront.getLeft() + mStartTranslation;
		return x >= left && x < left + mTouchFront.getWidth();
	}

	@Override
	protected boolean hasTouchRow() {
		return mTouchFront != null;
	}

	@Override
	protected void onSwipeStart() {
		setBackVisible(mTouchFront, true);
	}

	@Override
	protected void swipeBy(float dx) {
		float t = mStartTranslation + dx;
		t = Math.max(-leftDistance(mTouchFront), Math.min(rightDistance(mTouchFront), t));
		mTouchFront.setTranslationX(t);
	}

	@Override
	protected void endSwipe() {
		float t = mTouchFront.getTranslationX();
		float left = leftDistance(mTouchFront);
		float right = rightDistance(mTouchFront);
		float target = 0f;
		if (left > 0 && t < -left / 2f) {
			target = -left;
		} else if (right > 0 && t > right / 2f) {
			target = right;
		}
		if (target != 0f) {
			mOpenPosition = mTouchPosition;
			mOpenTranslation = target;
		} else if (mTouchPosition == mOpenPosition) {
			mOpenPosition = -1;
		}
		slide(mTouchFront, target);
	}

	@Override
	protected void closeOpenRow() {
		closeOpenedItems();
	}
}
