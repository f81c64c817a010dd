/*
 * Shared state and default behaviour behind the view base classes: identity (-1 until set),
 * first-time flag, tag, stored layout resource, and a UIObservable registered with UIObserver.
 * Inflation goes back through the owning view, so overrides of inflate and init run. onCome and
 * onLeave walk the view tree to pass lifecycle calls to nested base-class views. The message,
 * init, release and skin hooks here do nothing.
 */
package com.albevia.budiu.framework.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.io.Request;

public class ViewDelegate {
	
	private ViewInterface mView;
	private int identity = -1;
	private int layoutIndex = -1;
	private boolean isFirstTime = true;
	private UIObservable mObservable;
	private String TAG;
	
	public ViewDelegate(ViewInterface view){
		
		mView = view;
		mObservable = new UIObservable();
	    mObservable.registObserver();
	}
	
	public void setIdentity(int id) {
		
		identity = id;
	}
	
	public int getIdentity() {
		
		return identity;
		
	}

	public void updateView(int target, Request data) {
		
		mObservable.updateData(getIdentity(), target, data);
	}
	
	public void viewHandle(Request data) {
		
	}

	public void netHandle(Request data) {
		
	}
	
	public void inflate(Context context, ViewGroup root) {
		
		// layoutIndex stays -1 unless the three-argument inflate stored one, so a direct call does
		// nothing. Otherwise the layout is attached as children of root and the owner's init runs.
		if(layoutIndex > 0){
			
			LayoutInflater.from(context).inflate(layoutIndex, root, true);
			mView.init();
		}
	}
	
	public void inflate(Context context, int layoutIndex, ViewGroup root) {
		
		this.layoutIndex = layoutIndex;
		// root is not used here. The owner's inflate(context) calls the method above with the
		// owner itself as root.
		mView.inflate(context);
	}
	
	public void init() {
		
	}
	
	public void onCome() {

		// Only views registered in UIControler are found by identity. For any other identity the
		// walk does not start and isFirst stays true.
		ViewInterface vc = UIControler.getInstance().getViewByID(getIdentity());
		if(vc != null){
			vc.setFirst(false);
			goIntoComeGroup((ViewGroup)vc);
		}
	}
	
	public void goIntoComeGroup(ViewGroup vc) {

		for (int i = 0; i < vc.getChildCount(); i++) {
			View v = vc.getChildAt(i);
			// A child of one of these base types gets onCome itself and is not descended into
			// here; any other ViewGroup is searched recursively. Example: for a LinearLayout
			// holding an RVCBase, the loop recurses into the LinearLayout and calls onCome on the
			// RVCBase.
			if (v instanceof FlipperVCBase || v instanceof FVCBase || 
					v instanceof LVCBase || v instanceof RVCBase || v instanceof SVCBase || 
					v instanceof PagerVCBase || v instanceof LVVCBase || v instanceof GVCBase) {

				ViewInterface vc1 = (ViewInterface) v;
				vc1.onCome();

			} else if (v instanceof ViewGroup) {
				
				goIntoComeGroup((ViewGroup) v);
			}
		}
	}

	public void onLeave() {

		ViewInterface vc = UIControler.getInstance().getViewByID(getIdentity());
		// Unlike onCome, the first-time flag is left as it is.
		if(vc != null){
			goIntoLeaveGroup((ViewGroup)vc);
		}
	}

	public void goIntoLeaveGroup(ViewGroup vc) {

		for (int i = 0; i < vc.getChildCount(); i++) {
			View v = vc.getChildAt(i);
			// Same traversal as goIntoComeGroup, calling onLeave on each base-type child found.
			if (v instanceof FlipperVCBase || v instanceof FVCBase || 
					v instanceof LVCBase || v instanceof RVCBase || v instanceof SVCBase || 
					v instanceof PagerVCBase || v instanceof LVVCBase || v instanceof GVCBase) {

				ViewInterface vc1 = (ViewInterface) v;
				vc1.onLeave();

			} else if (v instanceof ViewGroup) {
				
				goIntoLeaveGroup((ViewGroup) v);
			}
		}
	}

	public void onRelease() {
		
	}
	
	public void setFirst(boolean first) {
		
		isFirstTime = first;
	}
	
	public boolean isFirst() {
		
		return isFirstTime;
		
	}
	
	public void setTAG(String tag) {
	
		TAG = tag;
	}
	
	public String getTAG() {
		
		return TAG;
		
	}
	
	public void onSkinChange() {
			
	}
}
