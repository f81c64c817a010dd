package com.albevia.budiu.framework.ui.xlistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Opens or closes a row's bottom view by animating its bottom margin: a gone view (margin minus
 * its height) slides open to margin 0, a shown one slides closed and is set gone at the end.
 */
public class AccordionAnimation extends Animation {

	private View mView;
	private LinearLayout.LayoutParams mLayoutParams;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mWasVisible;
	private boolean mEnded = false;

	public AccordionAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		mWasVisible = (view.getVisibility() == View.VISIBLE);
		mMarginStart = mLayoutParams.bottomMargin;
		// Closing starts from the current margin, which is 0 for an open view.
		if (mWasVisible) {
			// Closing: the margin goes from 0 to minus the view's height.
			int height = view.getHeight();
			// A view that has not been laid out reports height 0. Measuring it unconstrained gives
			// the height it would take.
			if (height == 0) {
				view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				height = view.getMeasuredHeight();
			}
			// Example: a 120 px view goes from margin 0 to -120 and slides up out of sight.
			mMarginEnd = -height;
		} else {
			mMarginEnd = 0;
		}
		// Shown at once so an opening view is seen from the first frame. A closing one is set gone
		// at the end.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Example: going from 0 to -120, time 0.25 gives margin -30.
		if (interpolatedTime < 1.0f) {
			mLayoutParams.bottomMargin = mMarginStart
					+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mView.requestLayout();
		} else if (!mEnded) {
			mLayoutParams.bottomMargin = mMarginEnd;
			mView.requestLayout();
			if (mWasVisible) {
				mView.setVisibility(View.GONE);
			}
			mEnded = true;
		}
	}
}
