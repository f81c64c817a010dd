/*
 * After a one-second delay, waits for the fragment's next layout, then drops a return-arrow image
 * at the window position of the view with id mFragment_rid inside the FrameLayout and hands a
 * second image to SetViewByLocation.
 */
package com.albevia.budiu.framework.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.albevia.budiu.R;

public class GetPosition {

	public static void GetLocation_fisrtPage(final FragmentActivity mActivity, final Fragment mFragment, final FrameLayout fl_guide,final int mFragment_rid) {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// If the fragment is not visible when the delay ends, nothing is shown and nothing
				// is retried.
				if (mFragment != null && mFragment.isVisible()) {
					mFragment.getView().getViewTreeObserver()
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@SuppressLint("NewApi")
								@Override
								public void onGlobalLayout() {

									int[] position = new int[2];
									mFragment.getActivity().findViewById(mFragment_rid).getLocationInWindow(position);

									if (position != null) {
										// Removed on the first call so the images are added only
										// once.
										mFragment.getView().getViewTreeObserver()
												.removeGlobalOnLayoutListener(this);

										ImageView mImageView = new ImageView(
												mActivity);
										mImageView
												.setImageResource(R.drawable.guide_reture);
										// Window coordinates are used as they are, with no
										// content-view offset.
										mImageView.setX(position[0]);
										mImageView.setY(position[1]);
										fl_guide.addView(mImageView);

										SetViewByLocation setViewByLocation = new SetViewByLocation(
												mActivity, fl_guide, null, 100,
												400, 100, 100,
												R.drawable.guide_try);
										setViewByLocation.Setview();
									}
								}
							});
				}

			}
		}, 1000);

	}
}
