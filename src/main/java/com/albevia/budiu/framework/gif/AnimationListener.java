package com.albevia.budiu.framework.gif;

import android.graphics.Bitmap;

/**
 * Told by a GifDrawable about its animation, on the main thread.
 */
public interface AnimationListener {

	/** A frame was put on show; the bitmap is that frame (owned by the drawable, do not keep it). */
	void onAnimationUpdate(Bitmap frame);

	/** One loop through all frames has ended: the last frame's delay has passed. */
	void onAnimationCompleted();
}
