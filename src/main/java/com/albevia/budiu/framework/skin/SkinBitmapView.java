/*
 * Binds one View to a skin drawable key and shows it either as the view's background or, for an
 * ImageView, as its image. A key resolves, at construction or in loadImage, into an array of file
 * names: from the current skin's mDrawableMap, or as a single absolute path when bRandom is set.
 * loadImage hands the object to ImageFetcher. processBitmap decodes the normal and pressed entries
 * into fields, and setImageDrawable applies them and clears them, so it must follow processBitmap.
 * The object stores itself as a tag on the view and holds the view only weakly.
 */
package com.albevia.budiu.framework.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.cache.ImageFetcher;

import java.io.File;
import java.lang.ref.WeakReference;

public class SkinBitmapView {

    public static final int IMAGE_STATE_NORMAL  = 0x00;
    public static final int IMAGE_STATE_PRESS = 0x01;
    public static final int IMAGE_STATE_DISABLE = 0x02;

    private static final String TAG = SkinBitmapView.class.getSimpleName();

    private Drawable mTargetNormalDrawable;
    private Drawable mTargetPressedDrawable;
    // 0: 背景图, 1: ImageView图片
    private int mType;
    /**
     * Weak, so this object does not keep the view reachable. It is set to null by unloadImage
     * until loadImage attaches a view again.
     */
    private WeakReference<View> mView;
    private ImageFetcher.AsyncDrawable mAsyncDrawable;
    private String id; 
    /**
     * Holds the file names for the normal, pressed and disable states, or a single absolute path
     * in bRandom mode. Any entry may be empty.
     */
    private String[] mKey;

    public SkinBitmapView(View view, String key, int type, boolean bRandom) {

        // Rejects an empty key or a null view with IllegalStateException before any lookup.
        if(TextUtils.isEmpty(key) || view == null)
            throw new IllegalStateException("SkinBitmapView created with invalid data.");

        String[] keyValue = null;
        // In bRandom mode the key itself must be an absolute path, e.g. "/sdcard/a.png" becomes
        // {"/sdcard/a.png"}. A relative key leaves keyValue null, and the constructor then throws.
        if (bRandom) {
            if (key.startsWith(File.separator)) {
                keyValue =  new String[]{key};
            }
        } else {
            Skin curSkin = SkinManager.getInstance().getCurSkin();
            if (curSkin != null && curSkin.mDrawableMap != null) {
                keyValue = curSkin.mDrawableMap.get(key);
            }
        }

        if (keyValue != null && keyValue.length > 0) {
            this.id = key;
            mType = type;
            mKey = keyValue;

            mView = new WeakReference<View>(view);
            // Type 1 is kept only for an ImageView; any other view falls back to background mode.
            // The tag slot used matches the mode that was chosen.
            if (mType == 1 && view instanceof ImageView) {
                view.setTag(R.id.view_img_cache, this);
            } else {
                mType = 0;
                view.setTag(R.id.view_bg_cache, this);
            }
        } else {
            throw new IllegalStateException("SkinBitmapView created with invalid key.");
        }
    }

    public View getBitmapView() {
        return (mView == null) ? null : mView.get();
    }

    public String getIdentity() {
        return this.id;
    }

    public void loadImage(View attachedView, String key, boolean bRandom) {
        if (attachedView == null)
            return;

        // A new non-empty key replaces id and mKey only if it resolves; an unresolved key returns
        // without loading and keeps the previous key. An empty or unchanged key reloads the
        // current one.
        if (!TextUtils.isEmpty(key) && !id.equals(key)) {
            String[] keyValue = null;
            if (bRandom) {
                if (key.startsWith(File.separator)) {
                    keyValue =  new String[] {key};
                }
            } else {
                Skin curSkin = SkinManager.getInstance().getCurSkin();
                if (curSkin != null && curSkin.mDrawableMap != null) {
                    keyValue = curSkin.mDrawableMap.get(key);
                }
            }

            if (keyValue == null)
                return ;

            this.id = key;
            mKey = keyValue;
        }

        // Re-attaches only when the old reference is cleared or was dropped by unloadImage. A live
        // view therefore keeps its reference even if a different attachedView is passed.
        if (getBitmapView() == null)
            mView = new WeakReference<View>(attachedView);
        ImageFetcher.getInstance().loadImage(this);
    }

