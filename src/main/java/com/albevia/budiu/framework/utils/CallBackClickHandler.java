/*
 * Callback for a list-item click, carrying music name and type plus the clicked view.
 */
package com.albevia.budiu.framework.utils;

import android.view.View;
import android.widget.AdapterView;

public interface CallBackClickHandler {
	
	public void onClickMonkey(int listType, String MusicName, String MusicType, AdapterView<?> parent, View view, int position);
}
