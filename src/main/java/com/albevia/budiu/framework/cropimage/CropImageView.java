package com.albevia.budiu.framework.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted inside the view with a square crop rectangle over it. The rectangle is
 * kept in bitmap pixels; a drag inside it moves it and a drag from a corner resizes it, always
 * within the bitmap. Outside the rectangle the picture is dimmed.
 */
public class CropImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;

	private Bitmap mBitmap;
	/** Crop rectangle in bitmap pixels, or null for none. */
	private RectF mCropRect;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * A fit asked for before the view had a size; onLayout carries it out.
	 */
	private boolean mFitPending = false;

	private int mMode = MODE_NONE;
	/** The corner held by a resize: the opposite corner stays put. */
	private float mAnchorX;
	private float mAnchorY;
	private float mLastX;
	private float mLastY;
	private final float mTouchSlop;
	private final float mMinSide;

	private final Paint mDimPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// A touch within 24 dp of a corner grabs it, and 48 dp is the smallest side a resize
		// leaves; both are turned into pixels here.
		mTouchSlop = 24 * density;
		mMinSide = 48 * density;
		// MATRIX so the picture is placed by mBaseMatrix alone.
		setScaleType(ScaleType.MATRIX);
		mDimPaint.setColor(Color.argb(136, 0, 0, 0));
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * density);
	}

	/** Drops the crop rectangle. */
	public void clear() {
		mCropRect = null;
		mMode = MODE_NONE;
		invalidate();
	}

	/**
	 * Shows bitmap; with reset true it is fitted and centred in the view again (at once, or at
	 * the next layout when the view has no size yet).
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
		mBitmap = bitmap;
		setScaleType(ScaleType.MATRIX);
		super.setImageBitmap(bitmap);
		if (reset) {
			if (getWidth() > 0 && getHeight() > 0) {
				fitBitmap();
			} else {
				mFitPending = true;
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** Sets the crop rectangle, in bitmap pixels. */
	public void setCropRect(RectF rect) {
		// Copied in and in getCropRect copied out, so no caller shares the view's rectangle.
		mCropRect = rect == null ? null : new RectF(rect);
		invalidate();
	}

	/** The crop rectangle in bitmap pixels, or null when there is none. */
	public RectF getCropRect() {
		return mCropRect == null ? null : new RectF(mCropRect);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits on any change of bounds, so the picture stays fitted after the view changes size,
		// and when a fit waited for the first layout.
		if ((changed || mFitPending) && mBitmap != null && right > left && bottom > top) {
			fitBitmap();
		}
	}

	private void fitBitmap() {
		mFitPending = false;
		mBaseMatrix.reset();
		if (mBitmap != null) {
			float w = getWidth() - getPaddingLeft() - getPaddingRight();
			float h = getHeight() - getPaddingTop() - getPaddingBottom();
			// The whole bitmap fits: 1000x600 in a 500x500 content area gives scale 0.5, a 500x300
			// picture moved down 100 px to centre it.
			float scale = Math.min(w / mBitmap.getWidth(), h / mBitmap.getHeight());
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2f,
					(h - mBitmap.getHeight() * scale) / 2f);
		}
		setImageMatrix(mBaseMatrix);
		invalidate();
	}

	private float getScale() {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// Only the x scale is read, as fitBitmap scales both axes alike; a zero scale is read as 1
		// so callers never divide by zero.
		return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
	}

	private RectF getViewCropRect() {
		RectF r = new RectF(mCropRect);
		getImageMatrix().mapRect(r);
		// The image matrix works in the content area, so the padding is added to get view
		// coordinates.
		r.offset(getPaddingLeft(), getPaddingTop());
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCropRect == null || mBitmap == null) {
			return;
		}
		RectF r = getViewCropRect();
		// Four bands around the rectangle dim everything outside it without covering its inside.
		canvas.drawRect(0, 0, getWidth(), r.top, mDimPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mDimPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mDimPaint);
		canvas.drawRect(r, mFramePaint);
		float c = mTouchSlop / 2f;
		// The handles have a radius of a quarter of mTouchSlop, 6 dp.
		canvas.drawCircle(r.left, r.top, c / 2f, mFramePaint);
		canvas.drawCircle(r.right, r.top, c / 2f, mFramePaint);
		canvas.drawCircle(r.left, r.bottom, c / 2f, mFramePaint);
		canvas.drawCircle(r.right, r.bottom, c / 2f, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCropRect == null || mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			RectF r = getViewCropRect();
			mMode = MODE_NONE;
			// Corners are tried first, so a touch near a corner inside the rectangle resizes
			// rather than moves.
			float[][] corners = { { r.left, r.top }, { r.right, r.top }, { r.left, r.bottom }, { r.right, r.bottom } };
			for (float[] corner : corners) {
				if (Math.abs(x - corner[0]) <= mTouchSlop && Math.abs(y - corner[1]) <= mTouchSlop) {
					mMode = MODE_RESIZE;
					// The opposite corner, in bitmap pixels.
					mAnchorX = corner[0] == r.left ? mCropRect.right : mCropRect.left;
					mAnchorY = corner[1] == r.top ? mCropRect.bottom : mCropRect.top;
					break;
				}
			}
			if (mMode == MODE_NONE && r.contains(x, y)) {
				mMode = MODE_MOVE;
			}
			mLastX = x;
			mLastY = y;
			// A touch outside the rectangle returns false, so the later events of that gesture are
			// not delivered here.
			return mMode != MODE_NONE;
		case MotionEvent.ACTION_MOVE:
			float scale = getScale();
			// A finger move of 10 px at scale 0.5 moves the rectangle 20 bitmap pixels.
			float dx = (x - mLastX) / scale;
			float dy = (y - mLastY) / scale;
			mLastX = x;
			mLastY = y;
			if (mMode == MODE_MOVE) {
				moveBy(dx, dy);
			} else if (mMode == MODE_RESIZE) {
				// A resize follows the finger's position, not its movement: the point is taken
				// back into bitmap pixels through the inverse matrix.
				float[] pt = { x - getPaddingLeft(), y - getPaddingTop() };
				Matrix inverse = new Matrix();
				getImageMatrix().invert(inverse);
				inverse.mapPoints(pt);
				// minSide is turned into bitmap pixels so the smallest rectangle is 48 dp on
				// screen at any scale.
				resizeTo(pt[0], pt[1], mMinSide / scale);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = MODE_NONE;
			return true;
		}
		return false;
	}

	/** Moves the rectangle by dx, dy bitmap pixels, stopping at the bitmap's edges. */
	private void moveBy(float dx, float dy) {
		// Clamped so the rectangle stops flush with an edge: at left 10 a move of -30 becomes -10.
		dx = Math.max(-mCropRect.left, Math.min(dx, mBitmap.getWidth() - mCropRect.right));
		dy = Math.max(-mCropRect.top, Math.min(dy, mBitmap.getHeight() - mCropRect.bottom));
		mCropRect.offset(dx, dy);
	}

	/**
	 * Makes the square spanned from the anchor corner toward (px, py): its side is the larger of
	 * the two distances, at least minSide and no more than the bitmap allows.
	 */
	private void resizeTo(float px, float py, float minSide) {
		// A finger exactly on the anchor's line counts as the positive side.
		float signX = px >= mAnchorX ? 1 : -1;
		float signY = py >= mAnchorY ? 1 : -1;
		float side = Math.max(Math.abs(px - mAnchorX), Math.abs(py - mAnchorY));
		float maxX = signX > 0 ? mBitmap.getWidth() - mAnchorX : mAnchorX;
		float maxY = signY > 0 ? mBitmap.getHeight() - mAnchorY : mAnchorY;
		// The bitmap's limit wins over minSide. Anchor (100, 100) in a 300x200 bitmap dragged to
		// (250, 130): side 150, but only 100 fits below, so the rectangle is (100, 100, 200, 200).
		side = Math.min(Math.max(side, minSide), Math.min(maxX, maxY));
		float x2 = mAnchorX + signX * side;
		float y2 = mAnchorY + signY * side;
		mCropRect.set(Math.min(mAnchorX, x2), Math.min(mAnchorY, y2), Math.max(mAnchorX, x2),
				Math.max(mAnchorY, y2));
	}
}
