package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside a circle: the largest circle that fits the view's
 * content area, centred in it. Whatever the drawable paints outside the circle is cut away.
 */
public class CircularImageView extends ImageView {

	private final Path mClip = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int w = getWidth() - left - getPaddingRight();
		int h = getHeight() - top - getPaddingBottom();
		// A view not yet laid out, or whose padding leaves no content area, draws nothing, not
		// even the drawable.
		if (w <= 0 || h <= 0) {
			return;
		}
		mClip.reset();
		// For example, 200 x 100 content with 10px padding all round gives centre (110, 60) and
		// radius 50.
		mClip.addCircle(left + w / 2f, top + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Restoring the saved count drops the clip, so later drawing on this canvas is not cut to
		// the circle.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
