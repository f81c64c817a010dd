package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap helpers: decoding at a requested size, rounding, scaling and rotating.
 */
public class ImageUtils {

	/**
	 * Decodes a drawable resource. With width and height above 0 the result is that size;
	 * -1 keeps the picture's own size. Null when it cannot be decoded.
	 */
	public static Bitmap decodeBitmap(Context context, int resId, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Unless both sizes are above 0, the picture decodes at full size and scaleTo returns it
		// as it is.
		if (width > 0 && height > 0) {
			// Bounds pass: fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resId, opts);
			// Sampling down first keeps the decode small; scaleTo then gives the exact size.
			opts.inSampleSize = calculateInSampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
		}
		// The scale does not keep the aspect ratio, so a picture of a different shape is
		// stretched.
		return scaleTo(BitmapFactory.decodeResource(context.getResources(), resId, opts), width, height);
	}

	/**
	 * Decodes an image file like decodeBitmap(Context, int, int, int); null when the file is
	 * missing or cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = calculateInSampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
		}
		return scaleTo(BitmapFactory.decodeFile(path, opts), width, height);
	}

	/**
	 * The largest power of two that keeps the decoded picture at least width x height.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options opts, int width, int height) {
		int sample = 1;
		// If the bounds pass failed, the sizes are unknown and the picture is decoded unsampled.
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			// Example: 4000x3000 to 500x500 gives 4 and decodes 1000x750; 8 would give 500x375,
			// which is too short.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0
				|| (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		return resizeBitmap(bitmap, width, height);
	}

	/**
	 * Draws the bitmap scaled to width x height inside a rectangle whose corners are rounded
	 * with the given radius; a radius of half a square's side gives a circle. Outside the
	 * corners the result is transparent.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		RectF dst = new RectF(0, 0, width, height);
		// Clears to transparent, so the pixels outside the corners stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		// Only the alpha of this shape matters: it is the mask for what follows.
		canvas.drawRoundRect(dst, radius, radius, paint);
		// The xfermode is set after the mask is drawn. With SRC_IN, the picture is kept only where
		// the mask is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole source is stretched into dst, with no cropping.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
		return output;
	}

	/**
	 * Converts density-independent pixels to pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 11 dp at density 1.5 is 16.5, which gives 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The bitmap scaled (filtered) to width x height.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The clockwise rotation (0, 90, 180 or 270) the photo's EXIF orientation asks for; 0 when
	 * the file has none or cannot be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A file with no orientation tag reads as ORIENTATION_NORMAL. Mirrored orientations
			// fall through to 0 as well.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The bitmap turned clockwise by angle degrees.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// The bounds grow to fit the turned picture: a 90 or 270 degree turn swaps width and
		// height.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
