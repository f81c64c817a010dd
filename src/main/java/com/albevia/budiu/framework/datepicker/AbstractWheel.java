package com.albevia.budiu.framework.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.albevia.budiu.framework.datepicker.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The item at the centre is the current item; visibleItems items are shown
 * around it and the wheel can be dragged or flung by touch, after which it settles on the nearest
 * item. With cyclic set, the index wraps around past both ends.
 */
public class AbstractWheel extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Duration of the settle animation, in ms. */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private boolean mCyclic = false;
	private int mItemHeight = 0;
	/** Pixels the items are moved down from their rest position; positive shows earlier items. */
	private int mScrollingOffset = 0;
	private boolean mIsScrollingPerformed = false;
	private boolean mJustifying = false;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	private final GestureDetector mGestureDetector;
	private final Scroller mScroller;
	private int mLastScrollY;
	private final Paint mCenterPaint;
	private final Paint mShadePaint;
	/** Item views kept for reuse as convertView. */
	private final List<View> mRecycle = new ArrayList<View>();
	private final List<View> mEmptyRecycle = new ArrayList<View>();
	private final FrameLayout mItemParent;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = mLastScrollY - y;
			mLastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (!mJustifying && mScrollingOffset != 0) {
				justify();
			} else {
				mJustifying = false;
				mScrollingOffset = 0;
				finishScrolling();
			}
		}
	};

	public AbstractWheel(Context context) {
		this(context, null);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				mJustifying = false;
				mLastScrollY = 0;
				int max = mCyclic ? Integer.MAX_VALUE / 2 : getItemHeight() * getItemsCount();
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
				removeCallbacks(mScrollRunnable);
				postOnAnimation(mScrollRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int h = getItemHeight();
				if (h > 0 && !mIsScrollingPerformed) {
					float fromCenter = e.getY() - getHeight() / 2f - mScrollingOffset;
					int shift = Math.round(fromCenter / h);
					int index = mCurrentItem + shift;
					if (isValidItemIndex(index)) {
						notifyClickListenersAboutClick(wrapIndex(index));
					}
				}
				return true;
			}
		});
		mGestureDetector.setIsLongpressEnabled(false);
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(Color.parseColor("#9ad2c8"));
		mCenterPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mShadePaint = new Paint();
		mShadePaint.setColor(Color.argb(96, 255, 255, 255));
		mItemParent = new FrameLayout(context);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		mRecycle.clear();
		mEmptyRecycle.clear();
		mItemHeight = 0;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
			// The current item must stay inside the new adapter: a shorter adapter moves it to
			// its last item.
			int count = mViewAdapter.getItemsCount();
			if (count > 0 && mCurrentItem >= count) {
				int old = mCurrentItem;
				mCurrentItem = count - 1;
				notifyChangingListeners(old, mCurrentItem);
			}
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return mViewAdapter;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Moves the wheel to index and tells the change listeners. On a cyclic wheel an index out of
	 * range wraps around; otherwise it is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			index = wrapIndex(index);
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChangingListeners(old, mCurrentItem);
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return mCyclic;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getVisibleItems() {
		return mVisibleItems;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
			listener.onItemClicked(this, item);
		}
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private boolean isValidItemIndex(int index) {
		int count = getItemsCount();
		return count > 0 && (mCyclic || (index >= 0 && index < count));
	}

	private int wrapIndex(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		index %= count;
		return index < 0 ? index + count : index;
	}

	// ----------------------------------------------------------------- scrolling

	private void startScrolling() {
		if (!mIsScrollingPerformed) {
			mIsScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mIsScrollingPerformed) {
			mIsScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels (positive is down). Each whole item height passed changes
	 * the current item; a non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		mScrollingOffset += delta;
		int steps = mScrollingOffset / h;
		int pos = mCurrentItem - steps;
		if (mCyclic) {
			pos = wrapIndex(pos);
		} else if (pos < 0) {
			steps = mCurrentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = mCurrentItem - count + 1;
			pos = count - 1;
		}
		mScrollingOffset -= steps * h;
		if (!mCyclic) {
			if (pos == 0 && mScrollingOffset > 0) {
				mScrollingOffset = 0;
			} else if (pos == count - 1 && mScrollingOffset < 0) {
				mScrollingOffset = 0;
			}
		}
		if (pos != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = pos;
			notifyChangingListeners(old, pos);
		}
		invalidate();
	}

	/**
	 * Settles on the nearest item after a drag or fling: past half an item the wheel goes on to
	 * the neighbour, otherwise it goes back.
	 */
	private void justify() {
		int h = getItemHeight();
		int offset = mScrollingOffset;
		int needed;
		if (offset > h / 2) {
			needed = h - offset;
		} else if (offset < -h / 2) {
			needed = -h - offset;
		} else {
			needed = -offset;
		}
		if (needed == 0) {
			finishScrolling();
			return;
		}
		mJustifying = true;
		mScroller.forceFinished(true);
		mLastScrollY = 0;
		// mScrollRunnable moves the items against the scroller's progress, so running it to
		// -needed moves them by needed.
		mScroller.startScroll(0, 0, 0, -needed, JUSTIFY_DURATION);
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mScroller.forceFinished(true);
			mJustifying = false;
			removeCallbacks(mScrollRunnable);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScroller.isFinished()) {
			if (mScrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
		return true;
	}

	// ----------------------------------------------------------------- layout and drawing

	private int getItemHeight() {
		if (mItemHeight != 0) {
			return mItemHeight;
		}
		if (getItemsCount() > 0) {
			View item = getItemView(mCurrentItem);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = item.getMeasuredHeight();
				recycle(item, mRecycle);
			}
		}
		if (mItemHeight == 0 && getHeight() > 0 && mVisibleItems > 0) {
			return getHeight() / mVisibleItems;
		}
		return mItemHeight;
	}

	private View getItemView(int index) {
		if (mViewAdapter == null) {
			return null;
		}
		if (isValidItemIndex(index)) {
			View convert = mRecycle.isEmpty() ? null : mRecycle.remove(mRecycle.size() - 1);
			return mViewAdapter.getItem(wrapIndex(index), convert, mItemParent);
		}
		View convert = mEmptyRecycle.isEmpty() ? null : mEmptyRecycle.remove(mEmptyRecycle.size() - 1);
		return mViewAdapter.getEmptyItem(convert, mItemParent);
	}

	private void recycle(View view, List<View> pool) {
		if (view != null && pool.size() < mVisibleItems + 4) {
			pool.add(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int itemHeight = getItemHeight();
		if (widthMode != MeasureSpec.EXACTLY) {
			int itemWidth = 0;
			if (getItemsCount() > 0) {
				View item = getItemView(mCurrentItem);
				if (item != null) {
					item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					itemWidth = item.getMeasuredWidth();
					recycle(item, mRecycle);
				}
			}
			itemWidth += getPaddingLeft() + getPaddingRight();
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, itemWidth) : itemWidth;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int wanted = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		if (h == 0 || getItemsCount() == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		float centerTop = getHeight() / 2f - h / 2f;
		int half = mVisibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = mCurrentItem + k;
			View item = getItemView(index);
			if (item == null) {
				continue;
			}
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
			}
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + k * h + mScrollingOffset);
			item.draw(canvas);
			canvas.restore();
			recycle(item, isValidItemIndex(index) ? mRecycle : mEmptyRecycle);
		}
		// Lighten the items away from the centre and mark the centre with two lines.
		canvas.drawRect(0, 0, getWidth(), centerTop, mShadePaint);
		canvas.drawRect(0, centerTop + h, getWidth(), getHeight(), mShadePaint);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mCenterPaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, mCenterPaint);
	}
}
