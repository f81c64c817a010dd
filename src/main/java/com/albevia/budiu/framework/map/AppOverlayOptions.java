/*
 * Base for map overlay builders: Parcelable, plus getOverlayOptions, which each subclass
 * implements by delegating to AppMap.
 */
package com.albevia.budiu.framework.map;

import android.os.Parcelable;

public abstract class AppOverlayOptions implements Parcelable{
	public static final String TAG = AppOverlayOptions.class.getSimpleName();

	protected abstract Object getOverlayOptions();


}
