package com.albevia.budiu.framework.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.albevia.budiu.framework.skin.SkinBitmapView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the skin images of views: decoding runs on a worker thread, the result is set on the
 * view on the main thread. Decoded drawables are kept in the ImageCache given to
 * addImageCache.
 */
public class ImageFetcher {

    private static final int FADE_IN_TIME = 200;

    private Resources mResources;
    private ImageCache mImageCache;
    private boolean mFadeInBitmap = true;
    // One worker, so two loads for the same SkinBitmapView never decode into it at once.
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageFetcher");
            // A daemon thread, so the worker never keeps the process alive on its own.
            t.setDaemon(true);
            return t;
        }
    });

    private static class SingletonContainer {
        /**
         * Built on the first call of getInstance, when the holder class is loaded.
         */
        private static ImageFetcher instance = new ImageFetcher();
    }

    private ImageFetcher() {
    }

    public static ImageFetcher getInstance() {
        return SingletonContainer.instance;
    }

    /**
     * The application context's resources outlive any screen. init has to run before loadImage,
     * since AsyncDrawable and processBitmap(int) use these resources.
     */
    public void init(Context context) {
        mResources = context.getApplicationContext().getResources();
    }

    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    /**
     * With true, an image set by loadImage fades in over 200 ms.
     */
    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /**
     * Decodes a drawable resource for the screen density; null for 0 or an undecodable id.
     */
    public Bitmap processBitmap(int resId) {
        return BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Decodes an image file; null when it is missing or cannot be decoded.
     */
    public Bitmap processBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The cached drawable for the key, or null (also when no cache was added).
     */
    public BitmapDrawable getBitmapForMemCache(String key) {
        return mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (mImageCache != null) {
            mImageCache.addBitmapToCache(key, drawable);
        }
    }

    /**
     * Decodes the images of skinView on a worker thread, then sets them on its view on the main
     * thread. A load still running for the same skinView is cancelled, and a result arrives only
     * if skinView still waits for it (unloadImage or a newer load drop it).
     */
    public void loadImage(SkinBitmapView skinView) {
        // Cancelling only sets a flag: a decode already under way finishes, but isCurrent drops
        // its result.
        AsyncDrawable previous = skinView.getAsynDrawable();
        if (previous != null) {
            BitmapWorkerTask previousTask = previous.getBitmapWorkerTask();
            if (previousTask != null) {
                previousTask.cancel();
            }
        }
        BitmapWorkerTask task = new BitmapWorkerTask(skinView);
        AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, task);
        // The task needs its drawable before it runs, because isCurrent compares it with the one
        // the view holds.
        task.mAsyncDrawable = asyncDrawable;
        // Set before execute so that the task, when it starts, finds itself current.
        skinView.setAsynDrawable(asyncDrawable);
        mExecutor.execute(task);
    }

    /**
     * Marks a SkinBitmapView as waiting for the task that loads its images.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable held by the view does not keep a finished task alive. A task
         * already collected reads as null and is not cancelled.
         */
        private final WeakReference<BitmapWorkerTask> mTaskReference;

        AsyncDrawable(Resources res, BitmapWorkerTask task) {
            super(res, (Bitmap) null);
            mTaskReference = new WeakReference<BitmapWorkerTask>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return mTaskReference.get();
        }
    }

    class BitmapWorkerTask implements Runnable {
        private final SkinBitmapView mSkinView;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private AsyncDrawable mAsyncDrawable;
        /**
         * Volatile because cancel runs on the main thread and isCurrent runs on both the worker
         * and the main thread.
         */
        private volatile boolean mCancelled;

        BitmapWorkerTask(SkinBitmapView skinView) {
            mSkinView = skinView;
        }

        void cancel() {
            mCancelled = true;
        }

        private boolean isCurrent() {
            return !mCancelled && mSkinView.getAsynDrawable() == mAsyncDrawable;
        }

        @Override
        public void run() {
            View view = mSkinView.getBitmapView();
            // Checked before decoding so a cancelled or replaced load spends no time on it.
            if (view == null || !isCurrent()) {
                return;
            }
            // Decoding happens here, off the main thread; the images reach the view only through
            // setImageDrawable in the posted runnable.
            mSkinView.processBitmap(view);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because a newer load or unloadImage may
                    // have come in during the decode.
                    if (!isCurrent()) {
                        return;
                    }
                    mSkinView.setImageDrawable();
                    View shown = mSkinView.getBitmapView();
                    if (mFadeInBitmap && shown != null) {
                        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                        fade.setDuration(FADE_IN_TIME);
                        shown.startAnimation(fade);
                    }
                }
            });
        }
    }
}
