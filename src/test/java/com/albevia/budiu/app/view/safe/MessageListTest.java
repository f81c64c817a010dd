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

/** Job 15: the device's messages, listed by day from the Safe tab, and one deleted by swiping. */
public class MessageListTest extends AppTestBase {

	private ListView list;

	@Test
	public void listsMessagesByDayAndDeletesOne() throws Exception {
		Activity main = openSafeTab();
		click(safeView(main, R.id.bar_rl_right));
		final Activity act = main;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.rl_nomessage_ly_am) != null;
			}
		});
		list = (ListView) ((View) main.findViewById(R.id.rl_nomessage_ly_am).getParent()).findViewById(R.id.list);
		// the stand-in holds messages of today (those already sent), yesterday and 3 days ago
		SimpleDateFormat day = new SimpleDateFormat(main.getString(R.string.message_group_name_format));
		final String yesterday = "# " + day.format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		final String threeDaysAgo = "# " + day.format(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L));
		waitFor(endsWith(yesterday, "电量提醒", threeDaysAgo, "爸爸"));

		int n = list.getChildCount();
		View row = list.getChildAt(n - 3);
		float y = row.getTop() + row.getHeight() / 2f;
		swipeLeft(list, list.getWidth() - 20, y, 200);
		tap(list, list.getWidth() - 20, y);
		waitFor(endsWith(threeDaysAgo, "爸爸"));
		assertEquals(n - 2, list.getChildCount());
	}

	/** The list's rows (a day as "# day", a message by its title) end with these. */
	private Callable<Boolean> endsWith(final String... last) {
		return new Callable<Boolean>() {
			public Boolean call() {
				if (!list.isShown() || list.getChildCount() != list.getCount()) {
					return false;
				}
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < list.getChildCount(); i++) {
					View row = list.getChildAt(i);
					TextView group = (TextView) row.findViewById(R.id.tv_group);
					rows.add(group != null ? "# " + group.getText()
							: ((TextView) row.findViewById(R.id.message_tittle)).getText().toString());
				}
				return rows.size() >= last.length
						&& rows.subList(rows.size() - last.length, rows.size()).equals(Arrays.asList(last))
						&& rows.indexOf("电量提醒") == rows.lastIndexOf("电量提醒");
			}
		};
	}
}
