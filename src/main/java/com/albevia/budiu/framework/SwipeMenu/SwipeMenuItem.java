package com.albevia.budiu.framework.SwipeMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a titled cell of a given width over a background.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	/**
	 * Starts at 0, so an item given no width takes no room and adds nothing to the row's menu
	 * width.
	 */
	private int mWidth;
	private String mTitle;
	/**
	 * The title defaults to 14 sp in white.
	 */
	private int mTitleSize = 14;
	private int mTitleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	/** Width of the cell in pixels. */
	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * The title can only come from a string resource and stays null until set.
	 */
	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	/** Title size in sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public int getWidth() {
		return mWidth;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	public int getTitleColor() {
		return mTitleColor;
	}
}
