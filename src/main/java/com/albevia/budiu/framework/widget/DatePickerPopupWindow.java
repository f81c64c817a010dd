package com.albevia.budiu.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.datepicker.AbstractWheel;
import com.albevia.budiu.framework.datepicker.OnWheelScrollListener;
import com.albevia.budiu.framework.datepicker.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom popup with year, month and day wheels (layout dialog_datepick), opened on today. The OK
 * button goes to the callback, which reads the picked day with getDate() as "yyyy-MM-dd". Once the
 * year or month wheel comes to rest, the day wheel gets as many days as the picked month.
 */
public class DatePickerPopupWindow extends PopupWindow implements View.OnClickListener {
	public interface DatePopupWindowCallback {
		public void onClick(PopupWindow popWin, View v);
	}

	/** The year wheel's first year; its index plus this is the year. */
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2200;

	private Context mContext;
	private View mMenuView;
	private AbstractWheel mYear;
	private AbstractWheel mMonth;
	private AbstractWheel mDay;
	/** Days in the day wheel. */
	private int mDays = 0;
	private DatePopupWindowCallback mPopWinCB;

	public DatePickerPopupWindow(Activity context, DatePopupWindowCallback itemsOnClick) {
		super(context);
		mContext = context;
		mPopWinCB = itemsOnClick;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_datepick, null);
		mYear = (AbstractWheel) mMenuView.findViewById(R.id.year);
		mMonth = (AbstractWheel) mMenuView.findViewById(R.id.month);
		mDay = (AbstractWheel) mMenuView.findViewById(R.id.day);
		mYear.setViewAdapter(newAdapter(MIN_YEAR, MAX_YEAR));
		mMonth.setViewAdapter(newAdapter(1, 12));
		mMonth.setCyclic(true);
		mDay.setCyclic(true);

		Calendar today = Calendar.getInstance(Locale.getDefault());
		// The wheel index is the year minus MIN_YEAR, for example 2015 is index 115.
		mYear.setCurrentItem(today.get(Calendar.YEAR) - MIN_YEAR);
		// Calendar.MONTH counts from 0, as the month wheel's index does; its adapter shows index
		// plus one.
		mMonth.setCurrentItem(today.get(Calendar.MONTH));
		// This must come before setting the day: it gives the day wheel its first adapter, since
		// mDays starts at 0.
		updateDays();
		mDay.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelScrollListener monthScrolled = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				updateDays();
			}
		};
		// The listener is shared with the year wheel because the year decides February's length;
		// the days change only once scrolling stops.
		mYear.addScrollingListener(monthScrolled);
		mMonth.addScrollingListener(monthScrolled);

		View ok = mMenuView.findViewById(R.id.re_ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(this);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.mystyle);
		// A background drawable is what lets outside touches dismiss a PopupWindow on older
		// platform versions; this one is fully transparent.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private NumericWheelAdapter newAdapter(int min, int max) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(mContext, min, max, "%02d");
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		return adapter;
	}

	/** Gives the day wheel the length of the picked month; a day past its end moves to the last. */
	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		// With every field cleared and the day set to 1, the month never rolls over, even when
		// today is the 31st.
		cal.clear();
		cal.set(MIN_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
		// For example, February 2016 gives 29 and February 2015 gives 28.
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The adapter is replaced only when the length changes, so going from January to March
		// leaves the day wheel as it is.
		if (days != mDays) {
			mDays = days;
			mDay.setViewAdapter(newAdapter(1, days));
		}
	}

	/**
	 * The picked day as "yyyy-MM-dd", for example "2015-03-07".
	 */
	public String getDate() {
		// Locale.US keeps the digits ASCII whatever the default locale; month index 2 gives "03".
		return String.format(Locale.US, "%04d-%02d-%02d", MIN_YEAR + mYear.getCurrentItem(),
				mMonth.getCurrentItem() + 1, mDay.getCurrentItem() + 1);
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is wired to this; without a callback the click does nothing.
		if (mPopWinCB != null) mPopWinCB.onClick(this, v);
	}
}
