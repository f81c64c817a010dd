package com.albevia.budiu.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The birthday picker: February's days follow the year, and dragging a wheel picks a value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerDialogTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Events go straight to the month wheel at x 10, with meta state 0.
     */
    private static void touch(DatePickerDialog d, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
        d.month.dispatchTouchEvent(e);
        e.recycle();
    }

    private static DatePickerDialog shownDialog() {
        UIHandler.init();
        // The app stores the screen size at start; the dialog is 80% of its width.
        Constants.putInt("screenwidth", 480);
        Constants.putInt("screenheight", 800);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatePickerDialog dialog = new DatePickerDialog(activity);
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void februaryDaysFollowTheYearAndDragPicksAMonth() {
        DatePickerDialog dialog = shownDialog();
        // Day and month are 0-based indices: day 30 is the 31st and month 1 is February.
        dialog.setDay(30);
        dialog.setYear(2015);
        dialog.setMonth(1);
        idle();
        // 31 January 2015 becomes 28 February; the day wheel has 28 items, so 28 wraps to the 1st.
        assertEquals(27, dialog.getDay());
        dialog.setDay(28);
        assertEquals(0, dialog.getDay());
        // 2016 is a leap year, so February has 29 items and index 28 stays.
        dialog.setYear(2016);
        idle();
        dialog.setDay(28);
        assertEquals(28, dialog.getDay());

        // Dragging the month wheel up by two items and a bit lands on April (index 3).
        int itemHeight = dialog.month.getHeight() / 5;
        assertTrue(itemHeight > 0);
        touch(dialog, MotionEvent.ACTION_DOWN, 300);
        touch(dialog, MotionEvent.ACTION_MOVE, 300 - itemHeight);
        // The day wheel is disabled while the month wheel is dragged, and enabled again once it
        // settles.
        assertTrue(!dialog.day.isEnabled());
        // The wheel starts on February (1). A drag of two and a third items settles on 1 + 2 = 3,
        // because the extra third rounds away.
        touch(dialog, MotionEvent.ACTION_MOVE, 300 - 2 * itemHeight - itemHeight / 3);
        touch(dialog, MotionEvent.ACTION_UP, 300 - 2 * itemHeight - itemHeight / 3);
        idle();
        assertEquals(3, dialog.getMonth());
        assertTrue(dialog.day.isEnabled());
        // April has 30 days: day index 30 wraps to the 1st.
        dialog.setDay(30);
        assertEquals(0, dialog.getDay());
    }

    @Test
    public void aBirthdayOnThe31stKeepsItsDay() {
        DatePickerDialog dialog = shownDialog();
        // as the baby info page sets a stored birthday, 31 March 2015
        dialog.setYear(2015);
        // Month is set before day, so the day wheel already has March's 31 items when index 30 is
        // set.
        dialog.setMonth(2);
        dialog.setDay(30);
        idle();
        assertEquals(30, dialog.getDay());
    }
}
