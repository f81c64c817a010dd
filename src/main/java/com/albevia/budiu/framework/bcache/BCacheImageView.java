/*
 * An ImageView that shows a cached bitmap for a type and id. loadImage takes the adapter's URL as
 * the view's relation key. On a valid memory hit it sets the bitmap at once and registers itself
 * with the entry. Otherwise it shows the default resource and submits a background task through
 * the manager. Entries only push bitmaps to views whose relation key still matches, so a view
 * reused for another image ignores late results.
 */
package com.albevia.budiu.framework.bcache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class BCacheImageView extends ImageView {
	
	/**
	 * Null until setCacheManager gets a non-null adapter, and while it is null loadImage only
	 * shows the default image.
	 */
	BCacheManager cache = null;
	
	private String relationKey = null;
	private int resourceid = -1;
	
	
	public BCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BCacheImageView(Context context) {
		super(context);
	}

	public void setCacheManager(BCacheManagerAdapter mCacheAdapter){
		if(mCacheAdapter != null)
			cache = mCacheAdapter.getCacheManager();
	}
	
	public boolean isExistOldRelation() {
		return (relationKey != null);
	}

	public String getRelationKey() {
		return relationKey;
	}

	public void setRelationKey(String relationKey) {
		this.relationKey = relationKey;
	}

	@Override
    protected void onDraw(Canvas canvas) {
		// Exceptions raised while drawing are caught and ignored instead of propagating out of
		// onDraw.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {		
     	}
    }
	
	public void loadImage(int type,int id,int defaultResId,boolean isFullSize,boolean automode,BCacheAdapter bca) {
		this.setResourceid(defaultResId);	
		if(cache == null || bca == null) {
			resetDefaultResId();
			return;
		}
		String mykey = bca.getUrl(type,id);
		if (mykey == null) {
			resetDefaultResId();
		}
		this.setRelationKey(mykey);
		BMemCacheable drawable = cache.getBMemCacheable(mykey);
		if (drawable != null && drawable.isValidBitmap()) {
			this.setImageBitmap(drawable.getmBitmap());
			drawable.addNewRelation(this);
		} else {
			int mode = BCacheable.MODE_EVENTDRIVE;
			if(automode)mode = BCacheable.MODE_AUTOLOAD;
			// Full-size loads keep null options, so the decoder uses its defaults.
			BitmapFactory.Options decodeOpts = null;
			if(!isFullSize){
				decodeOpts = new BitmapFactory.Options();
				decodeOpts.inDensity = DisplayMetrics.DENSITY_XHIGH;
			}
			resetDefaultResId();
			cache.excuteByThread(this, type, id, mode, decodeOpts,bca);
		}
	}

	/**
	 * Shows the default resource when one was given, where -1 means none; otherwise it clears the
	 * image.
	 */
	public void resetDefaultResId(){
		if (resourceid > -1) {
			this.setImageResource(resourceid);
		} else {
			this.setImageDrawable(null);
		}
	}
	
	public void setResourceid(int resourceid) {
		this.resourceid = resourceid;
	}
	
}
