/*
 * Resolves colors, strings, drawables, fonts and resource ids by name. It tries the current skin
 * from SkinManager first and falls back to the app's packaged resources. A skin color entry holds
 * a normal and a pressed color string: two parseable colors become a StateListDrawable from the
 * nested helper, and one becomes a ColorDrawable. Packaged fallbacks turn a name into an id with
 * Resources.getIdentifier in the app's package.
 */
package com.albevia.budiu.framework.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.cache.ImageFetcher;
import com.albevia.budiu.framework.ivcache.RecyclingBitmapDrawable;

import java.io.File;

public class SkinTools {

	/**
	 * IMAGE_TYPE_IMG picks the view_img_cache tag; this value, or any other int, picks
	 * view_bg_cache.
	 */
	public static final int IMAGE_TYPE_BG = 0;
	public static final int IMAGE_TYPE_IMG = 1;

	/**
	 * Returns null when there is no current skin, no color map or no entry, so callers fall back
	 * to resources. Index 0 of the entry is the normal color and index 1 the pressed one.
	 */
	private static Drawable getSkinColorDrawable(String identity,
			boolean isSelectable) {
		Skin skin = SkinManager.getInstance().getCurSkin();
		if (skin == null || skin.mColorMap == null)
			return null;
		String[] color = skin.mColorMap.get(identity);
		if (color == null)
			return null;
		String normal = color[0];
		String pressed = color[1];
		return getColorDrawable(normal, pressed, isSelectable);
	}

	public static Drawable getRecyclingDrawable(Context context, Bitmap bmp) {
		if (context == null) {
			return null;
		} else {
			Resources res = context.getResources();
			return new RecyclingBitmapDrawable(res, bmp);
		}
	}

	public static Drawable getRecyclingDrawable(Context context, int rid) {
		if (context == null) {
			return null;
		} else {
			return getRecyclingDrawable(context, ImageFetcher.getInstance()
					.processBitmap(rid));
		}
	}

	/**
	 * Always passes recycleable as false.
	 */
	public static void getSkinDrawable(View view, String identity, int type,
			boolean load) {
		getSkinDrawable(view, identity, type, load, false);
	}

	private static void getSkinDrawable(View view, String identity, int type,
			boolean load, boolean recycleable) {
		if (view == null || TextUtils.isEmpty(identity)) {
			return;
		}

		SkinBitmapView skinView = null;
		// Separate tag keys let an image and a background on one view keep separate cached
		// SkinBitmapView objects. A missing one is created, then load picks loadImage or
		// unloadImage.
		if (type == IMAGE_TYPE_IMG) {
			skinView = (SkinBitmapView) view.getTag(R.id.view_img_cache);
		} else {
			skinView = (SkinBitmapView) view.getTag(R.id.view_bg_cache);
		}

		if (skinView == null) {
			skinView = new SkinBitmapView(view, identity, type, recycleable);
		}

		if (load) {
			skinView.loadImage(view, identity, recycleable);
		} else {
			skinView.unloadImage(view);
		}
	}

	public static Drawable getResourceColorDrawableForColor(Context context,
			String colorName) {
		return getResourceColorDrawableForColor(context, colorName, false);
	}

