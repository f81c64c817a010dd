/*
 * Shows a tap-through guide overlay inside a supplied RelativeLayout, placing hint images beside
 * on-screen views after reading their window coordinates. Each constructor fills a different set
 * of fields, and each public method acts only when its own field is set: the safe fragment, the
 * health fragment, or a view fetched through UIControler by id. The safe-page guide runs through
 * steps kept as Integer tags on the overlay, while the health and bluetooth guides show one step
 * and close on any tap. Many vertical positions are window coordinates minus the top of the
 * window's content view, and measuring waits for a layout pass where the target may not be laid
 * out yet.
 */
package com.albevia.budiu.framework.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.albevia.budiu.HomeHealthFragment;
import com.albevia.budiu.HomeSafeFragment;
import com.albevia.budiu.R;
import com.albevia.budiu.framework.ivcache.RecyclingImageView;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.UIControler;

public class GetLocationPosition {
	/**
	 * Set only by the first constructor; GetLocation_SafePage does nothing while it is null.
	 */
	private HomeSafeFragment mSafeFragment;
	private RelativeLayout rl_guide;
	private FragmentActivity mActivity;
	/**
	 * Set only by the third constructor; GetLocation_healthView does nothing while it is null.
	 */
	private HomeHealthFragment mHealthFragment;
	/**
	 * Set only by the second constructor from the UIControler lookup; the bluetooth methods find
	 * bluetooth_null inside it.
	 */
	private View view;

	public GetLocationPosition(FragmentActivity mActivity,
			HomeSafeFragment homeSafeFragment, RelativeLayout rl_guide) {
		this.mSafeFragment = homeSafeFragment;
		this.mActivity = mActivity;
		this.rl_guide = rl_guide;
	}

	/**
	 * The cast throws ClassCastException unless the activity is a FragmentActivity, and the lookup
	 * result is cast to View the same way.
	 */
	public GetLocationPosition(Activity activity, int rid, RelativeLayout rl_guide) {
		this.mActivity = (FragmentActivity) activity;
		this.view = (View) UIControler.getInstance().getViewByID(rid);
		this.rl_guide = rl_guide;
	}

	public GetLocationPosition(FragmentActivity mActivity,
			HomeHealthFragment homeHealthFragment, RelativeLayout rl_guide) {
		this.mHealthFragment = homeHealthFragment;
		this.mActivity = mActivity;
		this.rl_guide = rl_guide;
	}

