/*
 * Callback reporting the index of a wheel item that was clicked.
 */
package com.albevia.budiu.framework.datepicker;

public interface OnWheelClickedListener{
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