	public static Drawable getResourceColorDrawableForColor(Context context,
			String colorName, boolean isSelectable) {
		if (context == null)
			return null;
		// A parseable skin entry wins without touching resources. Otherwise the name is looked up
		// as a drawable resource, not a color one.
		Drawable skinDrawable = getSkinColorDrawable(colorName, isSelectable);
		if (skinDrawable != null) {
			return skinDrawable;
		}
		try {
			Resources res = context.getResources();
			if (res != null) {
				// An unknown name gives id 0, and getDrawable then throws
				// Resources.NotFoundException, which is not caught; only OutOfMemoryError is
				// caught, giving null.
				int id = res.getIdentifier(colorName, "drawable",
						context.getPackageName());
				Drawable drawable = res.getDrawable(id);
				return drawable;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return null;
	}

	public static int getResourceColorForColor(Context context, String colorName) {
		if (context == null)
			return -1;
		Skin skin = SkinManager.getInstance().getCurSkin();
		if (skin != null && skin.mColorMap != null) {
			String[] color = skin.mColorMap.get(colorName);
			if (color != null) {
				// Only the normal color is used, and Color.parseColor throws
				// IllegalArgumentException on an unparseable string. The -1 returned for a null
				// context is the same int as opaque white.
				return Color.parseColor(color[0]);
			}
		}
		Resources res = context.getResources();
		if (res != null) {
			int id = res.getIdentifier(colorName, "color",
					context.getPackageName());
			return res.getColor(id);
		}
		return -1;
	}

	public static String getResourceStringForString(Context context,
			String stringName) {
		if (context == null) {
			return null;
		}
		Skin skin = SkinManager.getInstance().getCurSkin();
		if (skin != null && skin.mStringMap != null) {
			String string = skin.mStringMap.get(stringName);
			// A null or empty skin string falls back to the string resource of that name.
			if (!TextUtils.isEmpty(string))
				return string;
		}
		Resources res = context.getResources();
		if (res != null) {
			int id = res.getIdentifier(stringName, "string",
					context.getPackageName());
			return res.getString(id);
		}
		return null;
	}

	/**
	 * Returns -1 for a null context, and 0 from getIdentifier for a name not in this package; the
	 * layout and style lookups behave the same way.
	 */
	public static int getResourceIdForID(Context context, String name) {
		if (context == null) {
			return -1;
		}
		Resources res = context.getResources();
		if (res != null) {
			int id = res.getIdentifier(name, "id", context.getPackageName());
			return id;
		}
		return -1;
	}

	public static int getResourceLayoutForLayout(Context context, String name) {
		if (context == null) {
			return -1;
		}
		Resources res = context.getResources();
		if (res != null) {
			int id = res.getIdentifier(name, "layout", context.getPackageName());
			return id;
		}
		return -1;
	}

	public static int getResourceIdForStyle(Context context, String name) {
		if (context == null) {
			return -1;
		}
		Resources res = context.getResources();
		if (res != null) {
			int id = res.getIdentifier(name, "style", context.getPackageName());
			return id;
		}
		return -1;
	}

	public static Typeface getTypeface(Context context) {
		Skin skin = SkinManager.getInstance().getCurSkin();
		// The path is the skin path, a separator and the font path. An existing file is loaded as
		// the font; otherwise the default normal typeface is returned.
		String skinPath = skin.mSkinPath + File.separator + skin.mFontPath;

		if (!TextUtils.isEmpty(skinPath)) {
			File file = new File(skinPath);
			if (file.exists()) {
				return Typeface.createFromFile(skinPath);
			}
		}
		Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
		return typeface;
	}

	/**
	 * For example, "#FF0000" gives an opaque red ColorDrawable. An empty or unparseable string
	 * returns null, and the parse error is only printed.
	 */
	private static Drawable getColorDrawable(String color) {
		if (!TextUtils.isEmpty(color)) {
			try {
				Drawable drawable = new ColorDrawable(Color.parseColor(color));
				return drawable;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * No usable normal color gives null, no usable pressed color gives the plain normal drawable,
	 * and two usable colors give a state list. For example, "#FFFFFF" and "#CCCCCC" with
	 * isSelectable false show #CCCCCC while enabled and pressed, or while focused.
	 */
	private static Drawable getColorDrawable(String colorNormal,
			String colorPressed, boolean isSelectable) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(colorNormal)) {
			drawable = getColorDrawable(colorNormal);
			if (drawable != null) {
				if (!TextUtils.isEmpty(colorPressed)) {
					Drawable pressedDrawable = getColorDrawable(colorPressed);
					if (pressedDrawable != null) {
						if (isSelectable) {
							drawable = getSelectableDrawable(drawable,
									pressedDrawable);
						} else {
							drawable = getPressableDrawable(drawable,
									pressedDrawable);
						}

					}
				}
			}
		}
		return drawable;
	}

	public static StateListDrawable getPressableDrawable(Drawable drawable1,
			Drawable drawable2) {
		return StateListDrawableHelper.getBackground(drawable1, drawable2);
	}

	public static StateListDrawable getSelectableDrawable(Drawable drawable1,
			Drawable drawable2) {
		return StateListDrawableHelper.getSelected(drawable1, drawable2);
	}

	/**
	 * Extends View only so its static methods can read View's protected state-set constants.
	 */
	private static class StateListDrawableHelper extends View {
		public StateListDrawableHelper(Context context) {
			super(context);
		}

		public static StateListDrawable getBackground(Drawable drawable1,
				Drawable drawable2) {
			// A StateListDrawable uses the first added entry whose states all hold, so order
			// matters. Enabled and pressed gives drawable2; enabled alone skips the
			// enabled-focused entry and gives drawable1; disabled but focused gives drawable2;
			// anything else falls to the empty set and gives drawable1.
			StateListDrawable background = new StateListDrawable();
			background.addState(View.PRESSED_ENABLED_STATE_SET, drawable2);
			background.addState(View.ENABLED_FOCUSED_STATE_SET, drawable2);
			background.addState(View.ENABLED_STATE_SET, drawable1);
			background.addState(View.FOCUSED_STATE_SET, drawable2);
			background.addState(View.EMPTY_STATE_SET, drawable1);
			return background;
		}

		public static StateListDrawable getSelected(Drawable drawable1,
				Drawable drawable2) {
			// Checked, pressed or focused each give drawable2. The empty array added last matches
			// every state, which makes drawable1 the default.
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked },
					drawable2);
			background.addState(new int[] { android.R.attr.state_pressed },
					drawable2);
			background.addState(new int[] { android.R.attr.state_focused },
					drawable2);
			background.addState(new int[] { android.R.attr.state_empty },
					drawable1);
			background.addState(new int[] {}, drawable1);
			return background;
		}
	}
}
