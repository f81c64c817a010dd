package com.albevia.budiu.framework.bluetooth.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers for the bluetooth and share screens; the work is done by
 * framework.utils.ImageUtils.
 */
public class ImageUtils {

	/**
	 * Decodes a drawable resource at width x height (-1 keeps its own size).
	 */
	public static Bitmap decodeBitmap(Context context, int resId, int width, int height) {
		return com.albevia.budiu.framework.utils.ImageUtils.decodeBitmap(context, resId, width, height);
	}

	/**
	 * The bitmap at its own size with its corners rounded by radius; half the width of a square
	 * gives a circle.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
		// The bitmap's own width and height keep the result the same size as the input. A null
		// bitmap throws NullPointerException here.
		return com.albevia.budiu.framework.utils.ImageUtils.getRoundedBitmap(bitmap, radius,
				bitmap.getWidth(), bitmap.getHeight());
	}
}
