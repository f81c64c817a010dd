/*
 * Logs in, opens the track screen from the Safe tab and checks it against the stub server's seed
 * file, read here with Gson: today's rows up to the current minute, the calendar's marked days and
 * a picked day's rows, and the replay on the map. openTrack sets the act and list fields that
 * rows(), pick() and the tests read, so each test calls it first. The app only starts activities
 * by intent; started() waits for each one and Robolectric builds it, while idleUntil runs the
 * looper so server replies get delivered. In the seed, the first device maps each weekday to a day
 * pattern, and each pattern lists segments with a start minute, a type, and a place key or a
 * subtype.
 */
package com.albevia.budiu.app.view.safe.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.MainActivity;
import com.albevia.budiu.MapActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.LocusRun;
import com.albevia.budiu.framework.calendar.CalendarCellView;
import com.albevia.budiu.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The day's track (get_locus, get_date) and its replay, as the seed's first user (whose baby wears
 * the seed's first device) reaches them: login, the Safe tab's track entry, the calendar, the play
 * icon.
 */
public class TrackMapActTest extends AppTestBase {

	/**
	 * Set by openTrack; the track screen every check and helper works on.
	 */
	private TrackMapAct act;
	/**
	 * The track list; rows() reads its adapter and the tests pass it as the parent when building
	 * rows.
	 */
	private ListView list;

	/** Logs in through LoginActivity, then opens the track from MainActivity's Safe tab. */
	private void openTrack() throws Exception {
		((BudiuApplication) RuntimeEnvironment.getApplication()).initApp();
		// Built directly after the application is initialised, so the launcher and guide are
		// skipped.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText("13800138000");
		((EditText) login.findViewById(R.id.edt_password_al)).setText("123456");
		login.findViewById(R.id.btn_login_al).performClick();
		// The login click starts MainActivity by intent; started() waits for it.
		Activity main = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
		// Lets the main screen finish its first load before the track entry is tapped.
		idle();
		// Searched from the decor view, so the entry is found in whichever page of the window
		// holds it.
		tap(main.getWindow().getDecorView().findViewById(R.id.rl_right_guiji));
		act = Robolectric.buildActivity(TrackMapAct.class, started()).setup().get();
		list = (ListView) act.findViewById(R.id.list_view);
	}

	/** The next activity the app starts. */
	private static Intent started() throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Peeking waits without consuming; getNextStartedActivity then removes the intent, so the
		// next started() call sees the following start.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return app.peekNextStartedActivity() != null;
			}
		});
		return app.getNextStartedActivity();
	}

	/** Clicks as a person would: not within the 300 ms after the last click, which MonkeyClick drops. */
	private static void tap(View view) throws InterruptedException {
		// 310 ms is just over the 300 ms window, so this click is not dropped.
		Thread.sleep(310);
		view.performClick();
	}

	/** The list's rows once a get_locus reply has set them (the header row aside). */
	private BaseAdapter rows() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The list has a header, so its adapter is a HeaderViewListAdapter, and the
				// wrapped adapter stays null until a reply arrives.
				return list.getAdapter() instanceof HeaderViewListAdapter
						&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null;
			}
		});
		// Callers compare this object by identity, because a reply installs a new adapter.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The seed's day pattern of the first device on day: its track entries started by minute "HH:mm". */
	private static List<JsonObject> seedTrack(Calendar day, String upTo, JsonObject[] places) throws Exception {
		// The seed is reread on each call; device 0 is the one the logged-in user's baby wears.
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServer.SEED)).getAsJsonObject();
		JsonObject device = seed.getAsJsonArray("devices").get(0).getAsJsonObject();
		places[0] = device.getAsJsonObject("places");
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one indexes the seven-entry week; a
		// Monday, 2, reads entry 1.
		String pattern = device.getAsJsonArray("week").get(day.get(Calendar.DAY_OF_WEEK) - 1).getAsString();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonObject("days").getAsJsonObject(pattern).getAsJsonArray("track")) {
			// Zero-padded HH:mm strings compare in time order as text, and "24:00" sorts after
			// every minute, so it keeps the whole day.
			if (e.getAsJsonObject().get("from").getAsString().compareTo(upTo) <= 0) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static int seedReportDays() throws Exception {
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServer.SEED)).getAsJsonObject();
		return seed.getAsJsonArray("devices").get(0).getAsJsonObject().get("reports_days").getAsInt();
	}

	@Test
	public void showsTodaysStaysAndMovesThatTheServerComputed() throws Exception {
		// Taken before login, so today's expected rows are only the segments already started at
		// that minute.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		openTrack();
		BaseAdapter rows = rows();
		JsonObject[] places = new JsonObject[1];
		List<JsonObject> track = seedTrack(Calendar.getInstance(), now, places);
		assertEquals(track.size(), rows.getCount());
		for (int i = 0; i < track.size(); i++) {
			JsonObject seg = track.get(i);
			View row = rows.getView(i, null, list);
			String title = ((TextView) row.findViewById(R.id.tv_track_title)).getText().toString();
			assertEquals(seg.get("from").getAsString(), ((TextView) row.findViewById(R.id.tv_track_start_time)).getText().toString());
			// Type "0" is a stay, titled by the stay word and the place title found under its "at"
			// key; any other type is a move whose title starts with the walk or bus word, or the
			// ride word for other subtypes.
			if ("0".equals(seg.get("type").getAsString())) {
				String place = places[0].getAsJsonObject(seg.get("at").getAsString()).get("title").getAsString();
				assertEquals(act.getString(R.string.stay) + " " + place, title);
			} else {
				String sub = seg.get("subtype").getAsString();
				assertTrue(title, title.startsWith(act.getString("walk".equals(sub) ? R.string.track_walk
						: "bus".equals(sub) ? R.string.track_bus : R.string.track_ride)));
			}
		}
		// The empty-state background stays hidden while rows exist.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.rl_background_null).getVisibility());
		// For today the right bar shows the time word; a picked day shows its date instead.
		assertEquals(act.getString(R.string.time), ((TextView) act.findViewById(R.id.bar_tv_right)).getText().toString());
	}

	@Test
	public void calendarMarksTheDaysWithDataAndLoadsThePickedOne() throws Exception {
		openTrack();
		// Waits for today's reply so the calendar opens after the first load.
		rows();
		// The device reports since reports_days - 1 days ago: that day has a track, the day before none.
		Calendar first = Calendar.getInstance();
		// With reports_days 7, first is six days ago and before is seven days ago.
		first.add(Calendar.DAY_OF_MONTH, 1 - seedReportDays());
		Calendar before = (Calendar) first.clone();
		before.add(Calendar.DAY_OF_MONTH, -1);

		tap(act.findViewById(R.id.bar_rl_right));
		// The calendar's first child holds the header at index 0 and the day rows from index 2, as
		// cell() and showDay() read it.
		final ViewGroup calendar = (ViewGroup) ((ViewGroup) act.findViewById(R.id.p_calendar_view)).getChildAt(0);
		// get_date goes month by month back to 201412, three months a request: the marks come at the end.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the current month's 1st is marked, taken as the sign that the month
				// marks have been applied.
				return cell(calendar, 1).isHighlighted();
			}
		});
		CalendarCellView day = showDay(calendar, first);
		assertTrue(day.isHighlighted());
		BaseAdapter rows = pick(day);
		// A picked day shows as yy-MM-dd in the right bar.
		assertEquals(new SimpleDateFormat("yy-MM-dd").format(first.getTime()),
				((TextView) act.findViewById(R.id.bar_tv_right)).getText().toString());
		// A past day: the whole of its pattern, from midnight.
		assertEquals(seedTrack(first, "24:00", new JsonObject[1]).size(), rows.getCount());
		// A past day's first row starts at midnight.
		assertEquals("00:00", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_track_start_time)).getText().toString());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.rl_background_null).getVisibility());

		tap(act.findViewById(R.id.bar_rl_right));
		day = showDay(calendar, before);
		assertFalse(day.isHighlighted());
		assertEquals(0, pick(day).getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_background_null).getVisibility());
	}

	/** Picks a day and waits for its get_locus reply to replace the list the pick emptied. */
	private BaseAdapter pick(CalendarCellView day) throws Exception {
		// The click empties the list at once, so the zero count confirms the pick was taken before
		// its reply.
		day.performClick();
		final BaseAdapter emptied = rows();
		assertEquals(0, emptied.getCount());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Compared by identity: the reply installs a new adapter even when it has no rows,
				// as for the day before.
				return rows() != emptied;
			}
		});
		return rows();
	}

	/** Pages the calendar to day's month and returns its cell. */
	private static CalendarCellView showDay(ViewGroup calendar, Calendar day) {
		ViewGroup header = (ViewGroup) calendar.getChildAt(0);
		String title = ((TextView) header.getChildAt(1)).getText().toString();
		String want = day.get(Calendar.YEAR) + "\u5e74" + (day.get(Calendar.MONTH) + 1) + "\u6708";
		// Child 0 of the header pages back a month; at most 12 pages, and the assertion reports
		// the last title if the month was not reached.
		for (int i = 0; i < 12 && !title.contains(want); i++) {
			header.getChildAt(0).performClick();
			title = ((TextView) header.getChildAt(1)).getText().toString();
		}
		assertTrue(title, title.contains(want));
		return cell(calendar, day.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Only current-month cells match, because neighbouring months' days in the grid carry the same
	 * numbers.
	 */
	private static CalendarCellView cell(ViewGroup calendar, int day) {
		for (int row = 2; row < calendar.getChildCount(); row++) {
			ViewGroup line = (ViewGroup) calendar.getChildAt(row);
			for (int col = 0; col < line.getChildCount(); col++) {
				CalendarCellView cell = (CalendarCellView) line.getChildAt(col);
				if (cell.isCurrentMonth() && cell.getText().toString().equals(String.valueOf(day))) {
					return cell;
				}
			}
		}
		// Throws instead of returning null, so a missing day fails at once.
		throw new AssertionError("no day " + day);
	}

	@Test
	public void replaysTheDaysTrackToItsEnd() throws Exception {
		openTrack();
		rows();
		tap(act.findViewById(R.id.iv_show_track_anim));
		Intent intent = started();
		// The play icon passes the day's runs under "tracks", one per list row.
		ArrayList<LocusRun> runs = intent.getParcelableArrayListExtra("tracks");
		assertEquals(rows().getCount(), runs.size());
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// The replay thread plays every run (about 2.5 s a stay, 1.2 s a leg) and ends.
		long deadline = System.currentTimeMillis() + 60000;
		while (playing()) {
			assertTrue("replay did not end", System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(20);
		}
		idle();
		LocusRun last = runs.get(runs.size() - 1);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		// time and endtime hold seconds, multiplied by 1000 for Date; the title must start with
		// the last run's span.
		String span = hm.format(new Date(Long.parseLong(last.time) * 1000)) + "-"
				+ hm.format(new Date(Long.parseLong(last.endtime) * 1000));
		assertTrue(((TextView) map.findViewById(R.id.bar_tv_title)).getText().toString().startsWith(span));
		String from = ((TextView) map.findViewById(R.id.tv_track_from)).getText().toString();
		// The last run starts with the stay word when it is a stay, else with the from word.
		assertTrue(from, from.startsWith(map.getString("0".equals(last.type) ? R.string.stay : R.string.track_from)));
	}

	private static boolean playing() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Found by name among all threads; false once it has ended or if it never started.
			if ("track_play_thread".equals(t.getName()) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
