/*
 * Callbacks fired when a wheel starts scrolling and when it stops.
 */
package com.albevia.budiu.framework.datepicker;

public interface OnWheelScrollListener{
	void onScrollingStarted(AbstractWheel wheel);
	void onScrollingFinished(AbstractWheel wheel);
}
