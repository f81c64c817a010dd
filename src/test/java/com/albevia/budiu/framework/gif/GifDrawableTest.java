/*
 * Robolectric tests for the GIF package. The first plays a bundled GIF to its loop end and records
 * two pixels of each frame. The second checks that GifImageView starts and stops its android:src
 * GIF as the view is attached, detached and given another image. The third feeds a fixed code
 * stream straight to GifDecoder.lzw.
 */
package com.albevia.budiu.framework.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.albevia.budiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDrawableTest {

	/** The bind guide's GIF: three solid frames of its three palette greens, then the loop end. */
	@Test
	public void guideGifPlaysItsThreeFramesAndReportsTheLoopEnd() throws Exception {
		final GifDrawable gif = new GifDrawable(RuntimeEnvironment.getApplication().getResources(),
				R.drawable.guid2_gif);
		// Each frame adds two entries, pixel (0,0) then pixel (47,47), so three frames give six; a
		// missed or repeated frame changes the list length.
		final List<Integer> shown = new ArrayList<Integer>();
		// A one-element array, so the anonymous listener can increment a count from its callback.
		final int[] ends = new int[1];
		gif.addAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationUpdate(Bitmap frame) {
				shown.add(frame.getPixel(0, 0));
				shown.add(frame.getPixel(47, 47));
			}

			@Override
			public void onAnimationCompleted() {
				ends[0]++;
				// as ViewBindDevice does: stop through the main thread's queue
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Posted rather than called directly, so the stop runs after the callback
						// has returned, when the idling main looper reaches it.
						gif.setRunning(false);
					}
				});
			}
		});
		gif.start();
		// idleFor runs every task due within 5 s of looper time, including delayed frame steps and
		// the posted stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals(Arrays.asList(0xff66bb6a, 0xff66bb6a, 0xff388e3c, 0xff388e3c, 0xff1b5e20, 0xff1b5e20),
				shown);
		// Exactly one completion: the stop posted after the first end must take effect before a
		// second one is reported.
		assertEquals(1, ends[0]);
		assertFalse(gif.isRunning());
	}

	/** An endless GIF named by android:src plays only while its view is in a window and shows it. */
	@Test
	public void sourceGifStopsWhenItsViewLeavesOrShowsAnotherImage() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(act);
		act.setContentView(root);
		// The built attribute set carries android:src, so the two-argument constructor creates,
		// sets and starts the GifDrawable before the view has a window.
		GifImageView view = new GifImageView(act, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.src, "@drawable/guide_gif1_old").build());
		GifDrawable gif = (GifDrawable) view.getDrawable();
		root.addView(view);
		assertTrue(gif.isRunning());

		// Detaching stops the GIF and sets the paused flag; that flag is what makes the re-add
		// below start it again.
		root.removeView(view);
		assertFalse(gif.isRunning());
		root.addView(view);
		assertTrue(gif.isRunning());

		// ImageView unschedules the drawable it replaces; GifImageView's override stops it and
		// drops its reference, so a later reattach would not restart it.
		view.setImageResource(R.drawable.guid2_gif);
		assertFalse(gif.isRunning());
	}

	/** Codes widen from 3 to 4 bits and include a code defined by itself (a run of one pixel). */
	@Test
	public void lzwDecodesGrowingCodesAndSelfReferences() throws Exception {
		// With a minimum code size of 2, GIF LZW starts at 3-bit codes, with clear code 4 and end
		// code 5.
		byte[] data = { -124, 111, 33, -54, 50, 15, -44, 64, 84, -84, 80, 0 };
		byte[] expected = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 3, 3, 3, 0, 1, 2, 3, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 2, 2, 1, 1 };
		// out holds exactly the 36 expected indices.
		byte[] out = new byte[expected.length];
		GifDecoder.lzw(data, 2, out);
		assertArrayEquals(expected, out);
	}
}
