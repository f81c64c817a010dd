// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

/**
 * The row under a chart naming each data set beside a square of its colour.
 */
public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
