/*
 * Memory cache entry holding a decoded bitmap, its decode options and the views bound to it, keyed
 * by each view's toString. notifyAllSet posts the bitmap through the main-thread handler to each
 * bound view whose relation key still matches. recycleBitmap resets matching views and recycles
 * the bitmap. When any reset was posted, it posts the recycle after them so views let go of it
 * first. The handler must be set before either method finds a match.
 */
package com.albevia.budiu.framework.bcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;

public class BMemCacheable extends BCacheable {
	
    /**
     * Keyed by toString, so adding the same view twice keeps a single mapping.
     */
    private HashMap<String, BCacheImageView> maps = null;
	private Bitmap mBitmap = null;
	private BitmapFactory.Options decodeOpts = null;
	
	private Handler sHandler = null;
	
	public BMemCacheable(int type, int id,BitmapFactory.Options decodeOpts){
		super(type, id);
		maps = new HashMap<String, BCacheImageView>();
		this.decodeOpts = decodeOpts;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setsHandler(Handler sHandler) {
		this.sHandler = sHandler;
	}
	
	public void addNewRelation(BCacheImageView img){		
		maps.put(img.toString(), img);
	}
	
	public boolean isValidBitmap(){
		return (mBitmap != null && !mBitmap.isRecycled());
	}
	
	public void notifyAllSet(final String mykey){
		if(maps != null && maps.size() > 0){
			Iterator<String> it = maps.keySet().iterator();
			while(it.hasNext()){
				final BCacheImageView img = maps.get(it.next());
				// The runnable reads mBitmap when it runs, not when it is posted, so a
				// recycleBitmap in between makes it set null.
				if(isValidBitmap() && mykey.equals(img.getRelationKey())){
					sHandler.post(new Runnable(){
						@Override
						public void run() {					
							img.setImageBitmap(mBitmap);
						}});
				}
			}
		}
		
	}
	
	int getMemorySize() {
		Bitmap value = getmBitmap();
		if (value != null && !value.isRecycled()) {
			// Size is row stride times height, so a 100×50 ARGB_8888 bitmap with 400-byte rows
			// gives 20000. A missing or recycled bitmap gives 0.
			return value.getRowBytes() * value.getHeight();
		} else {
			return 0;
		}
	}
	
	public void recycleBitmap(final String mykey){
		boolean posted = false;
		if(maps != null && maps.size() > 0){
			Iterator<String> it = maps.keySet().iterator();
			while(it.hasNext()){
				final BCacheImageView img = maps.get(it.next());
				if(mykey.equals(img.getRelationKey())){
					sHandler.post(new Runnable(){
						@Override
						public void run() {					
							img.setImageDrawable(null);
							img.setImageBitmap(null);
							img.resetDefaultResId();
						}});
					posted = true;
				}
			}
			// Relations are dropped for good, and notifyAllSet does nothing afterwards.
			maps.clear();
			maps = null;
		}
		if (isValidBitmap()) {
			final Bitmap old = mBitmap;
			// Posting on the same handler queues the recycle behind the view resets. With no reset
			// posted, the bitmap is recycled at once on the calling thread.
			if (posted) {
				sHandler.post(new Runnable(){
					@Override
					public void run() {
						if (!old.isRecycled()) {
							old.recycle();
						}
					}});
			} else {
				old.recycle();
			}
		}
		mBitmap = null;
	}

	public BitmapFactory.Options getDecodeOpts() {
		return decodeOpts;
	}

	public void setDecodeOpts(BitmapFactory.Options decodeOpts) {
		this.decodeOpts = decodeOpts;
	}	
}
