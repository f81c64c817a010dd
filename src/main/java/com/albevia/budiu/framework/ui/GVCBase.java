/*
 * Lets a GridView act as a ViewInterface by forwarding each overridden ViewInterface method, with
 * its arguments unchanged, to a ViewDelegate built around this view. Identity, tag, first-flag,
 * update, handling, inflation, come and leave, release and skin-change calls all share that one
 * delegate, which keeps whatever state they have in common.
 */
package com.albevia.budiu.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.albevia.budiu.framework.io.Request;

public class GVCBase extends GridView implements ViewInterface {
	/**
	 * A public label held on this view. It is not passed to the delegate here, so it can disagree
	 * with getTAG.
	 */
	public String VCName = "GVCBase";
	private ViewDelegate mDelegate;

	/**
	 * mDelegate is set only after super() returns, so a ViewInterface call made while the
	 * superclass constructor runs would meet a null delegate.
	 */
	public GVCBase(Context context) {
		super(context);
		mDelegate = new ViewDelegate(this);
	}

	/**
	 * The constructor used for XML inflation; it makes its own delegate the same way the
	 * one-argument form does.
	 */
	public GVCBase(Context context, AttributeSet atts) {
		super(context, atts);
		mDelegate = new ViewDelegate(this);
	}

	@Override
	public void setIdentity(int identity) {
		mDelegate.setIdentity(identity);

	}

	@Override
	public int getIdentity() {
		return mDelegate.getIdentity();
	}

	@Override
	public void updateView(int what, Request data) {
		mDelegate.updateView(what, data);
	}

	@Override
	public void viewHandle(Request data) {
		mDelegate.viewHandle(data);
	}

	@Override
	public void netHandle(Request data) {
		mDelegate.netHandle(data);

	}

	@Override
	public void inflate(Context context) {
		mDelegate.inflate(context, this);

	}

	@Override
	public void inflate(Context context, int layout) {
		mDelegate.inflate(context, layout, this);
	}

	@Override
	public void init() {
		mDelegate.init();

	}

	@Override
	public void onCome() {
		mDelegate.onCome();
	}

	@Override
	public void goIntoComeGroup(ViewGroup group) {
		mDelegate.goIntoComeGroup(group);
	}

	@Override
	public void onLeave() {
		mDelegate.onLeave();
	}

	@Override
	public void goIntoLeaveGroup(ViewGroup group) {
		mDelegate.goIntoLeaveGroup(group);
	}

	@Override
	public void onRelease() {
		mDelegate.onRelease();
	}

	@Override
	public void setFirst(boolean son) {
		mDelegate.setFirst(son);
	}

	@Override
	public boolean isFirst() {
		return mDelegate.isFirst();
	}

	@Override
	public void setTAG(String TAG) {
		mDelegate.setTAG(TAG);
	}

	@Override
	public String getTAG() {
		return mDelegate.getTAG();
	}

	@Override
	public void onSkinChange() {
		mDelegate.onSkinChange();
	}
}
