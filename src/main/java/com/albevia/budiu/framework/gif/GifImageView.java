package com.albevia.budiu.framework.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/**
 * An ImageView that plays a GIF named by android:src (through a GifDrawable, started at once);
 * any other source is shown as a plain ImageView would. A GifDrawable may also be given with
 * setImageDrawable and started by the caller.
 */
public class GifImageView extends ImageView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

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
		} catch (IOException e) {
			// not a GIF: ImageView already shows it
		} catch (Resources.NotFoundException e) {
			// not a file resource (a colour, say): ImageView already shows it
		}
	}
}
