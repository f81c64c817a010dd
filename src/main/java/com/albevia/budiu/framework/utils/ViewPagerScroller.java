package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.albevia.budiu.framework.log.Log;

import java.lang.reflect.Field;

/**
 * A Scroller that makes a ViewPager's animated page changes last a fixed, slower time than the
 * pager's own (which follows the distance and is short). Installed into the pager with
 * initViewPagerScroll.
 */
public class ViewPagerScroller extends Scroller {

	private static final String TAG = ViewPagerScroller.class.getSimpleName();

	/** Time of one animated page change, in milliseconds. */
	private int mScrollDuration = 600;

	public ViewPagerScroller(Context context) {
		super(context, new Interpolator() {
			// the pager's own curve: fast start, soft landing
			@Override
			public float getInterpolation(float t) {
				t -= 1.0f;
				// Example: at half the time, t = -0.5 gives 1 - 0.03125 = 0.96875 of the distance.
				return t * t * t * t * t + 1.0f;
			}
		});
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The pager's duration is ignored, so every animated change, short or long, takes
		// mScrollDuration.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	/**
	 * Puts this scroller in place of the pager's own. The pager keeps no other handle on its
	 * scroller, so this is done through its private field; if that fails the pager keeps its own.
	 */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// Looked up on ViewPager.class because getDeclaredField only sees fields that class
			// declares. This way it also works for subclasses of ViewPager.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			// Logged only at info level, because the pager still pages with its own scroller.
			Log.i(TAG, e);
		}
	}
}
