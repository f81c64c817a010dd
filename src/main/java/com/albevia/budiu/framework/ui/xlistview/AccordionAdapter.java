/*
 * Drives single-open accordion rows in an AccordionListView. Subclasses supply the data and the
 * selection state. checkRuleAndExcute takes an adapter position, finds that row's on-screen child
 * through getItemView and toggles the row's R.id.accordionBottomView. It either animates the
 * bottom view with an AccordionAnimation, or, when the opened row would run past the list's
 * bottom, shows it at once and scrolls. The isOver flag links checkRuleAndExcute and
 * onAnimationEnd: it is set when a toggle starts, and it is cleared on an early return, on the
 * scroll path or when an animation ends. A getPreviousSelected value of -1 means no row is open.
 */
package com.albevia.budiu.framework.ui.xlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albevia.budiu.R;

public abstract class AccordionAdapter extends BaseAdapter implements
		Animation.AnimationListener {
	private Context context;
	private AccordionListView listview;
	// blocks new toggles while an expand/collapse animation is running
	boolean isOver = false;

	public AccordionAdapter(Context context, AccordionListView listview) {
		this.context = context;
		this.listview = listview;
	}

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Returns false when the row has no on-screen child. Otherwise it returns true when any part
	 * of the row lies between the list's top edge (0) and its height.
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

	/**
	 * Handles three cases: with nothing open, it opens position; if position is already open, it
	 * closes it; if another row is open, it closes that row, animating only when it is on screen,
	 * and opens position. Calls made while isOver is true are ignored.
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
				// Example: list height 800, row top 600, row height 100 and bottom height 200 give
				// 900 > 800. The bottom view is shown without animation, and the list scrolls by
				// 900 - 800 = 100 over 300.
				if (y + item.getHeight() + listview.getBottomviewheight() > listviewh) {
					bottom.setVisibility(View.VISIBLE);
					// The bottom view was just made visible, so this sets its bottom margin to 0.
					resetBottom(bottom);
					// The last row is brought in with setSelection instead of scrolling by a
					// distance.
					if (position == getCount() - 1){
						listview.setSelection(position);
					}else{
					listview.smoothScrollBy(y + item.getHeight()
							+ listview.getBottomviewheight() - listviewh, 300);
					}
					setSelected(item, position);
					// No animation runs on this path, so the flag is released here rather than in
					// onAnimationEnd.
					isOver = false;
				} else {
					setSelected(item, position);
					this.excuteAnimation(bottom);
				}
			} else {
				int pre = getPreviousSelected();

				if (pre == position) {
					View item = this.getItemView(pre);
					if (item == null) {
						isOver = false;
						return;
					}
					this.excuteAnimation(item
							.findViewById(R.id.accordionBottomView));
					deSelected(item, pre);
				} else {
					View item = null;
					if (isHasInVisible(pre)) {
						item = this.getItemView(pre);
						if (item != null)
							this.excuteAnimation(item
									.findViewById(R.id.accordionBottomView));
					}
					// Runs even when the previous row is off screen, in which case item is null.
					this.deSelected(item, pre);
					item = this.getItemView(position);
					if (item != null)
						this.excuteAnimation(item
								.findViewById(R.id.accordionBottomView));
					else {
						// No row is on screen to animate, so no animation end for this row will
						// clear the flag.
						isOver = false;
					}
					setSelected(item, position);
				}
			}
		}
	}

	/**
	 * A gone bottom view gets a negative bottom margin equal to the configured height, which pulls
	 * it out of the row. A visible one gets margin 0.
	 */
	private void resetBottom(View bottom) {
		if (bottom.getVisibility() == View.GONE) {
			((LinearLayout.LayoutParams) bottom.getLayoutParams()).bottomMargin = -listview
					.getBottomviewheight();
		} else {
			((LinearLayout.LayoutParams) bottom.getLayoutParams()).bottomMargin = 0;

		}
	}

	public abstract void setSelected(View item, int position);
	public abstract void deSelected(View item, int position);
	public abstract boolean isSelected(int position);
	public abstract int getPreviousSelected(); 

	/**
	 * Sets the row's bottom view to expanded (visible, margin 0) or collapsed (gone, margin minus
	 * the configured height) with no animation.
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

	/**
	 * Example: with one header view, position 3 becomes list position 4; if the first visible
	 * position is 2, child index 2 is returned. Rows outside the visible range give null.
	 */
	private View getItemView(int position) {
		View v = null;
		int headerViewsCount = listview.getHeaderViewsCount();
		position = position + headerViewsCount;
		if (position >= listview.getFirstVisiblePosition()
				&& position <= listview.getLastVisiblePosition()) {
			v = listview.getChildAt(position
					- listview.getFirstVisiblePosition());
		}
		return v;
	}

	/**
	 * The adapter listens to the animation so that onAnimationEnd can release isOver.
	 */
	private void excuteAnimation(View bottom) {
		AccordionAnimation expandAni = new AccordionAnimation(bottom, 300);
		expandAni.setAnimationListener(this);
		bottom.startAnimation(expandAni);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void onAnimationStart(Animation animation) {

	}

	public void onAnimationEnd(Animation animation) {

		isOver = false;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public ListView getListview() {
		return listview;
	}

	public void setListview(AccordionListView listview) {
		this.listview = listview;
	}

}
