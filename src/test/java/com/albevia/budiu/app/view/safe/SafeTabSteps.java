package com.albevia.budiu.app.view.safe;

import static com.albevia.budiu.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.albevia.budiu.EntryActivity;
import com.albevia.budiu.GuideActivity;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user does to reach the Safe tab: launcher, guide, login of a user with a bound baby. */
final class SafeTabSteps {
	private SafeTabSteps() {
	}

	/** Waits until the app starts an activity of cls and returns its intent. */
	static Intent started(final Class<?> cls) throws Exception {
		// A one-slot array lets the anonymous Callable hand back the intent it found.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next started intent off the queue. Intents for other
				// activities are dropped, not kept for later calls.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** From the launcher through the guide and the login of 13800138000 (one bound baby) to MainActivity. */
	static Activity openSafeTab() throws Exception {
		Robolectric.buildActivity(EntryActivity.class).setup();
		// Each screen is built by hand from the intent the app started, since Robolectric does not
		// launch started activities itself.
		Activity guide = Robolectric.buildActivity(GuideActivity.class, started(GuideActivity.class)).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps straight to the guide's last page without animation before the enter button is
		// clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		pause(100);
		guide.findViewById(R.id.enter_app).performClick();
		Activity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		pause(100);
		((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText("13800138000");
		((EditText) login.findViewById(R.id.edt_password_al)).setText("123456");
		login.findViewById(R.id.btn_login_al).performClick();
		Activity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
		pause(500);
		return main;
	}

	/** The Safe tab's own view holding id (its title bar shares ids with the other pages'). */
	static View safeView(Activity main, int id) {
		View v = main.findViewById(R.id.rl_ourdoormonitor);
		// The climb has no bound, so the id must exist under some ancestor of the Safe tab's view.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	/** Waits until the window shows the view of this id, and returns it. */
	static View shown(final Activity act, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = act.findViewById(id);
				return v != null && v.isShown();
			}
		});
		return act.findViewById(id);
	}

	/** Lets time pass, on the looper's clock and the wall clock (MonkeyClick drops clicks closer than 300 ms). */
	static void pause(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms);
	}

	/** A tap on v, a moment after the last one (the app drops clicks closer than 300 ms apart). */
	static void click(View v) throws InterruptedException {
		// 350 ms keeps a 50 ms margin over the app's 300 ms click window.
		pause(350);
		v.performClick();
	}

	/** A finger swipe from right to left across the row at (x, y) of v. */
	static void swipeLeft(View v, float x, float y, float distance) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves of distance / 5, 10 ms apart. With distance 200 the finger goes to x -
			// 40, x - 80 and so on up to x - 200, and the up lands at 60 ms.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - distance * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - distance, y, 0));
		// Lets the swiped row settle open before a tap hits its button.
		pause(500);
	}

	/**
	 * A down and an up at one point, 50 ms apart. The 400 ms pause after them lets the posted
	 * click work run.
	 */
	static void tap(View v, float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		pause(400);
	}
}
