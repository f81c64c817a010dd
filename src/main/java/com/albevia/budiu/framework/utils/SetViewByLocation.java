package com.albevia.budiu.framework.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Places one image of an overlay guide at a given spot of the guide layer: x and y are its
 * position in the layer, width and height its size, all in pixels. A tap on the image runs the
 * given listener, or, without one, takes the image off the layer again.
 */
public class SetViewByLocation {
	private Activity mActivity;
	private ViewGroup mGuide;
	private View.OnClickListener mListener;
	private int mX;
	private int mY;
	private int mWidth;
	private int mHeight;
	private int mResId;

	public SetViewByLocation(Activity activity, ViewGroup guide, View.OnClickListener listener, int x, int y,
			int width, int height, int resId) {
		mActivity = activity;
		mGuide = guide;
		mListener = listener;
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mResId = resId;
	}

	/**
	 * Adds the image to the guide layer and returns it.
	 */
	public ImageView Setview() {
		final ImageView image = new ImageView(mActivity);
		image.setImageResource(mResId);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		// setX and setY move the drawn image by translation, on top of wherever the layer lays it
		// out.
		image.setX(mX);
		image.setY(mY);
		if (mListener != null) {
			image.setOnClickListener(mListener);
		} else {
			// Without a listener, a tap removes only this image. The layer stays visible even when
			// it is left empty.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGuide.removeView(image);
				}
			});
		}
		// Each call shows the layer; nothing in this class hides it again.
		mGuide.setVisibility(View.VISIBLE);
		mGuide.addView(image);
		return image;
	}
}
