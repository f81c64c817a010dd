/*
 * Forwards list scroll events to an optional listener while feeding the scroll state into the
 * cache manager and refreshing the adapter. onScroll records the first visible item.
 * onScrollStateChanged stores the state in the manager, then calls notifyDataSetChanged when
 * scrolling stops. It also does so when a touch scroll starts after the first visible item has
 * moved, so rebinding views can pick up bitmaps that were not pushed during a fling.
 */
package com.albevia.budiu.framework.bcache;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

public final class BCacheScrollListener implements OnScrollListener {
	
	private OnBSFListener listener = null;
	private BCacheManager mBCacheManager = null;

	/**
	 * Both start at -1, and preFirstVisibleItem changes only on touch scroll. For example, with
	 * cur 5 and pre -1, a touch scroll refreshes once and sets pre to 5.
	 */
	private int curFirstVisibleItem = -1;
	private int preFirstVisibleItem = -1;
	
	private BaseAdapter adapter = null;

    public BCacheScrollListener(BCacheManagerAdapter adapter,OnBSFListener mOnBSFListener,BaseAdapter ad)
    {
    	setListener(adapter, mOnBSFListener,ad);
    }

    public void setListener(BCacheManagerAdapter adapter,OnBSFListener listener,BaseAdapter ad){
    	if(adapter != null)
    		mBCacheManager = adapter.getCacheManager();
    	this.listener = listener;
    	this.adapter = ad;
    }
    
    public BCacheManager getmBCacheManager() {
		return mBCacheManager;
	}

	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState) {//空闲是根据状态进行切换
    	if(mBCacheManager != null){
			// This status decides whether event-driven entries push bitmaps while the list is
			// flinging.
			mBCacheManager.setStatus(scrollState);
		}
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}else if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			if(curFirstVisibleItem != preFirstVisibleItem){
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				preFirstVisibleItem = curFirstVisibleItem;
			}
		}
    	if(listener != null){			
    		listener.onScrollStateChanged(view, scrollState);
    	}
    }
    
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
    	curFirstVisibleItem = firstVisibleItem; 
    	if(listener != null){			
    		listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    	}
    }
    
}
