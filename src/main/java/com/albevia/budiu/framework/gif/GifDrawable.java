package com.albevia.budiu.framework.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays an animated GIF. All frames are decoded when the drawable is made; start() shows them in
 * turn, each for its own delay, on the main thread. When a loop ends (the last frame's delay has
 * passed) the listeners are told, and the next loop begins unless one of them - or the GIF's own
 * loop count - stopped the animation first. A stopped animation keeps showing its current frame.
 */
public class GifDrawable extends Drawable implements Animatable {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AnimationListener> mListeners = new CopyOnWriteArrayList<AnimationListener>();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private final Bitmap[] mFrames;
	private final int[] mDelays;
	private final int mWidth;
	private final int mHeight;
	private final int mLoopCount;
	private int mCurrent;
	private int mLoopsDone;
	private boolean mRunning;
	private boolean mRecycled;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			if (mCurrent == mFrames.length - 1) {
				mLoopsDone++;
				for (AnimationListener l : mListeners) {
					l.onAnimationCompleted();
				}
				// The next loop starts from the queue, after anything the listeners posted on
				// hearing of the end (such as a stop), so a stop there leaves the last frame on show.
				mHandler.post(mStartLoop);
			} else {
				showFrame(mCurrent + 1);
			}
		}
	};

	private final Runnable mStartLoop = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			// loop count 0 is endless; n plays n + 1 loops; without a count the GIF plays once
			if (mLoopCount < 0 || (mLoopCount > 0 && mLoopsDone > mLoopCount)) {
				mRunning = false;
				return;
			}
			showFrame(0);
		}
	};

	/**
	 * Decodes the GIF held by a drawable or raw resource.
	 *
	 * @throws IOException if the resource is not a readable GIF
	 */
	public GifDrawable(Resources res, int id) throws IOException {
		InputStream in = res.openRawResource(id);
		GifDecoder gif;
		try {
			gif = GifDecoder.decode(in);
		} finally {
			in.close();
		}
		mWidth = gif.width;
		mHeight = gif.height;
		mLoopCount = gif.loopCount;
		int count = gif.frames.size();
		mFrames = new Bitmap[count];
		mDelays = new int[count];
		for (int i = 0; i < count; i++) {
			GifDecoder.Frame f = gif.frames.get(i);
			mFrames[i] = Bitmap.createBitmap(f.pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
			mDelays[i] = f.delayMs;
		}
	}

	public void addAnimationListener(AnimationListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	/** Starts the animation from the frame on show, or stops it where it is. */
	public void setRunning(boolean running) {
		if (running) {
			start();
		} else {
			stop();
		}
	}

	@Override
	public void start() {
		if (mRunning || mRecycled) {
			return;
		}
		mRunning = true;
		mLoopsDone = 0;
		showFrame(mCurrent);
	}

	@Override
	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mNextFrame);
		mHandler.removeCallbacks(mStartLoop);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	/** Stops the animation and frees the frames; the drawable draws nothing afterwards. */
	public void recycle() {
		stop();
		mRecycled = true;
		for (Bitmap b : mFrames) {
			b.recycle();
		}
	}

	private void showFrame(int index) {
		mCurrent = index;
		invalidateSelf();
		for (AnimationListener l : mListeners) {
			l.onAnimationUpdate(mFrames[index]);
		}
		if (mRunning) {
			mHandler.removeCallbacks(mNextFrame);
			mHandler.postAtTime(mNextFrame, SystemClock.uptimeMillis() + mDelays[index]);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mRecycled) {
			return;
		}
		canvas.drawBitmap(mFrames[mCurrent], null, getBounds(), mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
