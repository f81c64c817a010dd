/*
 * A FrameLayout that holds an inner ListView filling the frame, with a pinned section view taken
 * from the adapter placed over it, so the section stays on top while the list scrolls. Its public
 * methods forward to the inner list, and the background setters change the list rather than the
 * frame. The inner list is its own scroll and click listener and keeps the caller's listeners in
 * fields. Scroll events are passed on and then used to create and show or hide the pinned view.
 * Clicks are passed on with positions shifted past the headers and the section row. setAdapter
 * casts its argument to PinnedBaseAdapter.
 */
package com.albevia.budiu.framework.ui.xlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.albevia.budiu.R;

public class PinnedListView extends FrameLayout {
	/**
	 * Height of the accordion bottom view, read by PinnedBaseAdapter; it is 0 unless set directly
	 * or given by the styleable.
	 */
	private int bottomviewheight;
	InnerList mInnerList = null;
	/**
	 * Created on the first scroll that finds a section. It is added after the inner list, so it
	 * draws over it, and removed when a new adapter is set.
	 */
	View pinnedSection = null;

	public PinnedListView(Context context) {
		super(context);
		mountInnerList();
	}

	public PinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mountInnerList();
		// Uses the AccordionListView styleable and reads its first attribute as a dimension, with
		// 0 when absent.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AccordionListView);
		this.setBottomviewheight((int) a.getDimension(0, 0));
		a.recycle();
	}

	private void mountInnerList() {
		mInnerList = new InnerList(getContext());
		mInnerList.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mInnerList);
	}

	public int getBottomviewheight() {
		return bottomviewheight;
	}

	public void setBottomviewheight(int bottomviewheight) {
		this.bottomviewheight = bottomviewheight;
	}

	/**
	 * super is not called, so the frame's own background stays unchanged and only the inner list's
	 * changes.
	 */
	@Override
	public void setBackgroundColor(int color) {
		if (mInnerList != null) {
			mInnerList.setBackgroundColor(color);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (mInnerList != null) {
			mInnerList.setBackgroundResource(resid);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		if (mInnerList != null) {
			mInnerList.setBackgroundDrawable(d);
		}
	}

	public void addHeaderView(View view) {
		if (mInnerList != null) {
			mInnerList.addHeaderView(view);
		}
	}

	public void addFooterView(View view) {
		if (mInnerList != null) {
			mInnerList.addFooterView(view);
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		if (mInnerList != null) {
			mInnerList.setOnScrollListener(l);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if (mInnerList != null) {
			mInnerList.setOnItemClickListener(listener);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		if (mInnerList != null) {
			mInnerList.setAdapter(adapter);
		}
	}

	public int getHeaderViewsCount() {
		return mInnerList != null ? mInnerList.getHeaderViewsCount() : 0;
	}

	public int getFirstVisiblePosition() {
		return mInnerList != null ? mInnerList.getFirstVisiblePosition() : 0;
	}

	public int getLastVisiblePosition() {
		return mInnerList != null ? mInnerList.getLastVisiblePosition() : 0;
	}

	/**
	 * The index counts the inner list's visible children, not this frame's children, which are the
	 * list and the pinned view.
	 */
	public View getItemChildAt(int position) {
		return mInnerList != null ? mInnerList.getChildAt(position) : null;
	}

	public void removeFooterView(View view) {
		if (mInnerList != null) {
			mInnerList.removeFooterView(view);
		}
	}

	public void setSelection(int index) {
		if (mInnerList != null) {
			mInnerList.setSelection(index);
		}
	}

	/**
	 * Forwards to ListView.smoothScrollBy, which takes a distance in pixels and a duration in
	 * milliseconds.
	 */
	public void smoothScrollBys(int y, int d) {
		if (mInnerList != null) {
			mInnerList.smoothScrollBy(y, d);
		}
	}

	private class InnerList extends ListView implements AbsListView.OnScrollListener,
			AdapterView.OnItemClickListener {

		private PinnedBaseAdapter mAdapter = null;
		private AdapterView.OnItemClickListener mOnItemClickListener;
		private AbsListView.OnScrollListener mOnScrollListener;

		/**
		 * Registers itself through super, so the overridden setters below only store the caller's
		 * listeners and these internal hooks stay in place.
		 */
		public InnerList(Context context) {
			super(context);
			super.setCacheColorHint(Color.TRANSPARENT);
			super.setDivider(null);
			super.setOnScrollListener(this);
			super.setOnItemClickListener(this);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// The caller's listener runs first; then the pinned view is built on demand from
			// getPinnedSectionView(null).
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mAdapter != null && mAdapter.isHasPinnedSection()) {
				if (pinnedSection == null) {
					pinnedSection = mAdapter.getPinnedSectionView(null);
					if (pinnedSection != null) {
						PinnedListView.this.addView(pinnedSection);
					}
				}
				if (pinnedSection != null) {
					// With header views, the pinned view is hidden while firstVisibleItem is 0 and
					// shown once the list scrolls past it. Without headers, it is set visible on
					// every scroll.
					if (this.getHeaderViewsCount() > 0) {
						if (firstVisibleItem <= 0) {
							pinnedSection.setVisibility(View.INVISIBLE);
						} else {
							pinnedSection.setVisibility(View.VISIBLE);
						}
					} else {
						pinnedSection.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener l) {
			mOnScrollListener = l;
		}

		@Override
		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Dropping the old pinned view lets the next scroll build one from the new adapter.
			if (pinnedSection != null) {
				PinnedListView.this.removeView(pinnedSection);
				pinnedSection = null;
			}
			// A non-null adapter that is not a PinnedBaseAdapter makes this cast throw
			// ClassCastException.
			mAdapter = (PinnedBaseAdapter) adapter;
			super.setAdapter(adapter);
		}

		// reports positions relative to the adapter's own items, skipping headers and the section row
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example: with one header and a section, a click at list position 2 is reported as 0.
			// Nothing is reported without an adapter or a listener.
			if (mAdapter != null && mOnItemClickListener != null) {
				if (mAdapter.isHasPinnedSection())
					mOnItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount()
							- 1, id);
				else
					mOnItemClickListener.onItemClick(parent, view, position - getHeaderViewsCount(),
							id);
			}
		}
	}

	/**
	 * getFloatSectionView builds the in-list section row at adapter position 0, and
	 * getPinnedSectionView builds the overlay that the inner list adds to the frame.
	 */
	public interface PinnedAdapter {
		public View getFloatSectionView(View convertView);

		public View getPinnedSectionView(View convertView);

		public boolean isHasPinnedSection();

		public int getItemCount();

		public Object getItemObject(int position);

		public View getItemView(int position, View convertView, ViewGroup parent);
	}
}
