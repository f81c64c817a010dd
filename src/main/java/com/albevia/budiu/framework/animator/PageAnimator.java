/*
 * Routes a page transform by position: zero or below goes to the background hook, above zero up to
 * one goes to the foreground hook, and anything above one is ignored.
 */
package com.albevia.budiu.framework.animator;

import android.view.View;

public abstract class PageAnimator {

	public void transformPage(View view, float position, boolean b) {
		if (position <= 0) {
			transformBackgroundPage(view, position,b);
		} else if (position <= 1) {
			transformForegroundPage(view, position,b);
		}
	}

	protected abstract void transformBackgroundPage(View view,
			float position, boolean b);

	protected abstract void transformForegroundPage(View view,
			float position, boolean b);

}
