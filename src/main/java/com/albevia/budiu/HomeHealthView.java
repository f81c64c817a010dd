/*
 * Hosts one child page inside a full-screen frame: the child's id comes from the "view_id_key"
 * extra of the attach request, and UIControler resolves it. onAttach picks the child, onUserActive
 * registers this view with ComponentControler and attaches the child, and onUserLeave undoes both
 * in reverse order. A view action of type 3 goes back in the hosting activity.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.ViewInterface;
import com.albevia.budiu.framework.view.AppFrameLayoutView;

public class HomeHealthView extends AppFrameLayoutView{
	
	public final static String TAG = HomeHealthView.class.getSimpleName();
	
	private ViewInterface sub_view ;

	private int sub_view_id ;
	
	/**
	 * Reset to false on each attach and never set true in the code here.
	 */
	private boolean isEndNode = false ;

	public HomeHealthView(Context content) {
		super(content);
	}

	
	@Override
	public int getIdentity() {
		return R.id.p_view_health;
	}

	@Override
	public boolean isEndNode() {
		return isEndNode ;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Dragging to close is turned off for this page.
		setSlideable (false);//不允许拖动关闭
		isEndNode = false ;

		Request request = getRequest() ;
		if(request != null){
			sub_view_id = request.getIntExtra("view_id_key", -1);
			
			// Without an id, the children and the previous sub_view are left in place.
			if(sub_view_id != -1){
				this.removeAllViews();
				sub_view = UIControler.getInstance().getViewByID(sub_view_id);
			}
		}
	}

	@Override
	public void onUserActive() {
		ComponentControler.getInstance().addUIObservable(getIdentity(), this);
		
		if(sub_view != null){
			// A View can have only one parent, so it is detached from any earlier container before
			// addView.
			if(((View)sub_view).getParent() != null){
				((ViewGroup)((View)sub_view).getParent()).removeView((View)sub_view);
			}
			addView((View)sub_view);
			
			sub_view.onCome();
		}
	}

	@Override
	public void onUserLeave() {
		// Unregisters first, then lets the child run onLeave before it is removed, the reverse of
		// onUserActive.
		ComponentControler.getInstance().delUIObservable(getIdentity());
		if(sub_view != null){
			sub_view.onLeave();
			removeView((View)sub_view);
		}
	}
	
	@Override
	public void viewHandle(Request data) {
		if(data != null){
			Request request_temp = new Request();
			
			switch(data.getIntExtra("view_action_type", -1)){
			
			// Action 3 posts onBackPressed at the front of the UI queue so it runs ahead of other
			// pending UI work; other action types are ignored.
			case 3 :
				//返回页面动作
				UIHandler.getInstance().postAtFrontOfQueue(new Runnable(){
					public void run(){
						((Activity)getAppViewActivity()).onBackPressed();
					}
				});
				break ;
			}
		}
		
	}

	@Override
	public void netHandle(Request data) {

		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public PageAnimator onCreatePageAnimator() {
		// No page animator is supplied for this view.
		return null;
	}
	
	@Override
	public Bundle saveState(Bundle view) {
		// No state is added; the given bundle is returned unchanged.
		return view;
	}
	
	@Override
	public void restoreState(Bundle view) {}
}
