// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled series of bars drawn in one colour.
 */
public class BarDataSet {

	private final List<BarEntry> mEntries;
	private final String mLabel;
	private int mColor = Color.rgb(140, 234, 255);
	private float mBarSpace = 0.15f;
	private boolean mDrawValues = true;

	public BarDataSet(List<BarEntry> yVals, String label) {
		mEntries = yVals != null ? yVals : new ArrayList<BarEntry>();
		mLabel = label;
	}

	/**
	 * Part of each x slot left empty between bars, in percent of the slot (0 to 100).
	 */
	public void setBarSpacePercent(float percent) {
		mBarSpace = Math.max(0f, Math.min(100f, percent)) / 100f;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public List<BarEntry> getEntries() {
		return mEntries;
	}

	public String getLabel() {
		return mLabel;
	}

	public int getColor() {
		return mColor;
	}

	/** Fraction (0 to 1) of a slot left as space. */
	public float getBarSpace() {
		return mBarSpace;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	public float getYMax() {
		float max = 0f;
		for (BarEntry e : mEntries) {
			if (e != null && e.getVal() > max) {
				max = e.getVal();
			}
		}
		return max;
	}
}
