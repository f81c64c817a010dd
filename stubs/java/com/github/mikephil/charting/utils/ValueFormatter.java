// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.utils;

/**
 * Turns a chart value into the text shown for it (axis labels and values above the bars).
 */
public interface ValueFormatter {

	String getFormattedValue(float value);
}