    public void unloadImage(View attachedView) {
        if (attachedView == null)
            return;

        mView = null;
        // mType decides which slot is cleared. Type 1 survives only for an ImageView, so the cast
        // matches the constructor's check.
        if (mType == 0)
            attachedView.setBackgroundDrawable(null);
        else
            ((ImageView)attachedView).setImageDrawable(null);

        clearDrawable();
    }

    public void setAsynDrawable(ImageFetcher.AsyncDrawable asyncDrawable) {
        mAsyncDrawable = asyncDrawable;
    }
    
    public ImageFetcher.AsyncDrawable getAsynDrawable() {
        return mAsyncDrawable;
    }

    /**
     * Fills mTargetNormalDrawable and mTargetPressedDrawable from mKey, taking the memory cache
     * first, then the skin file, then an app resource. Empty entries are skipped, such as a
     * pressed attribute missing from the skin XML.
     */
    public void processBitmap(View view) {
        Context context = view.getContext();
        Resources res = view.getResources();
        for (int i = 0; i < mKey.length; i ++) {
            if (TextUtils.isEmpty(mKey[i]))
                continue;
            BitmapDrawable drawable = null;
            Bitmap bitmap = null;
            // Relative names resolve under the current skin's screen-size folder. For example,
            // "btn.png" with getDrawablePath() ".../skins/3/720" gives ".../skins/3/720/btn.png",
            // and that full path is also the memory-cache key.
            String key = mKey[i].startsWith(File.separator) ? mKey[i] 
                    : (SkinManager.getInstance().getDrawablePath() +  File.separator + mKey[i]);
            drawable = ImageFetcher.getInstance().getBitmapForMemCache(key);

            if(drawable == null){
                File file = new File(key);
                if (file.exists())
                    bitmap = ImageFetcher.getInstance().processBitmap(key);
                else {
                    // 皮肤文件不存在时使用应用内同名drawable资源
                    String inKey = mKey[i].substring(0, mKey[i].indexOf("."));
                    // The fallback name is the text before the first dot, so "btn.png" looks up
                    // the app drawable named "btn".
                    int defaultImage = res.getIdentifier(inKey, "drawable", context.getPackageName());
                    bitmap = ImageFetcher.getInstance().processBitmap(defaultImage);
                }
                // Only a successful decode is cached; a null bitmap leaves this state's drawable
                // null.
                if(bitmap != null){
                    drawable = new BitmapDrawable(res, bitmap);
                    ImageFetcher.getInstance().addBitmapToCache(key, drawable);
                }
            }
            
            // Only entries 0 (normal) and 1 (pressed) are kept. A third entry is still decoded and
            // cached but not stored in a field.
            if (i == 0) {
                mTargetNormalDrawable = drawable;
            } else if (i == 1) {
                mTargetPressedDrawable = drawable;
            }
        }
        
    }

    public void setImageDrawable() {
        View view = mView.get();
        if (view != null) {
            Drawable drawable = null;
            // A pressed drawable without a normal one applies nothing, while a normal one alone is
            // set as it is.
            if (mTargetNormalDrawable != null && mTargetPressedDrawable != null) {
                drawable = SkinTools.getSelectableDrawable(mTargetNormalDrawable, mTargetPressedDrawable);
            } else if (mTargetNormalDrawable != null) {
                drawable = mTargetNormalDrawable;
            }
            
            if (drawable != null) {
                if (mType == 0) {
                    view.setBackgroundDrawable(drawable);
                } else {
                    ((ImageView)view).setImageDrawable(drawable);
                }
            }
        }
        // Because of this clearing, a second call without a new processBitmap leaves the view
        // unchanged.
        clearDrawable();
    }
    
    public void clearDrawable() {
        mAsyncDrawable = null;
        mTargetNormalDrawable = null;
        mTargetPressedDrawable = null;
    }
    
    @Override
    public String toString() {
        // Reports the normal-state name, or an empty string when no key is set.
        return (mKey == null || mKey.length <= 0) ? "" : mKey[0];
    }
}
