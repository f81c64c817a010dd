package com.albevia.budiu.app.view.safe;

import static com.albevia.budiu.app.view.safe.SafeTabSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The device's messages, listed by day from the Safe tab, and one deleted by swiping. */
@Config(qualifiers = "h1000dp")
public class MessageListTest extends AppTestBase {

	private ListView list;

	@Test
	public void listsMessagesByDayAndDeletesOne() throws Exception {
		final Activity main = openSafeTab();
		click(safeView(main, R.id.bar_rl_right));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The message page appears only after the click. Its no-message layout is awaited
				// because the list is found through that layout's parent.
				return main.findViewById(R.id.rl_nomessage_ly_am) != null;
			}
		});
		list = (ListView) ((View) main.findViewById(R.id.rl_nomessage_ly_am).getParent()).findViewById(R.id.list);
		// the stand-in holds messages of today (those already sent), yesterday and 3 days ago
		SimpleDateFormat day = new SimpleDateFormat(main.getString(R.string.message_group_name_format));
		// One day is 86400000 ms. Headers are formatted like the list's group rows, with the same
		// "# " prefix that rows() adds.
		final String yesterday = "# " + day.format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		final String threeDaysAgo = "# " + day.format(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L));
		waitFor(rowsEndWith(yesterday, "电量提醒", threeDaysAgo, "爸爸"));

		// swipe yesterday's message open and tap its delete button: it and its day go
		int n = list.getChildCount();
		// The list ends with yesterday's header at n - 4, its message at n - 3, the older header
		// at n - 2 and its message at n - 1.
		View row = list.getChildAt(n - 3);
		float y = row.getTop() + row.getHeight() / 2f;
		swipeLeft(list, list.getWidth() - 20, y, 200);
		tap(list, list.getWidth() - 20, y);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = rows();
				return rows != null && !rows.contains("电量提醒") && !rows.contains(yesterday);
			}
		});
		// Deleting a day's only message removes its header too, so two rows go. The older day then
		// fills positions n - 4 and n - 3.
		assertEquals(n - 2, list.getChildCount());
		assertEquals(Arrays.asList(threeDaysAgo, "爸爸"), rows().subList(n - 4, n - 2));
	}

	private Callable<Boolean> rowsEndWith(final String... last) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = rows();
				return rows != null && rows.size() >= last.length
						&& rows.subList(rows.size() - last.length, rows.size()).equals(Arrays.asList(last));
			}
		};
	}

	/** The list's rows once shown in full: a day as "# day", a message by its title. */
	private List<String> rows() {
		// Returns null until every adapter row is laid out and shown, so no caller ever compares a
		// partial list.
		if (!list.isShown() || list.getChildCount() != list.getCount()) {
			return null;
		}
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView group = (TextView) row.findViewById(R.id.tv_group);
			rows.add(group != null ? "# " + group.getText()
					: ((TextView) row.findViewById(R.id.message_tittle)).getText().toString());
		}
		return rows;
	}
}
