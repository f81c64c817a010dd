package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A SeekBar that shows its progress, as a percentage of its maximum, in a bubble riding above the
 * thumb. Room for the bubble is added to the top padding.
 */
public class NumberSeekBar extends SeekBar {

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBubble = new RectF();
	private int mPadLeft;
	private int mPadTop;
	private int mPadRight;
	private int mPadBottom;
	private int mImagePaddingLeft;
	private int mImagePaddingTop;
	private int mTextPaddingLeft;
	private int mTextPaddingTop;

	public NumberSeekBar(Context context) {
		this(context, null);
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public NumberSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(sp(14));
		mBubblePaint.setColor(0xb0333333);
		// The padding from XML or style is kept here, because applyPadding overwrites
		// getPaddingTop with the bubble's room added.
		mPadLeft = getPaddingLeft();
		mPadTop = getPaddingTop();
		mPadRight = getPaddingRight();
		mPadBottom = getPaddingBottom();
		applyPadding();
	}

	/** Size of the number, in sp. */
	public void setTextSize(int size) {
		mTextPaint.setTextSize(sp(size));
		// The bubble's height follows the text size, so its room above the bar is worked out
		// again.
		applyPadding();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	/** The bar's own padding, in pixels; the bubble's room is added above the top one. */
	public void setMyPadding(int left, int top, int right, int bottom) {
		mPadLeft = left;
		mPadTop = top;
		mPadRight = right;
		mPadBottom = bottom;
		applyPadding();
	}

	/** Shift of the bubble from its place centred over the thumb, in pixels. */
	public void setImagePadding(int left, int top) {
		mImagePaddingLeft = left;
		mImagePaddingTop = top;
		invalidate();
	}

	/** Shift of the number inside the bubble, in pixels. */
	public void setTextPadding(int left, int top) {
		mTextPaddingLeft = left;
		mTextPaddingTop = top;
		invalidate();
	}

	private float sp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}

	private float margin() {
		// A third of the text size, for example 14px for 42px text; it is the bubble's inner
		// spacing, its corner radius and the gap under it.
		return mTextPaint.getTextSize() / 3f;
	}

	private float bubbleHeight() {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		return fm.descent - fm.ascent + 2 * margin();
	}

	private void applyPadding() {
		// The added room is the bubble plus one margin, for example 42px text whose ascent and
		// descent span 49px needs 49 + 28 + 14 = 91px.
		setPadding(mPadLeft, mPadTop + Math.round(bubbleHeight() + margin()), mPadRight, mPadBottom);
		requestLayout();
		invalidate();
	}

	private String text() {
		int max = getMax();
		// Integer division truncates, so 1 of 3 shows "33%"; a maximum of 0 shows "0%" instead of
		// dividing by zero.
		return (max > 0 ? getProgress() * 100 / max : 0) + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx;
		Drawable thumb = getThumb();
		if (thumb != null) {
			// The thumb's bounds are relative to the point SeekBar draws it from, padding left
			// less the thumb offset, so both are added back to get view coordinates.
			cx = getPaddingLeft() - getThumbOffset() + thumb.getBounds().exactCenterX();
		} else {
			int track = getWidth() - getPaddingLeft() - getPaddingRight();
			cx = getPaddingLeft() + (getMax() > 0 ? track * (float) getProgress() / getMax() : 0);
		}
		String text = text();
		float m = margin();
		float w = mTextPaint.measureText(text) + 2 * m;
		float h = bubbleHeight();
		float left = cx - w / 2 + mImagePaddingLeft;
		// The bubble is kept inside the view at both ends; one wider than the view starts at 0.
		left = Math.max(0, Math.min(getWidth() - w, left));
		// mPadTop is the bar's own padding, without the bubble's room, so the bubble sits in that
		// room.
		float top = mPadTop + mImagePaddingTop;
		mBubble.set(left, top, left + w, top + h);
		canvas.drawRoundRect(mBubble, m, m, mBubblePaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// The baseline lies one margin plus the ascent below the bubble's top, so the text's
		// ascent line is one margin inside it.
		canvas.drawText(text, mBubble.centerX() + mTextPaddingLeft, top + m - fm.ascent + mTextPaddingTop,
				mTextPaint);
	}
}
