package com.albevia.budiu.framework.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/**
 * An ImageView that plays a GIF named by android:src (through a GifDrawable, started at once);
 * any other source is shown as a plain ImageView would. A GifDrawable may also be given with
 * setImageDrawable and started by the caller. The GIF from android:src stops when the view leaves
 * the window (and goes on when it comes back) or shows another image.
 */
public class GifImageView extends ImageView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private GifDrawable mSourceGif;
	private boolean mSourceGifPaused;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		playGifSource(attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		playGifSource(attrs);
	}

	private void playGifSource(AttributeSet attrs) {
		int src = attrs != null ? attrs.getAttributeResourceValue(ANDROID_NS, "src", 0) : 0;
		if (src == 0 || isInEditMode()) {
			return;
		}
		try {
			GifDrawable gif = new GifDrawable(getResources(), src);
			setImageDrawable(gif);
			gif.start();
			mSourceGif = gif;
		} catch (IOException e) {
			// not a GIF: ImageView already shows it
		} catch (Resources.NotFoundException e) {
			// not a file resource (a colour, say): ImageView already shows it
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mSourceGifPaused) {
			mSourceGifPaused = false;
			mSourceGif.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mSourceGif != null && mSourceGif.isRunning()) {
			mSourceGifPaused = true;
			mSourceGif.stop();
		}
	}

	/** ImageView unschedules the image it replaces, whichever setter replaced it. */
	@Override
	public void unscheduleDrawable(Drawable who) {
		super.unscheduleDrawable(who);
		if (who != null && who == mSourceGif) {
			mSourceGif.stop();
			mSourceGif = null;
			mSourceGifPaused = false;
		}
	}
}
