package com.albevia.budiu.framework.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.albevia.budiu.framework.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the bitmap shown in a CropImageView: crop() puts a centred square over it, startRotate()
 * turns the picture by quarter turns on a worker thread, cropAndSave() cuts out the square and
 * saveTo() writes it as a JPEG. A turn's progress is reported to the handler with
 * ChangeAvatar.SHOW_PROGRESS and REMOVE_PROGRESS.
 */
public class CropImage {
	private static final String TAG = "CropImage";
	/** The first crop square's side, as a part of the bitmap's shorter side. */
	private static final float CROP_PART = 0.8f;

	private CropImageView mImageView;
	private Handler mHandler;
	private Bitmap mBitmap;
	private boolean mRotating = false;

	public CropImage(Context context, CropImageView imageView, Handler handler) {
		mImageView = imageView;
		mHandler = handler;
	}

	/**
	 * Starts cropping bitmap: it is shown with a square in the middle whose side is 4/5 of the
	 * shorter side.
	 */
	public void crop(Bitmap bitmap) {
		mBitmap = bitmap;
		if (bitmap == null) {
			mImageView.clear();
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// For 1000x600 the side is 480 and the rectangle is (260, 60, 740, 540).
		float side = Math.min(w, h) * CROP_PART;
		mImageView.setCropRect(new RectF((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f));
	}

	/**
	 * Turns the picture by degrees (a multiple of 90; negative is anticlockwise) and starts a new
	 * crop on the turned picture. A turn asked for while one is running is ignored.
	 */
	public void startRotate(final float degrees) {
		if (mBitmap == null || mRotating) {
			return;
		}
		mRotating = true;
		// The bitmap being turned is kept so the result can be matched with mBitmap when it comes
		// back.
		final Bitmap source = mBitmap;
		mHandler.sendEmptyMessage(ChangeAvatar.SHOW_PROGRESS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap turned = null;
				try {
					Matrix m = new Matrix();
					m.setRotate(degrees);
					// filter true smooths the turned picture; a quarter turn swaps width and
					// height.
					turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
				} catch (OutOfMemoryError e) {
					// On out of memory result stays null: progress is still removed and the
					// picture is left as it was.
					Log.e(TAG, "rotate: out of memory");
				}
				final Bitmap result = turned;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Reset before the checks so a dropped or failed turn never blocks the
						// next one.
						mRotating = false;
						mHandler.sendEmptyMessage(ChangeAvatar.REMOVE_PROGRESS);
						// Released or replaced meanwhile: the turned picture is not wanted.
						if (result == null || mBitmap != source) {
							return;
						}
						mImageView.clear();
						mImageView.setImageBitmapResetBase(result, true);
						// crop also makes the turned bitmap mBitmap, so a later turn starts from
						// it.
						crop(result);
					}
				});
			}
		}).start();
	}

	/**
	 * The part of the picture inside the crop rectangle, or the whole picture when there is no
	 * rectangle; null when there is no picture.
	 */
	public Bitmap cropAndSave() {
		if (mBitmap == null) {
			return null;
		}
		RectF r = mImageView.getCropRect();
		if (r == null) {
			// The picture itself is returned, not a copy.
			return mBitmap;
		}
		// Rounded and clamped to the bitmap, since the rectangle is in float pixels and
		// createBitmap throws for an area outside its source.
		int left = Math.max(0, Math.round(r.left));
		int top = Math.max(0, Math.round(r.top));
		int right = Math.min(mBitmap.getWidth(), Math.round(r.right));
		int bottom = Math.min(mBitmap.getHeight(), Math.round(r.bottom));
		if (right <= left || bottom <= top) {
			return null;
		}
		return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
	}

	/**
	 * Writes bitmap to path as a JPEG, making its folder first. Returns whether it was written.
	 */
	public boolean saveTo(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90 of 100. compress returns false when the image could not be written.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "saveTo " + path + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Lets go of the picture; a turn still running is then dropped. */
	public void release() {
		// Only the reference is dropped; the bitmap may still be shown by the view.
		mBitmap = null;
	}
}
