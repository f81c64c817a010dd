// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * A vertical value axis on the left or right side of a chart. Its labels, spread evenly from 0 to
 * the axis top, also give the heights of the horizontal grid lines.
 */
public class YAxis extends AxisBase {

	private int mLabelCount = 6;
	private ValueFormatter mFormatter;

	/** Number of labels (and grid lines) from 0 to the axis top, at least 2. */
	public void setLabelCount(int count) {
		mLabelCount = Math.max(2, count);
	}

	public void setValueFormatter(ValueFormatter f) {
		mFormatter = f;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	/** The formatted text of an axis value; without a formatter the value as a plain number. */
	public String getFormattedLabel(float value) {
		if (mFormatter != null) {
			return mFormatter.getFormattedValue(value);
		}
		return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
	}
}
