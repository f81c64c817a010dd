package com.albevia.budiu.framework.SwipeMenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.albevia.budiu.framework.swipelistview.SwipeRowListView;

/**
 * A ListView whose rows slide left under a horizontal swipe to reveal a menu of buttons at their
 * right end; a click on one of them is reported with the row's position. One row is open at a
 * time: touching another row, or tapping the open row outside its menu, closes it. The adapter
 * given to setAdapter is wrapped, so getAdapter returns a wrapper that hands on to it (getItem and
 * the rest give the same answers).
 */
public class SwipeMenuListView extends SwipeRowListView {

	/** Told of a click on a menu button; returning false closes the row's menu. */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/** Adapter position of the open row, or -1. */
	private int mOpenPosition = -1;

	private RowLayout mTouchRow;
	/**
	 * The touched row's offset when the touch began. swipeBy adds the finger's travel to it, so an
	 * open row drags from where it stands.
	 */
	private float mStartOffset;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter means new rows, so no row stays open.
		mOpenPosition = -1;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	protected boolean beginTouch(int position, float x) {
		mTouchRow = null;
		// position is an adapter position and child indices start at the first visible row:
		// position 12 with first visible 10 is child 2.
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		// A row whose menu has no width (no items, or items with width 0) cannot be swiped.
		if (child instanceof RowLayout && ((RowLayout) child).mMenuWidth > 0) {
			mTouchRow = (RowLayout) child;
		}
		// Whatever row is open, other than the one touched, is closed now, which keeps at most one
		// open.
		if (mOpenPosition != -1 && (mTouchRow == null || mTouchRow.mPosition != mOpenPosition)) {
			closeOpenRow();
		}
		if (mTouchRow == null) {
			return false;
		}
		// A row caught mid-animation is held where it is, and the drag starts from there.
		mTouchRow.stopSliding();
		mStartOffset = mTouchRow.mOffset;
		// a tap on the part of an open row that is not its menu only closes the row
		return mTouchRow.mPosition == mOpenPosition && x < mTouchRow.getRight() - mTouchRow.mMenuWidth;
	}

	@Override
	protected boolean hasTouchRow() {
		return mTouchRow != null;
	}

	@Override
	protected void swipeBy(float dx) {
		// The offset stays within [-mMenuWidth, 0]. With width 300 and start -300, dx +50 gives
		// -250 and dx -80 gives -300.
		mTouchRow.setOffset(Math.max(-mTouchRow.mMenuWidth, Math.min(0f, mStartOffset + dx)));
	}

	@Override
	protected void endSwipe() {
		// Past half the menu width the row opens fully, otherwise it slides shut. With width 300,
		// -160 opens and -140 closes.
		if (mTouchRow.mOffset < -mTouchRow.mMenuWidth / 2f) {
			openRow(mTouchRow);
		} else {
			if (mTouchRow.mPosition == mOpenPosition) {
				mOpenPosition = -1;
			}
			mTouchRow.slideTo(0f);
		}
	}

	private void openRow(RowLayout row) {
		mOpenPosition = row.mPosition;
		row.slideTo(-row.mMenuWidth);
	}

	@Override
	protected void closeOpenRow() {
		// Only rows on screen are animated. A recycled row gets its offset again in getView from
		// mOpenPosition.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RowLayout && ((RowLayout) child).mPosition == mOpenPosition) {
				((RowLayout) child).slideTo(0f);
			}
		}
		mOpenPosition = -1;
	}

	private void onMenuButtonClick(RowLayout row, int index) {
		// With no listener this counts as false, and the row closes.
		boolean keepOpen = mOnMenuItemClickListener != null
				&& mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
		if (!keepOpen && row.mPosition == mOpenPosition) {
			closeOpenRow();
		}
	}

	/**
	 * A row: the adapter's view over the menu buttons, which sit beyond the right edge until the
	 * row slides left.
	 */
	private class RowLayout extends FrameLayout {

		final SwipeMenu mMenu;
		final LinearLayout mMenuView;
		final int mMenuWidth;
		View mContent;
		int mPosition;
		float mOffset;

		RowLayout(Context context, View content, SwipeMenu menu) {
			super(context);
			mMenu = menu;
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			int width = 0;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				// Each button is as wide as its item, and mMenuWidth is their sum, for example 180
				// + 180 = 360.
				mMenuView.addView(buttonFor(context, item, i),
						new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				width += item.getWidth();
			}
			mMenuWidth = width;
			// The menu sits at the right end and is shifted by mMenuWidth + offset. At 0 it lies
			// just past the right edge, and at -mMenuWidth it covers the row's last mMenuWidth
			// pixels.
			addView(mMenuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, Gravity.END));
			setContent(content);
		}

		private View buttonFor(Context context, SwipeMenuItem item, final int index) {
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			button.setTextColor(item.getTitleColor());
			button.setBackground(item.getBackground());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuButtonClick(RowLayout.this, index);
				}
			});
			return button;
		}

		void setContent(View content) {
			if (mContent != null) {
				removeView(mContent);
			}
			mContent = content;
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// The content always fills the row's width and keeps its own height when it has layout
			// params.
			addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
			// New content takes on the row's current offset.
			setOffset(mOffset);
		}

		void setOffset(float offset) {
			mOffset = offset;
			mContent.setTranslationX(offset);
			mMenuView.setTranslationX(mMenuWidth + offset);
		}

		void slideTo(float target) {
			// mOffset holds the target at once, not the animated value; stopSliding reads the real
			// translation back.
			mOffset = target;
			mContent.animate().translationX(target).setDuration(ANIM_MS);
			mMenuView.animate().translationX(mMenuWidth + target).setDuration(ANIM_MS);
		}

		/** Stops a slide where it is. */
		void stopSliding() {
			mContent.animate().cancel();
			mMenuView.animate().cancel();
			setOffset(mContent.getTranslationX());
		}
	}

	/**
	 * Hands everything on to the app's adapter, and puts each of its row views into a RowLayout
	 * with a menu made by the creator.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mInner;

		MenuAdapter(ListAdapter inner) {
			mInner = inner;
			// whatever row was open, the rows change under it
			mInner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					mOpenPosition = -1;
				}

				@Override
				public void onInvalidated() {
					mOpenPosition = -1;
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row;
			// A recycled RowLayout keeps its menu and only its content is rebound, so the creator
			// runs once per row view.
			if (convertView instanceof RowLayout) {
				row = (RowLayout) convertView;
				View content = mInner.getView(position, row.mContent, parent);
				if (content != row.mContent) {
					row.setContent(content);
				}
			} else {
				View content = mInner.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new RowLayout(getContext(), content, menu);
			}
			row.mPosition = position;
			// A recycled row may still be animating from its last position. It is stopped and set
			// open or shut by whether this position is the open one.
			row.stopSliding();
			row.setOffset(position == mOpenPosition ? -row.mMenuWidth : 0f);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mInner;
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mInner.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}
	}
}
