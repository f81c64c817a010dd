/*
 * Adapter for PinnedListView. When isHasPinnedSection is true, it adds a section row at adapter
 * position 0 and shifts every item down by one. Subclasses supply the items through getItemCount,
 * getItemObject and getItemView, which always take item positions that exclude the section row. It
 * also carries accordion toggling: checkRuleAndExcute maps an item position to an on-screen child
 * and expands or collapses its bottom view, either by animation or by showing it and scrolling.
 * The isOver flag, cleared in onAnimationEnd, makes it ignore toggles while one runs. The toggle
 * and visibility methods dereference listview, so it has to be set through the two-argument
 * constructor first.
 */
package com.albevia.budiu.framework.ui.xlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.albevia.budiu.R;

public abstract class PinnedBaseAdapter extends BaseAdapter implements PinnedListView.PinnedAdapter,
		Animation.AnimationListener {
	/**
	 * Type 0 is the section row and type 1 is every item; getViewTypeCount reports 2 only when a
	 * section exists.
	 */
	private static int HEADER_VIEW_TYPE = 0;
	private static int ITEM_VIEW_TYPE = 1;
	private Context context = null;
	PinnedListView listview;

	public PinnedBaseAdapter(Context context) {
		this.context = context;
	}

	public PinnedBaseAdapter(Context context,
			PinnedListView listview) {
		this.context = context;
		this.listview = listview;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Example: 5 items with a section give a count of 6, with the section at 0 and item 0 at
		// position 1.
		return isHasPinnedSection() ? getItemCount() + 1 : getItemCount();
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the section row and has no item object, so it yields null.
		return isHasPinnedSection() ? (position == 0 ? null : getItemObject(position - 1))
				: getItemObject(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return isHasPinnedSection() ? (position == 0 ? getFloatSectionView(convertView)
				: getItemView(position - 1, convertView, parent))
				: getItemView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isHasPinnedSection() ? (position == 0 ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE)
				: ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return isHasPinnedSection() ? 2 : 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns false when the item has no on-screen child. Otherwise it returns true if the row
	 * overlaps the range from 0 to the list height.
	 */
	public boolean isHasInVisible(int position) {
		boolean visible = false;
		View item = this.getItemView(position);
		if (item == null) {
			visible = false;
			return visible;
		}
		int listviewh = listview.getHeight();
		if (item.getTop() <= listviewh && item.getTop() + item.getHeight() >= 0) {
			visible = true;
		}
		return visible;
	}

	// blocks new toggles while an expand/collapse animation is running
	boolean isOver = false;

	/**
	 * Positions here are item positions. With nothing open, it opens position; the same position
	 * closes; otherwise it closes the previous row and opens this one. Calls made while isOver is
	 * set are ignored.
	 */
	public void checkRuleAndExcute(int position) {
		if (!isOver) {
			isOver = true;
			if (getPreviousSelected() == -1) {
				int listviewh = listview.getHeight();
				View item = this.getItemView(position);

				if (item == null) {
					isOver = false;
					return;
				}
				View bottom = item.findViewById(R.id.accordionBottomView);
				int y = item.getTop();
				// Overflow is tested with the height of the row's R.id.accordionTopView. Example:
				// top 600, top view 100 and bottom height 200 against a list height of 800 give
				// 900 > 800, so the row is shown directly and the list scrolls.
				View top = item.findViewById(R.id.accordionTopView);
				int topHeight = top.getHeight();
				if (y + topHeight + listview.getBottomviewheight() > listviewh) {
					bottom.setVisibility(View.VISIBLE);
					resetBottom(bottom);
					// The last item is compared against getItemCount, so the section row is not
					// counted.
					if (position == getItemCount() - 1)
						listview.setSelection(position);
					else
						listview.smoothScrollBys(y + item.getHeight()
								+ listview.getBottomviewheight() - listviewh, 300);
					setSelected(item, position);
					// No animation runs on this path, so the flag is released here.
					isOver = false;
				} else {
					setSelected(item, position);
					this.excuteAnimation(bottom);
				}
			} else {
				int pre = getPreviousSelected();
				View item = null;
				if (pre == position) {
					item = this.getItemView(pre);
					if (item == null) {
						isOver = false;
						return;
					}
					this.excuteAnimation(item.findViewById(R.id.accordionBottomView));
					deSelected(item, pre);
				} else {
					if (isHasInVisible(pre)) {
						item = this.getItemView(pre);
						if (item != null)
							this.excuteAnimation(item.findViewById(R.id.accordionBottomView));
					}
					// Receives a null item when the previous row has no child on screen.
					this.deSelected(item, pre);
					item = this.getItemView(position);
					if (item != null)
						this.excuteAnimation(item.findViewById(R.id.accordionBottomView));
					else {
						// There is no row to animate, so this row's animation cannot clear the
						// flag.
						isOver = false;
					}
					setSelected(item, position);
				}
			}
		}
	}

	public abstract void setSelected(View item, int position);
	public abstract void deSelected(View item, int position);
	public abstract boolean isSelected(int position);
	public abstract int getPreviousSelected();

	/**
	 * A gone bottom view gets a negative margin of the configured height, and a visible one gets
	 * 0. Because it is called right after the view is made visible, the margin here becomes 0.
	 */
	private void resetBottom(View bottom) {
		if (bottom.getVisibility() == View.GONE) {
			((LinearLayout.LayoutParams) bottom.getLayoutParams()).bottomMargin = -listview
					.getBottomviewheight();
		} else {
			((LinearLayout.LayoutParams) bottom.getLayoutParams()).bottomMargin = 0;

		}
	}

	/**
	 * Sets the bottom view straight to expanded (visible, margin 0) or collapsed (gone, margin
	 * minus the configured height) with no animation.
	 */
	public void checkVisible(boolean b, View item) {
		View bottom = item.findViewById(R.id.accordionBottomView);
		if (b) {
			bottom.setVisibility(View.VISIBLE);
			((LinearLayout.LayoutParams) bottom.getLayoutParams()).bottomMargin = 0;
		} else {
			bottom.setVisibility(View.GONE);
			((LinearLayout.LayoutParams) bottom.getLayoutParams()).bottomMargin = -listview
					.getBottomviewheight();
		}
	}

	private View getItemView(int position) {
		View v = null;
		// Adds 1 for the section row, when present, on top of the list's header views. Example:
		// with a section, item 2 with one header maps to list position 4.
		int headerViewsCount = (isHasPinnedSection() ? 1 : 0) + listview.getHeaderViewsCount();
		int tmp = position + headerViewsCount;
		if (tmp >= listview.getFirstVisiblePosition() && tmp <= listview.getLastVisiblePosition()) {
			// getItemChildAt indexes the inner ListView's children, not this wrapper's.
			v = listview.getItemChildAt(tmp - listview.getFirstVisiblePosition());
		}
		return v;
	}

	/**
	 * Passes 300 to AccordionAnimation and registers this adapter as its listener, so
	 * onAnimationEnd clears isOver.
	 */
	private void excuteAnimation(View bottom) {
		AccordionAnimation expandAni = new AccordionAnimation(bottom, 300);
		expandAni.setAnimationListener(this);
		bottom.startAnimation(expandAni);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		isOver = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
