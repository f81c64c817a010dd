package com.albevia.budiu.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.datepicker.AbstractWheel;
import com.albevia.budiu.framework.datepicker.OnWheelChangedListener;
import com.albevia.budiu.framework.datepicker.OnWheelScrollListener;
import com.albevia.budiu.framework.datepicker.adapters.NumericWheelAdapter;
import com.albevia.budiu.framework.ui.UIHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerWheelTest {

	/** The day wheel follows the month and leap year, and its day stays inside it. */
	@Test
	public void dayWheelFollowsMonth() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		UIHandler.init();
		DatePickerDialog dialog = new DatePickerDialog(act);
		dialog.show();
		dialog.setYear(2016);
		dialog.setMonth(0);
		shadowOf(Looper.getMainLooper()).idle();
		dialog.setDay(30);
		assertEquals(2016, dialog.getYear());
		assertEquals("2016", ((NumericWheelAdapter) dialog.year.getViewAdapter()).getItemText(2016));

		dialog.setMonth(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(29, dialog.day.getViewAdapter().getItemsCount());
		assertEquals(28, dialog.getDay());

		// From January 31st to April: index 30 no longer exists, so the wheel keeps the 30th.
		dialog.setMonth(0);
		shadowOf(Looper.getMainLooper()).idle();
		dialog.setDay(30);
		dialog.setMonth(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, dialog.day.getViewAdapter().getItemsCount());
		assertEquals(29, dialog.getDay());
	}

	/** Dragging up by two items moves the wheel on two values and tells the listeners. */
	@Test
	public void dragMovesToValueAndNotifies() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		AbstractWheel wheel = new AbstractWheel(act);
		NumericWheelAdapter adapter = new NumericWheelAdapter(act, 1, 12, "%02d");
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(adapter);
		final List<String> events = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel w) {
				events.add("start");
			}

			@Override
			public void onScrollingFinished(AbstractWheel w) {
				events.add("end");
			}
		});
		act.setContentView(wheel, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		int h = wheel.getHeight() / wheel.getVisibleItems();

		long t = SystemClock.uptimeMillis();
		float y = wheel.getHeight() / 2f;
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 150, y - i * (2.2f * h) / 10, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 150, y - 2.2f * h, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(2, wheel.getCurrentItem());
		assertEquals("03", adapter.getItemText(wheel.getCurrentItem()));
		assertEquals("[start, 0>1, 1>2, end]", events.toString());

		// Past the last month a cyclic wheel wraps round to January.
		wheel.setCyclic(true);
		wheel.setCurrentItem(12);
		assertEquals(0, wheel.getCurrentItem());
	}
}
