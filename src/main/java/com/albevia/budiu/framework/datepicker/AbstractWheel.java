package com.albevia.budiu.framework.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.datepicker.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: it shows the adapter's items around the current one, which sits in the
 * middle between two lines. Dragging moves the items; on release the wheel settles on the item
 * nearest the middle. A cyclic wheel wraps from the last item to the first; a plain one stops at
 * the ends. Scrolling listeners hear when a drag starts and when the wheel has settled.
 */
public class AbstractWheel extends View {

	/**
	 * The wheel asks for a height of five items.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;

	private int mCurrentItem = 0;

	private boolean mCyclic = false;

	/**
	 * Pixels the items are dragged down from their rest place, always less than one item.
	 */
	private float mScrollOffset = 0;

	private float mLastY;

	private boolean mScrolling = false;

	private int mItemHeight = 0;

	private View mItemView;

	private final Paint mLinePaint = new Paint();

	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Zero makes itemHeight measure item 0 again on its next use.
			mItemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public AbstractWheel(Context context) {
		super(context);
		mLinePaint.setColor(0xff01b41e);
		mLinePaint.setStrokeWidth(2);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xff01b41e);
		mLinePaint.setStrokeWidth(2);
	}

	/**
	 * Sets the items; a current item beyond the new count moves to the last item.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// The reused item view came from the old adapter and is not handed to the new one.
		mItemView = null;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			int count = mAdapter.getItemsCount();
			// With an empty adapter the current item is left as it was.
			if (count > 0 && mCurrentItem >= count) {
				mCurrentItem = count - 1;
			}
		}
		// Called directly so height and layout refresh even when no adapter is left.
		mDataObserver.onChanged();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * On a cyclic wheel any index is taken round into range; on a plain one an index outside the
	 * items is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// Negatives wrap too: -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		}
		mCurrentItem = index;
		// Any drag offset is dropped, so the item is shown at rest in the middle.
		mScrollOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int itemHeight() {
		if (mItemHeight == 0 && itemsCount() > 0) {
			View item = mAdapter.getItem(0, null, null);
			// Before layout the width is 0 and the item is measured at its natural width.
			measureItem(item, getWidth() > 0 ? getWidth() : 0);
			// At least 1, so the divisions by the item height in onDraw, scrollBy and settle never
			// divide by zero.
			mItemHeight = Math.max(item.getMeasuredHeight(), 1);
		}
		return mItemHeight;
	}

	private void measureItem(View item, int width) {
		if (item.getLayoutParams() == null) {
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width given, the wheel is as wide as item 0.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && itemsCount() > 0) {
			View item = mAdapter.getItem(0, null, null);
			measureItem(item, 0);
			width = item.getMeasuredWidth();
		}
		int height = itemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Items are measured at the view's width, so a new width may change their height.
		mItemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = itemHeight();
		// Where the current item starts: a 300 px wheel with 60 px items puts it at 120, between
		// the two lines.
		int top = (getHeight() - itemHeight) / 2;
		// Enough items each side to fill the height, plus one for the part dragged in: 300 / 60 /
		// 2 + 1 = 3, so items -3 to 3 are drawn.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count) {
				if (!mCyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			// One view is reused for every item; each is measured, laid out and drawn before the
			// next replaces it.
			mItemView = mAdapter.getItem(index, mItemView, null);
			measureItem(mItemView, getWidth());
			mItemView.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, top + i * itemHeight + mScrollOffset);
			mItemView.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			mLastY = event.getY();
			if (!mScrolling) {
				mScrolling = true;
				// A copy is iterated so a listener may add listeners while being told.
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
					l.onScrollingStarted(this);
				}
			}
			scrollBy(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap without a move neither notifies the listeners nor changes the item.
			if (mScrolling) {
				settle();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items by dy pixels (down is positive, towards the earlier items).
	 */
	private void scrollBy(float dy) {
		int itemHeight = itemHeight();
		int count = itemsCount();
		mScrollOffset += dy;
		// The cast truncates towards zero, so the item changes only after a full item height: an
		// offset of 130 with 60 px items shifts 2 and leaves 10.
		int shift = (int) (mScrollOffset / itemHeight);
		if (shift != 0) {
			// Dragging down shows earlier items, hence the minus.
			int index = mCurrentItem - shift;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0) {
				index = 0;
			} else if (index >= count) {
				index = count - 1;
			}
			mCurrentItem = index;
			mScrollOffset -= shift * itemHeight;
		}
		if (!mCyclic) {
			// At the ends the items go no further.
			if (mCurrentItem == 0 && mScrollOffset > 0) {
				mScrollOffset = 0;
			} else if (mCurrentItem == count - 1 && mScrollOffset < 0) {
				mScrollOffset = 0;
			}
		}
		invalidate();
	}

	/**
	 * Puts the item nearest the middle in the middle and tells the listeners the scroll is over.
	 */
	private void settle() {
		int itemHeight = itemHeight();
		// Rounding picks the nearer item: with 60 px items an offset of 35 moves one item back, 25
		// stays.
		int shift = Math.round(mScrollOffset / itemHeight);
		mScrollOffset = 0;
		if (shift != 0) {
			int count = itemsCount();
			int index = mCurrentItem - shift;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(count - 1, index));
			}
			mCurrentItem = index;
		}
		// Cleared before the listeners are told, so they see the wheel at rest.
		mScrolling = false;
		invalidate();
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}
}
