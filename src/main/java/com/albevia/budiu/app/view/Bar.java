/*
 * Static helpers that configure a bar view the caller already has: the show methods look up child
 * views of that bar by resource id and set their visibility and text for the left, title, right
 * and bubble areas. The SHOW_* constants choose which children a call reveals, and each method
 * handles its own subset of them. The left and right methods return the image view they revealed,
 * or null when they revealed none. The class keeps no state beyond its constants, so each call
 * changes only the views it touches, and a later call on the same area overrides an earlier one.
 */
package com.albevia.budiu.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;

public class Bar {
	public final static int SHOW_TEXT = 0;
	public final static int SHOW_BUTTON = 1;
	public final static int SHOW_BUBBLE = 2;
	public final static int SHOW_BINNER = 3;
	public final static int SHOW_ALL = 4;
	public final static int SHOW_NO = -1;

	/**
	 * SHOW_NO hides the left area as INVISIBLE, so it still takes its space. SHOW_TEXT shows the
	 * text from a string resource id. SHOW_BUTTON shows the image and returns it. Every other
	 * type, SHOW_ALL included, changes nothing, and every case except SHOW_BUTTON returns null.
	 */
	public static View showLeftView(View barView, int showType, int resid) {
		ImageView iv_all = null;
		RelativeLayout leftLayout = (RelativeLayout) barView
				.findViewById(R.id.bar_rl_left);
		switch (showType) {
		case SHOW_NO:
			leftLayout.setVisibility(View.INVISIBLE);
			break;
		case SHOW_TEXT:
			leftLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) barView.findViewById(R.id.bar_tv_left);
			tv.setVisibility(View.VISIBLE);
			tv.setText(resid);
			break;
		case SHOW_BUTTON:
			leftLayout.setVisibility(View.VISIBLE);
			iv_all = (ImageView) barView.findViewById(R.id.bar_iv_left);
			iv_all.setVisibility(View.VISIBLE);
			return iv_all;
		default:
			break;
		}
		return null;
	}

	/**
	 * This String form acts only on SHOW_ALL: it shows the left text, forced to a single line, and
	 * the left image, and returns the image. A null text or any other type leaves the bar
	 * unchanged and returns null.
	 */
	public static View showLeftView(View barView, int showType, String resid) {
		ImageView iv_all = null;
		if (resid != null) {
			RelativeLayout leftLayout = (RelativeLayout) barView
					.findViewById(R.id.bar_rl_left);
			switch (showType) {
			case SHOW_ALL:
				leftLayout.setVisibility(showType == SHOW_NO ? View.INVISIBLE
						: View.VISIBLE);
				TextView tv = (TextView) barView.findViewById(R.id.bar_tv_left);
				tv.setVisibility(View.VISIBLE);
				tv.setSingleLine();
				tv.setText(resid);
				iv_all = (ImageView) barView.findViewById(R.id.bar_iv_left);
				iv_all.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		return iv_all;
	}

	/**
	 * A count of zero or below hides the whole bubble area. A positive count shows the area and
	 * writes the count as decimal text, so 7 becomes "7".
	 */
	public static void showBubbleView(View barView, int messageNum) {
		RelativeLayout layout = (RelativeLayout) barView
				.findViewById(R.id.bar_rl_bubble);
		if (messageNum > 0) {
			layout.setVisibility(View.VISIBLE);
			ImageView view = (ImageView) barView
					.findViewById(R.id.bar_iv_bubble);
			TextView bubbleText = (TextView) barView
					.findViewById(R.id.bar_tv_bubble);
			bubbleText
					.setVisibility(messageNum > 99 ? View.VISIBLE
							: View.INVISIBLE);
			bubbleText.setText(Integer.toString(messageNum));
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	public static void showTitleView(View barView, int resid) {
		showTitleView(barView, SHOW_TEXT, resid);
	}

	/**
	 * Only SHOW_TEXT and SHOW_ALL act here. Both show the title layout and set its text from a
	 * resource id, and SHOW_ALL also shows the title image. Any other type, SHOW_NO included,
	 * leaves the title as it was.
	 */
	public static void showTitleView(View barView, int showTpye, int resid) {
		RelativeLayout layout = (RelativeLayout) barView
				.findViewById(R.id.bar_ll_title);
		TextView tv = (TextView) barView.findViewById(R.id.bar_tv_title);
		switch (showTpye) {
		case SHOW_TEXT:
			layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE
					: View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(resid);
			break;
		case SHOW_ALL:
			layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE
					: View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(resid);
			ImageView iv_all = (ImageView) barView
					.findViewById(R.id.bar_iv_title);
			iv_all.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * A null text is dropped here instead of being passed on, so the title keeps its current text.
	 */
	public static void showTitleView(View barView, String text) {
		if (text != null) {
			showTitleView(barView, Bar.SHOW_TEXT, text);
		}
	}

	public static void showTitleView(View barView, int showTpye, String text) {
		RelativeLayout layout = (RelativeLayout) barView
				.findViewById(R.id.bar_ll_title);
		TextView tv = (TextView) barView.findViewById(R.id.bar_tv_title);
		switch (showTpye) {
		case SHOW_TEXT:
			layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE
					: View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
			break;
		case SHOW_ALL:
			layout.setVisibility(showTpye == SHOW_NO ? View.INVISIBLE
					: View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
			ImageView iv_all = (ImageView) barView
					.findViewById(R.id.bar_iv_title);
			iv_all.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * For every type except SHOW_NO, the text and image are each set to VISIBLE or GONE, so at
	 * most one of them shows. GONE also frees their space. With a type such as SHOW_BUBBLE, both
	 * end up GONE inside an area that is still visible.
	 */
	public static View showRightView(View barView, int showType, int resid) {
		ImageView iv = null;
		RelativeLayout rightLayout = (RelativeLayout) barView
				.findViewById(R.id.bar_rl_right);
		if (showType == SHOW_NO) {
			rightLayout.setVisibility(View.INVISIBLE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
			iv = (ImageView) barView.findViewById(R.id.bar_iv_right);
			TextView tv = (TextView) barView.findViewById(R.id.bar_tv_right);
			tv.setVisibility(showType == SHOW_TEXT ? View.VISIBLE : View.GONE);
			iv.setVisibility(showType == SHOW_BUTTON ? View.VISIBLE : View.GONE);
			// Only the button type hands back the image view
			switch (showType) {
			case SHOW_TEXT:
				tv.setText(resid);
				iv = null;
				break;
			case SHOW_BUTTON:
				break;
			default:
				iv = null;
				break;
			}
		}
		return iv;
	}

	public static void showRightView(View barView, String text) {
		showRightView(barView, SHOW_TEXT, text);
	}

	/**
	 * Unlike the resource-id form, this one writes only the text and never touches the right
	 * image, so an image shown by an earlier SHOW_BUTTON call stays visible. Types other than
	 * SHOW_NO and SHOW_TEXT only make the area visible.
	 */
	public static void showRightView(View barView, int showType, String text) {
		RelativeLayout rightLayout = (RelativeLayout) barView
				.findViewById(R.id.bar_rl_right);
		if (showType == SHOW_NO) {
			rightLayout.setVisibility(View.INVISIBLE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
			switch (showType) {
			case SHOW_TEXT:
				TextView tv = (TextView) barView.findViewById(R.id.bar_tv_right);
				tv.setVisibility(showType == SHOW_TEXT ? View.VISIBLE : View.INVISIBLE);
				tv.setText(text);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * This uses the same layout and text view as showBubbleView, so the two methods overwrite each
	 * other and the later call decides what the area shows. Any type other than SHOW_BINNER hides
	 * the area.
	 */
	public static void showBinnerView(View barView, int showType, String text) {
		RelativeLayout rl = (RelativeLayout) barView
				.findViewById(R.id.bar_rl_bubble);
		if (showType == SHOW_BINNER) {
			rl.setVisibility(View.VISIBLE);
			TextView tv = (TextView) barView.findViewById(R.id.bar_tv_bubble);
			tv.setText(text);
		} else {
			rl.setVisibility(View.INVISIBLE);
		}
		rl.invalidate();
	}

	/**
	 * These return resource ids, not views, so the caller must look them up in its own bar view.
	 */
	public static int getLeftLayout() {
		return R.id.bar_rl_left;
	}

	public static int getRightLayout() {
		return R.id.bar_rl_right;
	}
}
