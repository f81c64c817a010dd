// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers. A plain View that draws the bars it is given;
// it has no touch interaction (no zoom, drag or highlight).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

/**
 * A bar chart: one slot per x value, the bars of each data set side by side in a slot, a value
 * axis on each side sharing one range from 0, optional grid lines, values, legend and
 * description.
 */
public class BarChart extends View {

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();
	private BarData mData;
	private String mDescription = "Description";
	private int mMaxVisibleValueCount = 100;
	private boolean mDrawGridBackground = true;
	private boolean mTouchEnabled = true;
	private boolean mDoubleTapToZoom = true;
	private boolean mPinchZoom = false;
	private boolean mHighlightEnabled = true;
	/** Share of the slots (x) and of the bar heights (y) drawn; both animate from 0 to 1. */
	private float mPhaseX = 1f;
	private float mPhaseY = 1f;
	private ValueAnimator mAnimX;
	private ValueAnimator mAnimY;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mContent = new RectF();
	private final RectF mBar = new RectF();

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setDoubleTapToZoomEnabled, setTouchEnabled, setHighlightEnabled and setPinchZoom only store
	 * their flags, and nothing in this stub ever reads them. In MPAndroidChart they turn on or off
	 * double-tap zoom, touch gestures as a whole, highlighting of a tapped bar, and pinch zoom on
	 * both axes at once.
	 */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoom = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	/** Text drawn in the lower right corner; empty or null draws none. */
	public void setDescription(String desc) {
		mDescription = desc;
		invalidate();
	}

	/** Values are written above the bars only while there are fewer entries than this. */
	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleValueCount = count;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
		invalidate();
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setData(BarData data) {
		mData = data;
		invalidate();
	}

	public BarData getData() {
		return mData;
	}

	/**
	 * Grows the chart in: the slots are revealed left to right over xMillis and the bars rise over
	 * yMillis.
	 */
	public void animateXY(int xMillis, int yMillis) {
		if (mAnimX != null) {
			mAnimX.cancel();
		}
		if (mAnimY != null) {
			mAnimY.cancel();
		}
		mPhaseX = 0f;
		mPhaseY = 0f;
		mAnimX = phaseAnimator(xMillis, true);
		mAnimY = phaseAnimator(yMillis, false);
		mAnimX.start();
		mAnimY.start();
	}

