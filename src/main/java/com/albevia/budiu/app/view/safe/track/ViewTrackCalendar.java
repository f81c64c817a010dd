/*
 * Builds its whole layout in code: a header with previous and next arrows around the month title,
 * a row of short weekday names, and six rows of seven CalendarCellView cells. showMonth is the one
 * place that repaints. It rewrites the title, the next arrow's visibility, every cell's text and
 * state, the parallel mCellDates array and the track marks, and it runs from the constructor, both
 * arrows, updateTrackInfo and pick. mMonth and mPickedDay are the shared state, and a cell click
 * reads the date that the last showMonth stored at that cell's index. The hosting Context must be
 * a TrackMapAct, since pick casts it.
 */
package com.albevia.budiu.app.view.safe.track;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.calendar.CalendarCellDecorator;
import com.albevia.budiu.framework.calendar.CalendarCellView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Month calendar of TrackMapAct. Days that have a track (updateTrackInfo: "yyyyMM" to 31 flags,
 * index day of month minus one) are marked; the arrows page through the months up to the
 * current one. A day up to today can be picked: it is reported to TrackMapAct.hideCalendarView as
 * "yyyyMMdd", which loads that day.
 */
public class ViewTrackCalendar extends LinearLayout {

	/**
	 * Six weeks of seven days holds any month. For example, a 31-day month starting on a Saturday
	 * fills cells 6 through 36, still inside 0 to 41.
	 */
	private static final int CELLS = 42;

	private Context mContext;
	/**
	 * Key "yyyyMM", value one flag per day. It is null until updateTrackInfo and again after
	 * onDestroy, and then no day is marked.
	 */
	private HashMap<String, Boolean[]> mTrackDate;
	/** First day of the month on show. */
	private Calendar mMonth;
	/**
	 * The picked day as "yyyyMMdd", starting at today. A cell is drawn selected only when it has
	 * this string and lies in the shown month.
	 */
	private String mPickedDay;
	private TextView mTitle;
	/**
	 * Kept as a field because showMonth hides it with INVISIBLE, which keeps its space so the
	 * title does not shift.
	 */
	private TextView mNext;
	private CalendarCellView[] mCells = new CalendarCellView[CELLS];
	/**
	 * Index-matched with mCells, so pick can turn a cell index back into the day the last
	 * showMonth put there.
	 */
	private Date[] mCellDates = new Date[CELLS];

	/** Marks the days with a track. */
	private CalendarCellDecorator mDecorator = new CalendarCellDecorator() {
		@Override
		public void decorate(CalendarCellView cellView, Date date) {
			// A missing map or a month with no entry leaves the cell unmarked.
			Boolean[] days = mTrackDate == null ? null
					: mTrackDate.get(new SimpleDateFormat("yyyyMM").format(date));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Flags are indexed by day minus one, so the 15th reads days[14]. The length check
			// stops a shorter array from being read past its end, and Boolean.TRUE.equals counts a
			// null flag as false.
			cellView.setHighlighted(days != null && day <= days.length && Boolean.TRUE.equals(days[day - 1]));
		}
	};

	public ViewTrackCalendar(Context context) {
		super(context);
		mContext = context;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Touches stop here instead of reaching the map under the calendar.
		setClickable(true);
		float density = context.getResources().getDisplayMetrics().density;
		// 44 dp, used both for the cell height and for the side of the square arrow buttons.
		int cellHeight = (int) (44 * density);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = newHeaderText("<");
		mTitle = newHeaderText("");
		mNext = newHeaderText(">");
		header.addView(prev, new LayoutParams(cellHeight, cellHeight));
		// Zero width with weight 1 lets the title take all the space between the two fixed-size
		// arrows.
		header.addView(mTitle, new LayoutParams(0, cellHeight, 1));
		header.addView(mNext, new LayoutParams(cellHeight, cellHeight));
		addView(header);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no lower bound, so earlier months can be paged back to without limit.
				mMonth.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		mNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paging forward stops at the current month, the same month in which showMonth
				// hides this arrow.
				if (!isCurrentMonth()) {
					mMonth.add(Calendar.MONTH, 1);
					showMonth();
				}
			}
		});

		LinearLayout week = new LinearLayout(context);
		// The array is indexed by the Calendar day constants, with index 0 unused, so SUNDAY
		// through SATURDAY give the seven names in grid order.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.GRAY);
			name.setText(names[d]);
			week.addView(name, new LayoutParams(0, (int) (28 * density), 1));
		}
		addView(week);

		for (int row = 0; row < CELLS / 7; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				// A final copy, so each listener keeps its own index. For example, row 2, column 3
				// is index 17.
				final int index = row * 7 + col;
				CalendarCellView cell = new CalendarCellView(context);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pick(index);
					}
				});
				LayoutParams params = new LayoutParams(0, cellHeight, 1);
				int margin = (int) (2 * density);
				params.setMargins(margin, margin, margin, margin);
				line.addView(cell, params);
				mCells[index] = cell;
			}
			addView(line);
		}

		Calendar today = Calendar.getInstance();
		mPickedDay = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
		mMonth = Calendar.getInstance();
		// Cleared before set, so the time fields are zero and mMonth holds exactly the first of
		// the month.
		mMonth.clear();
		mMonth.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
		showMonth();
	}

	private TextView newHeaderText(String text) {
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setText(text);
		return tv;
	}

	/** Takes the days that have a track and marks them. */
	public void updateTrackInfo(HashMap<String, Boolean[]> trackDate) {
		mTrackDate = trackDate;
		showMonth();
	}

	public void onDestroy() {
		mTrackDate = null;
		for (CalendarCellView cell : mCells) {
			cell.setOnClickListener(null);
		}
	}

	private boolean isCurrentMonth() {
		Calendar now = Calendar.getInstance();
		return mMonth.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& mMonth.get(Calendar.MONTH) == now.get(Calendar.MONTH);
	}

	private void showMonth() {
		mTitle.setText(mContext.getString(R.string.track_calendar_month,
				mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1));
		mNext.setVisibility(isCurrentMonth() ? INVISIBLE : VISIBLE);
		SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd");
		// Today is taken anew on each call, so a calendar left open past midnight moves its limit
		// at the next repaint.
		String today = key.format(new Date());
		// Cloned so that stepping through the grid leaves mMonth alone. Example: if the 1st is a
		// Wednesday (DAY_OF_WEEK 4), adding SUNDAY minus 4, which is -3 days, lands on the Sunday
		// before.
		Calendar day = (Calendar) mMonth.clone();
		// The grid starts on the Sunday on or before the first of the month.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < CELLS; i++) {
			Date date = day.getTime();
			String name = key.format(date);
			CalendarCellView cell = mCells[i];
			// Days from the neighbouring months are shown but can never be picked or drawn
			// selected.
			boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
			mCellDates[i] = date;
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setCurrentMonth(inMonth);
			// yyyyMMdd strings sort as the days do.
			cell.setSelectable(inMonth && name.compareTo(today) <= 0);
			cell.setToday(name.equals(today));
			cell.setSelected(inMonth && name.equals(mPickedDay));
			mDecorator.decorate(cell, date);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private void pick(int index) {
		// showMonth marks outside days and days after today as not selectable, so their clicks
		// stop here.
		if (!mCells[index].isSelectable()) {
			return;
		}
		mPickedDay = new SimpleDateFormat("yyyyMMdd").format(mCellDates[index]);
		// The grid is repainted before the day is reported, so the new selection is drawn first.
		showMonth();
		((TrackMapAct) mContext).hideCalendarView(mPickedDay);
	}
}
