package com.albevia.budiu.framework.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One day of a month calendar. Its look follows its state: a day outside the shown month is
 * blank; a day that cannot be picked is grey; a highlighted day (one that has data) gets a
 * coloured dot behind it; today is bold and the selected day is ringed.
 */
public class CalendarCellView extends TextView {

	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_DISABLED = Color.parseColor("#bbbbbb");
	private static final int COLOR_HIGHLIGHT = Color.parseColor("#00ebbc");
	private static final int COLOR_SELECTED = Color.parseColor("#ff8a00");

	private boolean mCurrentMonth = true;
	private boolean mSelectable = true;
	private boolean mToday = false;
	private boolean mHighlighted = false;

	public CalendarCellView(Context context) {
		this(context, null);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		refresh();
	}

	public void setCurrentMonth(boolean currentMonth) {
		mCurrentMonth = currentMonth;
		refresh();
	}

	public boolean isCurrentMonth() {
		return mCurrentMonth;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
		refresh();
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public void setToday(boolean today) {
		mToday = today;
		refresh();
	}

	public void setHighlighted(boolean highlighted) {
		mHighlighted = highlighted;
		refresh();
	}

	public boolean isHighlighted() {
		return mHighlighted;
	}

	@Override
	public void setSelected(boolean selected) {
		// super runs first so that isSelected() in refresh already sees the new state.
		super.setSelected(selected);
		refresh();
	}

	private void refresh() {
		// INVISIBLE rather than GONE keeps the blank day's place in the grid.
		setVisibility(mCurrentMonth ? VISIBLE : INVISIBLE);
		setTypeface(null, mToday ? Typeface.BOLD : Typeface.NORMAL);
		// Only a day of the shown month gets the dot.
		boolean dot = mHighlighted && mCurrentMonth;
		// White text sits on the dot; the dot wins over the disabled grey.
		setTextColor(dot ? Color.WHITE : (mSelectable ? COLOR_TEXT : COLOR_DISABLED));
		if (dot || isSelected()) {
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			// A selected day without data gets a transparent oval, so only the ring shows.
			bg.setColor(dot ? COLOR_HIGHLIGHT : Color.TRANSPARENT);
			if (isSelected()) {
				// A 2 dp ring, e.g. 4 px on a screen of density 2.
				bg.setStroke((int) (2 * getResources().getDisplayMetrics().density), COLOR_SELECTED);
			}
			setBackgroundDrawable(bg);
		} else {
			setBackgroundDrawable(null);
		}
	}
}
