/*
 * Scroll callbacks with the same signatures as AbsListView.OnScrollListener.
 */
package com.albevia.budiu.framework.bcache;

import android.widget.AbsListView;

public interface OnBSFListener {

	public void onScrollStateChanged(AbsListView view, int scrollState);
	  
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
