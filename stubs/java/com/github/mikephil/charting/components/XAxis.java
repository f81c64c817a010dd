// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// only what the app calls, written from its callers.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis of a chart: one slot per x label.
 */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM, TOP
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;
	private int mSpaceBetweenLabels = 4;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	/**
	 * Number of labels skipped after each drawn one; 0 draws every label.
	 */
	public void setSpaceBetweenLabels(int spaceCharacters) {
		mSpaceBetweenLabels = Math.max(0, spaceCharacters);
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}

	public int getSpaceBetweenLabels() {
		return mSpaceBetweenLabels;
	}
}
