package com.albevia.budiu.app.view.health;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.albevia.budiu.HomeTestBase;
import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.Constants;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The health tab from the app's start (launcher, login of the seeded user, the tab). The app keeps
 * its state in statics, so each job is its own test class (a JVM each).
 */
public abstract class HealthTabBase extends HomeTestBase {

	/**
	 * The seeded baby's serial; serverReply asks with it as the app does.
	 */
	private static final String MAC = "B0D1E0000001";
	protected MainActivity main;
	protected ViewPager pager;

	/** Launcher, login, the health tab, and its first ten days in the pager. */
	protected void openHealthTab() throws Exception {
		main = login(PHONE, "123456");
		showHealthTab();
	}

	protected void showHealthTab() throws Exception {
		clickTab(main, R.id.btn_health_ah);
		pager = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty adapter is not enough: the current page must also exist with its tag
				// set.
				return pager.getAdapter().getCount() > 0 && page() != null;
			}
		});
	}

	/** The day page the pager shows (pages are tagged with their position). */
	protected View page() {
		// Returns null until the page at the current position has been created.
		return pager.findViewWithTag(pager.getCurrentItem());
	}

	protected String pageText(int id) {
		return text(page(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A tap, 300 ms after the last one (MonkeyClick drops quicker ones). */
	protected void tap(View v) throws Exception {
		// 10 ms over the 300 ms gap as a margin. performClick returns true only when a click
		// listener is set, so the assert also catches a view nobody listens to.
		Thread.sleep(310);
		assertTrue(v.performClick());
		idle();
	}

	protected static String day(int daysAgo) {
		// day(0) is today as yyyyMMdd in the default time zone, day(1) the day before.
		return ViewHealth.dateAdd(new SimpleDateFormat("yyyyMMdd").format(new Date()), -daysAgo);
	}

	/** The stand-in's get_health reply for one day, asked as the app asks. */
	protected static JsonObject serverReply(String day) throws Exception {
		String uid = ((UserInfo) Constants.getObject("obj_cur_user_info")).uid;
		// The same day is given as both start and end, so the reply covers that one day.
		return ask(APIParams.getHealthHomeNew(uid, MAC, day, day)).getAsJsonObject();
	}

	/** The stand-in's record of one day (keyed by the day's epoch seconds). */
	protected static JsonObject serverDay(String day) throws Exception {
		// Local midnight of the day in epoch seconds: parse gives milliseconds, which are divided
		// by 1000.
		long key = new SimpleDateFormat("yyyyMMdd").parse(day).getTime() / 1000;
		return serverReply(day).getAsJsonObject(String.valueOf(key));
	}

	protected static String figure(JsonObject day, String name, String field) {
		return day.getAsJsonObject(name).get(field).getAsString();
	}
}
