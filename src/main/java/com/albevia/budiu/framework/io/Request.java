package com.albevia.budiu.framework.io;

import android.content.Intent;

/**
 * The message that views, activities and NetAPI pass to one another: extras by key, as on an
 * Intent, and for a page request the class of the AppView to show.
 */
public class Request extends Intent {

	private Class<?> mViewClass;

	public Request() {
		super();
	}

	public Request(Class<?> viewClass) {
		super();
		mViewClass = viewClass;
	}

	public Class<?> getViewClass() {
		return mViewClass;
	}

	/**
	 * Names the AppView class the request is for (Intent.setClass needs a Context too).
	 */
	public Request setClass(Class<?> viewClass) {
		mViewClass = viewClass;
		return this;
	}
}
