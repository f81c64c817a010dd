// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * What a bar chart shows: the x slot labels and the data sets drawn over them.
 */
public class BarData {

	private final List<String> mXVals;
	private final List<BarDataSet> mDataSets;
	private ValueFormatter mValueFormatter;
	private float mValueTextSize = 10f;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		mXVals = xVals != null ? xVals : new ArrayList<String>();
		mDataSets = dataSets != null ? dataSets : new ArrayList<BarDataSet>();
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	/** Text size of the values drawn above the bars, in dp. */
	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<BarDataSet> getDataSets() {
		return mDataSets;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	/** Number of x slots: the labels, or more if an entry lies beyond them. */
	public int getXValCount() {
		int count = mXVals.size();
		for (BarDataSet set : mDataSets) {
			for (BarEntry e : set.getEntries()) {
				if (e != null && e.getXIndex() + 1 > count) {
					count = e.getXIndex() + 1;
				}
			}
		}
		return count;
	}

	public float getYMax() {
		float max = 0f;
		for (BarDataSet set : mDataSets) {
			max = Math.max(max, set.getYMax());
		}
		return max;
	}
}
