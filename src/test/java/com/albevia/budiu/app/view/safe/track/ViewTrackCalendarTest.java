/*
 * Checks ViewTrackCalendar on its own under a plain Application, so the app's own start-up does
 * not run: it marks days from a month-keyed map of per-day flags, reports a picked day to its
 * activity, and does not report days after today. PickAct overrides hideCalendarView so a pick
 * only records its date string. cells() collects the cell views once and day() finds a
 * current-month cell by its number; the test reuses that list after paging months with the header
 * buttons.
 */
package com.albevia.budiu.app.view.safe.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.calendar.CalendarCellView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTrackCalendarTest {

	/** Records the day the calendar reports instead of loading it. */
	public static class PickAct extends TrackMapAct {
		/**
		 * Null until a day is reported.
		 */
		String picked;

		@Override
		public void hideCalendarView(String date_re) {
			picked = date_re;
		}
	}

	/**
	 * Walks the view tree depth first, adding each cell view in order.
	 */
	private static void cells(View view, List<CalendarCellView> out) {
		if (view instanceof CalendarCellView) {
			out.add((CalendarCellView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				cells(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static CalendarCellView day(List<CalendarCellView> cells, int day) {
		for (CalendarCellView cell : cells) {
			if (cell.isCurrentMonth() && cell.getText().toString().equals(String.valueOf(day))) {
				return cell;
			}
		}
		// Null when the shown month has no cell with that number.
		return null;
	}

	@Test
	public void marksTrackDaysAndReportsThePickedDay() {
		// Built but not set up: the calendar only needs it as its context and for the pick
		// callback.
		PickAct act = Robolectric.buildActivity(PickAct.class).get();
		ViewTrackCalendar calendar = new ViewTrackCalendar(act);
		List<CalendarCellView> cells = new ArrayList<CalendarCellView>();
		cells(calendar, cells);

		// This month has a track on the 1st; last month on the 2nd.
		Calendar cal = Calendar.getInstance();
		String month = new SimpleDateFormat("yyyyMM").format(cal.getTime());
		// Day d sits at index d - 1, so index 0 is the 1st; 31 entries cover any month.
		Boolean[] days = new Boolean[31];
		Arrays.fill(days, false);
		days[0] = true;
		HashMap<String, Boolean[]> dates = new HashMap<String, Boolean[]>();
		dates.put(month, days);
		cal.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyyMM").format(cal.getTime());
		Boolean[] lastDays = new Boolean[31];
		Arrays.fill(lastDays, false);
		lastDays[1] = true;
		dates.put(lastMonth, lastDays);
		calendar.updateTrackInfo(dates);

		assertTrue(day(cells, 1).isHighlighted());
		assertFalse(day(cells, 2).isHighlighted());
		day(cells, 1).performClick();
		// The reported date is yyyyMM followed by the two-digit day.
		assertEquals(month + "01", act.picked);

		// Back one month: the 2nd is marked there, and the 1st, without a track, is picked too.
		ViewGroup header = (ViewGroup) calendar.getChildAt(0);
		header.getChildAt(0).performClick();
		assertFalse(day(cells, 1).isHighlighted());
		assertTrue(day(cells, 2).isHighlighted());
		// A day without a track is still reported when picked.
		day(cells, 1).performClick();
		assertEquals(lastMonth + "01", act.picked);

		// A day after today cannot be picked.
		header.getChildAt(2).performClick();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Checked only when tomorrow falls in the current month; on the month's last day the check
		// is skipped.
		if (new SimpleDateFormat("yyyyMM").format(tomorrow.getTime()).equals(month)) {
			act.picked = null;
			day(cells, tomorrow.get(Calendar.DAY_OF_MONTH)).performClick();
			assertNull(act.picked);
		}
	}
}
