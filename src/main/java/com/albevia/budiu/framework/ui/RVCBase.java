/*
 * A RelativeLayout that implements ViewInterface by handing every call to its own ViewDelegate.
 * The delegate keeps the identity, first-time flag, tag and layout resource, and owns the
 * observable that sends messages to other views. Subclasses override init, viewHandle, netHandle
 * and the other hooks, because the delegate's versions of those do nothing.
 */
package com.albevia.budiu.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.albevia.budiu.framework.io.Request;

public class RVCBase extends RelativeLayout implements ViewInterface {
    
    public String VCName = "RVCBase";
    /**
     * Built after the RelativeLayout constructor returns. Its constructor registers a new
     * observable with the shared UIObserver, so the first instance of any view base also creates
     * that observer and its thread.
     */
    private ViewDelegate mDelegate = new ViewDelegate(this);
	
	public RVCBase(Context context) {
		super(context);
	}

	public RVCBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIdentity(int id) {
		
		mDelegate.setIdentity(id);
	}
	
	public int getIdentity() {
		
		return mDelegate.getIdentity();
		
	}
	
	/**
	 * Sends data to the view whose identity is target. Nothing is sent while this view's identity
	 * is still -1, that is before setIdentity runs, or if target is -1 or data is null.
	 */
	public void updateView(int target, Request data) {
		
		mDelegate.updateView(target, data);
	}
	
	public void viewHandle(Request data) {
		
		mDelegate.viewHandle(data);
	}
	
	public void netHandle(Request data) {
		
		mDelegate.netHandle(data);
	}
	
	/**
	 * Inflates the stored layout into this view and then calls init. Does nothing unless a layout
	 * resource above zero was stored first.
	 */
	public void inflate(Context context) {
		
		mDelegate.inflate(context, this);
	}
	
	/**
	 * The delegate stores the resource and calls back inflate(context) above, so a subclass
	 * override of that form still runs.
	 */
	public void inflate(Context context, int layoutIndex) {
		
		mDelegate.inflate(context, layoutIndex, this);
	}
	
	public void init() {
		
		mDelegate.init();
	}
	
	public void onCome() {
		
		mDelegate.onCome();
	}
	
	public void goIntoComeGroup(ViewGroup vc) {
		
		mDelegate.goIntoComeGroup(vc);
	}
	
	public void onLeave() {
		
		mDelegate.onLeave();
	}
	
	public void goIntoLeaveGroup(ViewGroup vc) {
		
		mDelegate.goIntoLeaveGroup(vc);
	}
	
	public void onRelease() {
		
		mDelegate.onRelease();
	}
	
	public void setFirst(boolean first) {
		
		mDelegate.setFirst(first);
	}
	
	public boolean isFirst() {
		
		return mDelegate.isFirst();
		
	}
	
	public void setTAG(String tag) {
		
		mDelegate.setTAG(tag);
	}
	
	public String getTAG() {
		
		return mDelegate.getTAG();
		
	}
	
	public void onSkinChange() {
		
		mDelegate.onSkinChange();
	}

}
