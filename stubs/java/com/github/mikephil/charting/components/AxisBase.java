// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What the two kinds of axis share: whether the axis line, its grid lines and its labels are
 * drawn, and in which colours.
 */
public abstract class AxisBase {

	private boolean mDrawGridLines = true;
	private boolean mDrawAxisLine = true;
	private boolean mDrawLabels = true;
	private int mGridColor = Color.GRAY;
	private int mAxisLineColor = Color.GRAY;
	private int mTextColor = Color.BLACK;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
