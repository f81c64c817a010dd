package com.albevia.budiu.framework.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.albevia.budiu.framework.ivcache.RecyclingBitmapDrawable;

/**
 * The app's in-memory image cache: an LruCache of drawables keyed by file path, bounded by the
 * total size of their bitmaps. Every image the app caches is a local file or a resource, so
 * there is no disk level.
 */
public class ImageCache {

    /** Default memory cache size in kilobytes. */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5;

    private LruCache<String, BitmapDrawable> mMemoryCache;

    public ImageCache(ImageCacheParams cacheParams) {
        // The maximum is in the unit sizeOf returns, kilobytes; the default 5120 is 5 MB.
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {

            /**
             * A RecyclingBitmapDrawable leaving the cache may free its bitmap if no view shows
             * it.
             */
            @Override
            protected void entryRemoved(boolean evicted, String key,
                    BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Called for evictions, removals and replacements by put alike. Only the old
                // drawable loses its cached mark; a new value was marked by addBitmapToCache.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }

            /** Size in kilobytes, at least 1 so empty drawables still count. */
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // A 100x100 ARGB_8888 bitmap is 40000 bytes, so 39 KB. Anything under 1024 bytes
                // would count 0 and is raised to 1.
                int size = bitmap == null ? 0 : bitmap.getByteCount() / 1024;
                return size == 0 ? 1 : size;
            }
        };
    }

    public void addBitmapToCache(String key, BitmapDrawable value) {
        // Marked before it enters the cache, so the mark cleared by entryRemoved when it leaves
        // always has a matching set.
        if (value instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) value).setIsCached(true);
        }
        mMemoryCache.put(key, value);
    }

    /**
     * The cached drawable, or null when the key is not cached.
     */
    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Settings of an ImageCache.
     */
    public static class ImageCacheParams {
        /** Memory cache size in kilobytes. */
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

        /**
         * diskCacheDirectoryName names a disk cache folder; this cache keeps images in memory
         * only (see ImageCache), so it is not used.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        /**
         * Sizes the memory cache as a share of the VM's maximum heap, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            // 0.25f of a 256 MB heap is 268435456 * 0.25 / 1024 = 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
