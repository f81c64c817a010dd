// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

/**
 * One bar: its value and the index of the x slot it stands in.
 */
public class BarEntry {

	private final float mVal;
	private final int mXIndex;

	public BarEntry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
