package com.albevia.budiu.framework.animator;

import android.view.View;

/**
 * The usual page slide: the new page slides in over the old one while the page underneath moves
 * a third of the way with it. With b false a page's transformation is cleared instead.
 */
public class DefaultPageAnimator extends PageAnimator {

	public static final DefaultPageAnimator INSTANCE = new DefaultPageAnimator();

	/**
	 * Part of the pager's scroll the background page cancels out (it moves at a third of the
	 * speed).
	 */
	private static final float PARALLAX = 2f / 3f;

	protected DefaultPageAnimator() {
	}

	@Override
	protected void transformBackgroundPage(View view, float position, boolean b) {
		if (!b) {
			view.setTranslationX(0);
			return;
		}
		// Pages further left than one screen stay at the -1 offset, so they remain off screen.
		float pos = Math.max(position, -1f);
		// Position -1 gives a shift of two thirds of the width: 720 px wide moves the page 480 px
		// right against the pager's 720 px left, so it ends a third of a width left.
		view.setTranslationX(-pos * view.getWidth() * PARALLAX);
	}

	@Override
	protected void transformForegroundPage(View view, float position, boolean b) {
		// The page on top follows the pager's own scroll.
		view.setTranslationX(0);
	}

}
