/*
 * Callbacks a cache task uses to read a URL's status, report a status change and try drawing an
 * image from memory.
 */
package com.albevia.budiu.framework.bcache;

import android.graphics.BitmapFactory;

public interface BStatusListener {

	public int  getStatus(String url);
	
	public void statusChanged(String url,String dir,int type,int id,int newStatus);
	
	public boolean setDrawableToViewFromMem(BCacheImageView imageview,int type,int id,int mode,BitmapFactory.Options opts,BCacheAdapter BCA);
}
