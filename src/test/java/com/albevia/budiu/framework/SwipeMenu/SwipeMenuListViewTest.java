/*
 * Checks how SwipeMenuListView routes touches, using a plain Activity. While the menu is closed, a
 * tap where the menu would sit goes to the row; after a leftward swipe, the same tap reaches the
 * menu item instead. The menu creator gives each row one 100-wide item, and the two listener
 * arrays record the last reported positions, with -1 meaning none yet. Touch events go straight to
 * dispatchTouchEvent, and idle() advances the main looper between steps.
 */
package com.albevia.budiu.framework.SwipeMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

	private final int[] menuClick = { -1, -1 };
	private final int[] itemClick = { -1 };

	@Test
	public void swipedRowReportsTheClickOnItsMenuButton() {
		final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(act);
		list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem del = new SwipeMenuItem(act);
				// 100 px wide; the swipe below covers 150 px, more than this width.
				del.setWidth(100);
				del.setTitle(android.R.string.cancel);
				menu.addMenuItem(del);
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				menuClick[0] = position;
				menuClick[1] = index;
				return false;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick[0] = position;
			}
		});
		act.setContentView(list);
		// Runs the pending layout so that getChildAt and the view sizes are valid.
		idle(0);
		View row = list.getChildAt(1);
		// y is the middle of the row at position 1; menuX is 30 px in from the right edge, inside
		// the 100-px menu area once it is open.
		float y = row.getTop() + row.getHeight() / 2f;
		float menuX = list.getWidth() - 30;

		// closed: the hidden menu takes no tap, the row does
		tap(list, menuX, y);
		assertEquals(1, itemClick[0]);
		assertEquals(-1, menuClick[0]);

		itemClick[0] = -1;
		long down = SystemClock.uptimeMillis();
		// DOWN at menuX, then five MOVEs of 30 px each at 10 ms steps, reaching menuX-150, then UP
		// there at 60 ms. That is a 150-px leftward swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, menuX, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
					menuX - 30 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, menuX - 150, y, 0));
		// Advances the clock 500 ms so that work posted by the swipe runs before the next tap.
		idle(500);

		tap(list, menuX, y);
		assertEquals(1, menuClick[0]);
		assertEquals(0, menuClick[1]);
		// itemClick was reset before the swipe and stays -1, so the row itself got no click.
		assertEquals(-1, itemClick[0]);
	}

	/**
	 * A DOWN and an UP at the same point 50 ms apart, followed by 300 ms of looper time so that
	 * posted click handling runs.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
	}

	private static void idle(long ms) {
		// idleFor moves the looper clock ahead and runs the tasks that fall due; idle() then runs
		// anything left pending at the new time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
