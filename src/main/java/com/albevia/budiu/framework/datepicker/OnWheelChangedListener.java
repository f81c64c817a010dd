/*
 * Callback reporting a wheel's value change with old and new values.
 */
package com.albevia.budiu.framework.datepicker;

public interface OnWheelChangedListener{
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