	private ValueAnimator phaseAnimator(int millis, final boolean x) {
		ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
		anim.setDuration(Math.max(0, millis));
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (x) {
					mPhaseX = (Float) animation.getAnimatedValue();
				} else {
					mPhaseY = (Float) animation.getAnimatedValue();
				}
				invalidate();
			}
		});
		return anim;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = dp(300);
		}
		int height = dp(160);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);
		if (hMode == MeasureSpec.EXACTLY) {
			height = hSize;
		} else if (hMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, hSize);
		}
		setMeasuredDimension(width, height);
	}

	private int dp(float v) {
		return Math.round(v * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = dp(10);
		float pad = dp(6);
		mTextPaint.setTextSize(textSize);
		mLinePaint.setStrokeWidth(Math.max(1f, dp(1)));

		boolean hasData = mData != null && mData.getXValCount() > 0;
		YAxis rangeAxis = (mAxisRight.isDrawLabelsEnabled() || mAxisRight.isDrawGridLinesEnabled())
				? mAxisRight : mAxisLeft;
		float yTop = axisTop(hasData ? mData.getYMax() : 0f, rangeAxis.getLabelCount());
		float step = yTop / (rangeAxis.getLabelCount() - 1);

		boolean drawValues = hasData && entryCount() < mMaxVisibleValueCount && anyDrawsValues();
		boolean legend = mLegend.isEnabled() && hasData;
		boolean desc = mDescription != null && mDescription.length() > 0;

		float left = pad;
		float right = getWidth() - pad;
		float top = pad + (drawValues ? textSize + pad / 2 : 0);
		float bottom = getHeight() - pad - (legend || desc ? textSize + pad : 0);
		if (mAxisLeft.isDrawLabelsEnabled()) {
			left += widestLabel(mAxisLeft, yTop, step) + pad / 2;
		}
		if (mAxisRight.isDrawLabelsEnabled()) {
			right -= widestLabel(mAxisRight, yTop, step) + pad / 2;
		}
		if (mXAxis.isDrawLabelsEnabled() && hasData) {
			if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				bottom -= textSize + pad / 2;
			} else {
				top += textSize + pad / 2;
			}
		}
		if (right <= left || bottom <= top) {
			return;
		}
		mContent.set(left, top, right, bottom);

		if (mDrawGridBackground) {
			mBarPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(mContent, mBarPaint);
		}
		drawYAxis(canvas, mAxisLeft, true, yTop, step, textSize);
		drawYAxis(canvas, mAxisRight, false, yTop, step, textSize);
		if (hasData) {
			drawXAxis(canvas, textSize, pad);
			drawBars(canvas, yTop, drawValues, textSize);
		} else if (mXAxis.isDrawAxisLineEnabled()) {
			drawXAxisLine(canvas);
		}
		float baseline = getHeight() - pad;
		if (legend) {
			float x = pad;
			for (BarDataSet set : mData.getDataSets()) {
				if (set.getLabel() == null) {
					continue;
				}
				mBarPaint.setColor(set.getColor());
				canvas.drawRect(x, baseline - textSize * 0.8f, x + textSize * 0.8f, baseline, mBarPaint);
				x += textSize + pad / 2;
				mTextPaint.setColor(Color.BLACK);
				mTextPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
				x += mTextPaint.measureText(set.getLabel()) + pad;
			}
		}
		if (desc) {
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - pad, baseline, mTextPaint);
		}
	}

	/** The axis top: labelCount - 1 equal steps of 1, 2 or 5 times a power of ten covering max. */
	static float axisTop(float max, int labelCount) {
		int steps = labelCount - 1;
		if (max <= 0f) {
			return steps;
		}
		double raw = max / steps;
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double r = raw / mag;
		double nice = r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10;
		return (float) (nice * mag * steps);
	}

	private float widestLabel(YAxis axis, float yTop, float step) {
		float w = 0f;
		for (int i = 0; i < axis.getLabelCount(); i++) {
			w = Math.max(w, mTextPaint.measureText(axis.getFormattedLabel(step * i)));
		}
		return w;
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft, float yTop, float step,
			float textSize) {
		float x = isLeft ? mContent.left : mContent.right;
		if (axis.isDrawAxisLineEnabled()) {
			mLinePaint.setColor(axis.getAxisLineColor());
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
		}
		for (int i = 0; i < axis.getLabelCount(); i++) {
			float value = step * i;
			float y = mContent.bottom - mContent.height() * value / yTop;
			if (axis.isDrawGridLinesEnabled()) {
				mLinePaint.setColor(axis.getGridColor());
				canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
			}
			if (axis.isDrawLabelsEnabled()) {
				mTextPaint.setColor(axis.getTextColor());
				mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
				float tx = isLeft ? x - textSize / 3 : x + textSize / 3;
				canvas.drawText(axis.getFormattedLabel(value), tx, y + textSize / 3, mTextPaint);
			}
		}
	}

	private void drawXAxisLine(Canvas canvas) {
		float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mContent.bottom : mContent.top;
		mLinePaint.setColor(mXAxis.getAxisLineColor());
		canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
	}

	private void drawXAxis(Canvas canvas, float textSize, float pad) {
		int slots = mData.getXValCount();
		float slotW = mContent.width() / slots;
		boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		if (mXAxis.isDrawGridLinesEnabled()) {
			mLinePaint.setColor(mXAxis.getGridColor());
			for (int i = 0; i < slots; i++) {
				float cx = mContent.left + slotW * (i + 0.5f);
				canvas.drawLine(cx, mContent.top, cx, mContent.bottom, mLinePaint);
			}
		}
		if (mXAxis.isDrawAxisLineEnabled()) {
			drawXAxisLine(canvas);
		}
		if (mXAxis.isDrawLabelsEnabled()) {
			List<String> labels = mData.getXVals();
			mTextPaint.setColor(mXAxis.getTextColor());
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			float y = bottom ? mContent.bottom + pad / 2 + textSize : mContent.top - pad / 2;
			int every = mXAxis.getSpaceBetweenLabels() + 1;
			for (int i = 0; i < labels.size(); i += every) {
				if (labels.get(i) != null) {
					canvas.drawText(labels.get(i), mContent.left + slotW * (i + 0.5f), y, mTextPaint);
				}
			}
		}
	}

	private void drawBars(Canvas canvas, float yTop, boolean drawValues, float textSize) {
		List<BarDataSet> sets = mData.getDataSets();
		int slots = mData.getXValCount();
		float slotW = mContent.width() / slots;
		int shown = (int) Math.ceil(slots * mPhaseX);
		ValueFormatter vf = mData.getValueFormatter();
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			float groupW = slotW * (1f - set.getBarSpace());
			float barW = groupW / sets.size();
			mBarPaint.setColor(set.getColor());
			for (BarEntry e : set.getEntries()) {
				if (e == null || e.getXIndex() < 0 || e.getXIndex() >= shown) {
					continue;
				}
				float l = mContent.left + slotW * e.getXIndex() + (slotW - groupW) / 2 + barW * s;
				float h = mContent.height() * Math.max(0f, e.getVal()) / yTop * mPhaseY;
				mBar.set(l, mContent.bottom - h, l + barW, mContent.bottom);
				canvas.drawRect(mBar, mBarPaint);
				if (drawValues && set.isDrawValuesEnabled()) {
					String text = vf != null ? vf.getFormattedValue(e.getVal()) : String.valueOf(e.getVal());
					mTextPaint.setColor(Color.DKGRAY);
					mTextPaint.setTextAlign(Paint.Align.CENTER);
					mTextPaint.setTextSize(mData.getValueTextSize() * getResources().getDisplayMetrics().density);
					canvas.drawText(text, l + barW / 2, mBar.top - textSize / 3, mTextPaint);
					mTextPaint.setTextSize(textSize);
				}
			}
		}
	}

	private int entryCount() {
		int n = 0;
		for (BarDataSet set : mData.getDataSets()) {
			n += set.getEntries().size();
		}
		return n;
	}

	private boolean anyDrawsValues() {
		for (BarDataSet set : mData.getDataSets()) {
			if (set.isDrawValuesEnabled()) {
				return true;
			}
		}
		return false;
	}
}
