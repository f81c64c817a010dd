/*
 * Ties the memory and disk caches to background loading and to the list's scroll state. A view's
 * load task runs on the shared pool and calls back setDrawableToViewFromMem and statusChanged. On
 * the reading or request-finished statuses, readNative decodes the file at the given path into the
 * memory entry and posts the bitmap to the bound views. While the list is flinging, event-driven
 * entries store their bitmap without pushing it, leaving later rebinding to pick it up. init must
 * run, normally through the Builder, before lookups.
 */
package com.albevia.budiu.framework.bcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView.OnScrollListener;

import java.io.FileInputStream;
import java.io.InputStream;

public class BCacheManager implements BStatusListener {
	/**
	 * Latest AbsListView scroll state, written by BCacheScrollListener; it starts idle.
	 */
	private int status = OnScrollListener.SCROLL_STATE_IDLE;

	BMemLruCache mBMemLruCache = null;
	private BDiskLruCache mBDiskLruCache = null;

	Handler mHandler = null;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void init(int max1, int max2) {
		mBMemLruCache = new BMemLruCache(max1);
		mBDiskLruCache = new BDiskLruCache(max2);
		// The handler targets the main looper, so bitmaps decoded on pool threads are applied to
		// views on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public boolean setDrawableToViewFromMem(BCacheImageView view, int type, int id, int mode, BitmapFactory.Options decodeOpts, BCacheAdapter mBCacheAdapter) {
		// Locking on the manager serialises memory-cache lookups and inserts with statusChanged
		// and getStatus.
		synchronized (this) {
			String newkey = view.getRelationKey();
			if (newkey == null) {
				return false;
			}
			BMemCacheable drawable = mBMemLruCache.get(newkey, true);
			// On a miss, a new entry is stored with this view as its first relation, and false is
			// returned because no bitmap exists yet.
			if (drawable == null) {
				addMemDrawable(view, newkey, type, id, mode, decodeOpts, mBCacheAdapter);
			} else if (drawable.isValidBitmap()) {
				// For example, an event-driven entry during SCROLL_STATE_FLING is not pushed, yet
				// true is still returned because the bitmap is present.
				if (drawable.getCurMode() == BCacheable.MODE_AUTOLOAD || status != OnScrollListener.SCROLL_STATE_FLING) {
					drawable.notifyAllSet(newkey);
				}
				return true;
			}
			// Also reached when the entry exists but its bitmap is null or recycled.
			return false;
		}
	}

	public BMemCacheable getBMemCacheable(String url) {
		// Returns null before init instead of failing.
		return mBMemLruCache != null ? mBMemLruCache.get(url, false) : null;
	}

	public void clearAllMemCache() {
		mBMemLruCache.clearAllCache();
	}

	private void addMemDrawable(BCacheImageView view, String newkey, int type, int id, int mode, BitmapFactory.Options decodeOpts,BCacheAdapter mBCacheAdapter) {
		BMemCacheable value = new BMemCacheable(type, id, decodeOpts);
		value.setsHandler(mHandler);
		value.setCurMode(mode);
		value.setBCA(mBCacheAdapter);
		value.addNewRelation(view);
		mBMemLruCache.put(newkey, value);
	}

	public void excuteByThread(BCacheImageView imageview, int type, int id, int mode, BitmapFactory.Options decodeOpts, BCacheAdapter mBCacheAdapter) {
		BTaskCacheable mBCacheTask = new BTaskCacheable(imageview, type, id, decodeOpts, this);
		mBCacheTask.setBCA(mBCacheAdapter);
		mBCacheTask.setCurMode(mode);
		BCImagePool.getInstance().loadImage(mBCacheTask);
	}

	void synchronize() {
		if (mBDiskLruCache != null) {
			mBDiskLruCache.synchronize();
		}
	}

	/**
	 * Decodes with the entry's own options. On success it stores the bitmap, pushes it unless the
	 * entry is event-driven during a fling, then marks NATIVEFINISH. A null decode, an exception
	 * or an OutOfMemoryError each mark NATIVEFAILED.
	 */
	private void readFile(String key, String path, BMemCacheable value) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, value.getDecodeOpts());
			if (bitmap != null) {
				value.setmBitmap(bitmap);
				if (value.getCurMode() == BCacheable.MODE_AUTOLOAD || status != OnScrollListener.SCROLL_STATE_FLING) {
					value.notifyAllSet(key);
				}
				value.setCurStatus(BCacheable.STATUS_NATIVEFINISH);
			} else {
				value.setCurStatus(BCacheable.STATUS_NATIVEFAILED);
			}
		} catch (Exception ex) {
			value.setCurStatus(BCacheable.STATUS_NATIVEFAILED);
		} catch (OutOfMemoryError oom) {
			value.setCurStatus(BCacheable.STATUS_NATIVEFAILED);
			oom.printStackTrace();
			System.gc();
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Both branches decode when the file exists, so the disk entry only matters when the file is
	 * missing. A known key then just fails. An unknown key is first registered in the disk cache
	 * with its path, so it counts toward the disk limit.
	 */
	private void readNative(String key, String path, BMemCacheable value, int type, int id) {
		BDiskCacheable mBDiskCacheable = mBDiskLruCache.get(key, false);
		if (mBDiskCacheable != null) {
			if (BCacheUtil.isFileExist(path)) {
				readFile(key, path, value);
			} else {
				value.setCurStatus(BCacheable.STATUS_NATIVEFAILED);
			}
		} else {
			if (BCacheUtil.isFileExist(path)) {
				readFile(key, path, value);
			} else {
				BDiskCacheable newDiskCacheable = new BDiskCacheable(path, type, id, value.getBCA());
				mBDiskLruCache.put(key, newDiskCacheable);
				value.setCurStatus(BCacheable.STATUS_NATIVEFAILED);
			}
		}
	}

	@Override
	public void statusChanged(String url, String path, int type, int id, int status) {
		synchronized (this) {
			BMemCacheable value = mBMemLruCache.get(url, false);
			if (value != null) {
				value.setCurStatus(status);
				if (status == BCacheable.STATUS_NATIVEING || status == BCacheable.STATUS_REQUESTFINISH) {
					readNative(url, path, value, type, id);
				}
			}
		}
	}

	@Override
	public int getStatus(String url) {
		synchronized (this) {
			BMemCacheable value = mBMemLruCache.get(url, false);
			return (value == null) ? BCacheable.STATUS_INVALID : value.getCurStatus();
		}
	}

	/**
	 * With no setters, build always uses 20 memory entries and 1000 disk entries.
	 */
	public static final class Builder {

		private int mDiskCacheMaxCount;
		private int mMemoryCacheMaxSize;

		public Builder() {
			mDiskCacheMaxCount = BCacheConstants.BCACHEDISK_DEFAULTNUM;
			mMemoryCacheMaxSize = BCacheConstants.BCACHEMEM_DEFAULTNUM;
		}

		public BCacheManager build() {
			BCacheManager cache = new BCacheManager();
			// init takes the memory size first and the disk count second.
			cache.init(mMemoryCacheMaxSize, mDiskCacheMaxCount);
			return cache;
		}
	}
}