	/**
	 * Builds the multi-step guide for the safe fragment. The two panels are made visible first so
	 * that they take part in the next layout and have real positions when the guide measures them;
	 * the return hint and the final step set them back to INVISIBLE.
	 */
	public void GetLocation_SafePage() {

		if (mSafeFragment != null) {
			mSafeFragment.getView().findViewById(R.id.rl_ourdoormonitor)
					.setVisibility(View.VISIBLE);
			mSafeFragment.getView().findViewById(R.id.rl_safefence)
					.setVisibility(View.VISIBLE);
			mSafeFragment
					.getView()
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
								@SuppressLint("NewApi")
								@Override
								public void onGlobalLayout() {

									Window window = mActivity.getWindow();

									int[] location = new int[2];
									mSafeFragment
											.getActivity()
											.findViewById(R.id.bar_rl_right)
											.getLocationInWindow(location);
									// The listener removes itself before building anything, so the
									// overlay is built once; left registered, each later layout
									// pass would add another set of hint images.
									if (location != null) {
										mSafeFragment
												.getView()
												.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);

										final RecyclingImageView img_try = new RecyclingImageView(
												mActivity);
										final RecyclingImageView img_return = new RecyclingImageView(
												mActivity);
										final RecyclingImageView img_all = new RecyclingImageView(
												mActivity);
										rl_guide.setVisibility(View.VISIBLE);
										// 通过Window去查找。
										View rootView = window
												.findViewById(android.R.id.content);
										// Captured once as a final local so every later step, run
										// from click listeners, converts window coordinates with
										// the same offset.
										final int contentViewTop = rootView.getTop();
										img_return
												.setImageDrawable(SkinTools
														.getRecyclingDrawable(
																mActivity,
																R.drawable.guide_reture));
										ViewGroup.LayoutParams return_params = new ViewGroup.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT);
										img_return.setLayoutParams(return_params);

										// The return hint ends the guide from any step: it hides
										// the two panels shown at the start and empties the
										// overlay.
										img_return
												.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														mSafeFragment
																.getView()
																.findViewById(
																		R.id.rl_ourdoormonitor)
																.setVisibility(
																		View.INVISIBLE);
														mSafeFragment
																.getView()
																.findViewById(
																		R.id.rl_safefence)
																.setVisibility(
																		View.INVISIBLE);
														rl_guide.setVisibility(View.GONE);
														rl_guide.removeAllViews();

													}
												});
										img_try.setImageDrawable(SkinTools
												.getRecyclingDrawable(mActivity,
														R.drawable.guide_try));

										// Children added later are drawn on top, so the return
										// hint sits above the first hint image.
										rl_guide.addView(img_try);
										rl_guide.addView(img_return);

										// Places the return hint a third of the way into
										// bar_rl_right; with bar_rl_right at x 600 and 90 pixels
										// wide, x becomes 630.
										img_return
												.setX(location[0]
														+ (mSafeFragment
																.getActivity()
																.findViewById(
																		R.id.bar_rl_right)
																.getWidth() / 3));

										// Example: bar_rl_right at window y 120, content top 60
										// and bar_rl_left 96 pixels high give y = 120 - 60 + 24 =
										// 84.
										img_return
												.setY(location[1]
														- contentViewTop
														+ (mSafeFragment
																.getActivity()
																.findViewById(
																		R.id.bar_rl_left)
																.getHeight() / 4));

										// Puts the first hint two bar_rl_left heights below the
										// bar, with the same numbers 120 - 60 + 192 = 252; the
										// centring rule below sets its horizontal place.
										img_try.setY(location[1]
												- contentViewTop
												+ mSafeFragment.getActivity()
														.findViewById(
																R.id.bar_rl_left)
														.getHeight() * 2);
										LayoutParams params = new LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT);
										params.addRule(RelativeLayout.CENTER_HORIZONTAL);
										img_try.setLayoutParams(params);
										// Tag 1 marks the first step as showing; the overlay click
										// listener reads it to pick the next step.
										rl_guide.setTag(1);

										// Each tap advances the guide by one step, tracked in the tag
										rl_guide.setOnClickListener(new OnClickListener() {

											@SuppressLint("Recycle")
											@Override
											public void onClick(View arg0) {

												// Step 1 to 2 points at bar_rl_left. The tag holds
												// an autoboxed Integer, so equals(1) matches the
												// value stored by setTag(1).
												if (rl_guide.getTag().equals(1)) {

													int[] location_left = new int[2];
													mSafeFragment
															.getActivity()
															.findViewById(
																	R.id.bar_rl_left)
															.getLocationInWindow(
																	location_left);

													if (location_left != null) {

														img_all.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_left_add));
														ViewGroup.LayoutParams icon_param = new ViewGroup.LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														img_all.setLayoutParams(icon_param);

														// img_try is removed and re-added before img_all so
														// that img_all is drawn above it.
														rl_guide.removeView(img_try);
														img_try.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_left_add2));
														rl_guide.addView(img_try);
														rl_guide.addView(img_all);

														img_all.setX(location_left[0]);

														img_all.setY(location_left[1]
																- contentViewTop);

														img_try.setY(location_left[1]
																+ mSafeFragment
																		.getActivity()
																		.findViewById(
																				R.id.bar_rl_left)
																		.getHeight()
																* 2);
														LayoutParams params = new LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														params.addRule(RelativeLayout.CENTER_HORIZONTAL);
														img_try.setLayoutParams(params);

														// Each branch returns after storing the next tag;
														// without the return, the following if would match
														// the new tag and the same tap would run the next
														// step too.
														rl_guide.setTag(2);
														return;

													}
												}

												// Step 2 to 3 moves img_all onto
												// rl_outdoormonitor_safefence_hide; it is removed
												// first because this branch adds it again below.
												if (rl_guide.getTag().equals(2)) {
													rl_guide.removeView(img_all);
													int[] location_add = new int[2];
													mSafeFragment
															.getActivity()
															.findViewById(
																	R.id.rl_outdoormonitor_safefence_hide)
															.getLocationInWindow(
																	location_add);

													if (location_add != null) {
														img_all.setX(location_add[0]);
														img_all.setY(location_add[1]
																- contentViewTop);
														ViewGroup.LayoutParams icon_param = new ViewGroup.LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														img_all.setLayoutParams(icon_param);
														img_all.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_add1));
														img_all.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View arg0) {
															}
														});
														rl_guide.removeView(img_try);
														rl_guide.addView(img_all);
														rl_guide.addView(img_try);
														img_try.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_add2));
														// getHeight reports sizes from the last layout pass,
														// so the heights used here are those the two images
														// had before their new drawables were set.
														img_try.setY(location_add[1]
																- img_try
																		.getHeight()
																+ img_all
																		.getHeight()
																/ 2);
														img_try.setLayoutDirection(RelativeLayout.CENTER_HORIZONTAL);
														rl_guide.setTag(3);
														return;
													}
												}

												// Step 3 to 4 points at rl_ourdoormonitor, one of
												// the two panels shown at the start.
												if (rl_guide.getTag().equals(3)) {
													int[] location_far = new int[2];
													mSafeFragment
															.getActivity()
															.findViewById(
																	R.id.rl_ourdoormonitor)
															.getLocationInWindow(
																	location_far);

													if (location_far != null) {
														ViewGroup.LayoutParams icon_param = new ViewGroup.LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														img_all.setLayoutParams(icon_param);
														img_all.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_far));
														rl_guide.removeView(img_try);
														rl_guide.removeView(img_all);
														img_try.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_far2));
														rl_guide.addView(img_try);
														rl_guide.addView(img_all);
														img_all.setX(location_far[0]);
														img_all.setY(location_far[1]
																- contentViewTop);
														// Example: the panel at x 40, img_try 300 wide and
														// img_all 100 wide give x = 40 - 300 + 200 = -60.
														img_try.setX(location_far[0]
																- img_try
																		.getWidth()
																+ img_all.getWidth()
																* 2);
														// Subtracting both image heights from the panel top
														// puts the bottom of img_try above the top of
														// img_all.
														img_try.setY(location_far[1]
																- contentViewTop
																- img_try
																		.getHeight()
																- img_all.getHeight());
														rl_guide.setTag(4);
														return;
													}

												}

												// Step 4 to 5 points at rl_safefence, the other
												// panel shown at the start.
												if (rl_guide.getTag().equals(4)) {
													int[] location_near = new int[2];
													mSafeFragment
															.getActivity()
															.findViewById(
																	R.id.rl_safefence)
															.getLocationInWindow(
																	location_near);

													if (location_near != null) {
														img_all.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_near));
														ViewGroup.LayoutParams icon_param = new ViewGroup.LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														img_all.setLayoutParams(icon_param);
														rl_guide.removeView(img_all);
														rl_guide.removeView(img_try);
														img_try.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_near2));
														rl_guide.addView(img_all);
														rl_guide.addView(img_try);
														img_all.setX(location_near[0]);
														img_all.setY(location_near[1]
																- contentViewTop);
														// Example: rl_safefence at x 500, img_try 300 wide
														// and img_all 100 wide give x = 500 - 300 - 50 =
														// 150, so img_try ends left of the marker.
														img_try.setX(location_near[0]
																- img_try
																		.getWidth()
																- img_all.getWidth()
																/ 2);
														img_try.setY(location_near[1]
																- contentViewTop
																- img_try
																		.getHeight()
																+ img_all.getHeight());
														rl_guide.setTag(5);
														return;
													}

												}

												// Step 5 to 6 points at rl_right_guiji, with img_try
												// placed to its left at the same height.
												if (rl_guide.getTag().equals(5)) {

													int[] location_guiji = new int[2];
													mSafeFragment
															.getActivity()
															.findViewById(
																	R.id.rl_right_guiji)
															.getLocationInWindow(
																	location_guiji);
													if (location_guiji != null) {
														img_all.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_guiji));
														ViewGroup.LayoutParams icon_param = new ViewGroup.LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														img_all.setLayoutParams(icon_param);
														rl_guide.removeView(img_all);
														rl_guide.removeView(img_try);
														img_try.setImageDrawable(SkinTools
																.getRecyclingDrawable(
																		mActivity,
																		R.drawable.guide_guiji2));
														rl_guide.addView(img_all);
														rl_guide.addView(img_try);
														img_all.setX(location_guiji[0]);
														img_all.setY(location_guiji[1]
																- contentViewTop);
														img_try.setX(location_guiji[0]
																- img_try
																		.getWidth()
																- img_all.getWidth()
																/ 2);
														img_try.setY(location_guiji[1]
																- contentViewTop);
														rl_guide.setTag(6);
														return;
													}

												}

												// The final tap closes the guide: it hides the two
												// panels, drops the drawables and removes every
												// child from the overlay.
												if (rl_guide.getTag().equals(6)) {

													mSafeFragment
															.getView()
															.findViewById(
																	R.id.rl_ourdoormonitor)
															.setVisibility(
																	View.INVISIBLE);
													mSafeFragment
															.getView()
															.findViewById(
																	R.id.rl_safefence)
															.setVisibility(
																	View.INVISIBLE);
													rl_guide.setVisibility(View.GONE);
													img_try.setImageDrawable(null);
													img_all.setImageDrawable(null);
													img_return
															.setImageDrawable(null);
													rl_guide.removeAllViews();
												}

											}
										});
									}

								}
							});
		}
	}

	/**
	 * Builds a single-step guide for the health fragment at once, without waiting for a layout
	 * pass, so the position and size of bar_rl_right are whatever its last layout produced when
	 * this runs.
	 */
	@SuppressLint("NewApi")
	public void GetLocation_healthView() {

		if (mHealthFragment != null) {

			final RecyclingImageView img_try = new RecyclingImageView(mActivity);
			final RecyclingImageView img_return = new RecyclingImageView(
					mActivity);
			final RecyclingImageView img_all = new RecyclingImageView(mActivity);

			Window window = mActivity.getWindow();
			int[] location = new int[2];
			mHealthFragment.getActivity().findViewById(R.id.bar_rl_right)
					.getLocationInWindow(location);

			if (location != null) {
				rl_guide.setVisibility(View.VISIBLE);
				// 通过Window去查找。
				View rootView = window.findViewById(android.R.id.content);
				int contentViewTop = rootView.getTop();
				img_return
						.setX(location[0]
								+ (mHealthFragment.getActivity()
										.findViewById(R.id.bar_rl_right)
										.getWidth() / 3));
				// Example: bar_rl_right at window y 120 with content top 60 gives y 60.
				img_return.setY(location[1] - contentViewTop);
				img_return.setImageDrawable(SkinTools.getRecyclingDrawable(
						mActivity, R.drawable.guide_reture));
				ViewGroup.LayoutParams return_params = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				img_return.setLayoutParams(return_params);

				img_return.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						rl_guide.setVisibility(View.GONE);
						img_try.setImageDrawable(null);
						img_all.setImageDrawable(null);
						img_return.setImageDrawable(null);
						rl_guide.removeAllViews();

					}
				});
				img_try.setImageDrawable(SkinTools.getRecyclingDrawable(
						mActivity, R.drawable.guide_health));
				rl_guide.addView(img_try);
				rl_guide.addView(img_return);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				img_try.setLayoutParams(params);
				// Example: bar_rl_right at y 120 and 96 pixels high puts img_try at y 216.
				img_try.setY(location[1]
						+ mHealthFragment.getActivity()
								.findViewById(R.id.bar_rl_right).getHeight());

				// The tag is set to 6 though this guide has one step; the handlers here close on
				// any tap without reading it.
				rl_guide.setTag(6);

				// Any tap on the overlay closes this guide, the same as the return hint.
				rl_guide.setOnClickListener(new OnClickListener() {

					@SuppressLint("Recycle")
					@Override
					public void onClick(View arg0) {

						rl_guide.setVisibility(View.GONE);

						img_try.setImageDrawable(null);
						img_all.setImageDrawable(null);
						img_return.setImageDrawable(null);
						rl_guide.removeAllViews();
					}
				});
			}

		}

	}

	/**
	 * Starts the bluetooth guide 10 ms later on a Handler bound to the calling thread's Looper, so
	 * it must be called from a thread that has one, normally the main thread.
	 */
	public void GetLocation_bluethView() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (view != null) {
					int[] location = new int[2];
					view.findViewById(R.id.bluetooth_null).getLocationInWindow(
							location);
					// An x of 0 is taken to mean bluetooth_null has not been laid out yet; a view
					// that really sits at x 0 also takes the listener path.
					if (location != null && location[0] != 0) {

						rl_guide.setVisibility(View.VISIBLE);
						SetBlue(location);
					} else {

						// Not laid out yet: wait for the next layout pass
						view.findViewById(R.id.bluetooth_null)
								.getViewTreeObserver()
								.addOnGlobalLayoutListener(
										new OnGlobalLayoutListener() {
											@SuppressLint("NewApi")
											@Override
											public void onGlobalLayout() {

												int[] location = new int[2];
												view.findViewById(
														R.id.bluetooth_null)
														.getLocationInWindow(
																location);

												// The listener builds the guide on the first layout
												// pass after registration, whatever the measured x
												// is.
												if (location != null) {

													rl_guide.setVisibility(View.VISIBLE);
													view.getViewTreeObserver()
															.removeGlobalOnLayoutListener(
																	this);

													SetBlue(location);

												}

											}
										});
					}

				}

			}
		}, 10);

	}

	/**
	 * Builds the one-step bluetooth guide at the given window location. Each call adds a fresh
	 * pair of images, so calling it twice stacks a second pair on the overlay.
	 */
	@SuppressLint("NewApi")
	void SetBlue(int[] location) {

		final RecyclingImageView img_try = new RecyclingImageView(mActivity);
		final RecyclingImageView img_return = new RecyclingImageView(mActivity);

		Window window = mActivity.getWindow();
		View rootView = window.findViewById(android.R.id.content);
		int contentViewTop = rootView.getTop();

		// Example: bluetooth_null at x 300 and 60 pixels wide gives x = 300 - 20 = 280, a little
		// left of the view.
		img_return.setX(location[0] - view.findViewById(R.id.bluetooth_null).getWidth() / 3);
		img_return.setY(location[1] - contentViewTop);
		img_return.setImageDrawable(SkinTools.getRecyclingDrawable(mActivity,
				R.drawable.guide_reture));
		ViewGroup.LayoutParams return_params = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		img_return.setLayoutParams(return_params);

		img_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_guide.setVisibility(View.GONE);
				rl_guide.removeAllViews();
			}
		});
		img_try.setImageDrawable(SkinTools.getRecyclingDrawable(mActivity,
				R.drawable.guide_near_dital));
		rl_guide.addView(img_try);
		rl_guide.addView(img_return);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img_try.setLayoutParams(params);

		// Example: bluetooth_null at y 400 and 50 pixels high puts img_try at y 500; the centring
		// rule sets its x.
		img_try.setY(location[1] + view.findViewById(R.id.bluetooth_null).getHeight() * 2);

		// Tag 7 marks this guide; the tap handler below closes it without reading the tag.
		rl_guide.setTag(7);

		rl_guide.setOnClickListener(new OnClickListener() {

			@SuppressLint("Recycle")
			@Override
			public void onClick(View arg0) {

				rl_guide.setVisibility(View.GONE);

				img_try.setImageDrawable(null);
				img_return.setImageDrawable(null);
				rl_guide.removeAllViews();

			}
		});

	}
}
