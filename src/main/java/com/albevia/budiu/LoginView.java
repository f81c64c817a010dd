/*
 * Serves as a container page that hosts one sub view, chosen by the view_id_key extra of its
 * Request, and advances between login steps by starting further LoginView pages. onAttach resolves
 * the sub view through UIControler. onUserActive attaches it and calls onCome, onUserLeave calls
 * onLeave and removes it, and onDetach drops the reference. viewHandle reacts to action 3 by going
 * back, and to action 0 by either opening MainActivity or pushing a new LoginView for the
 * requested id.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.animator.DefaultPageAnimator;
import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.ViewInterface;
import com.albevia.budiu.framework.view.AppFrameLayoutView;

public class LoginView extends AppFrameLayoutView {
	public static final String TAG = LoginView.class.getSimpleName();
	
	private ViewInterface sub_view;
	private int sub_view_id;
	/**
	 * Reset to false on every attach, so a value from setEndNode lasts only for the current
	 * attachment.
	 */
	private boolean isEndNode = false;
	
	public LoginView(Context content) {
		super(content);
	}

	@Override
	public int getIdentity() {
		return R.id.p_view_login;
	}
	
	@Override
	public boolean isEndNode() {
		return isEndNode;
	}
	
	public void setEndNode(boolean end) {
		isEndNode = end;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		setSlideable(false);
		isEndNode = false;
		Request request = getRequest();
		if (request != null) {
			sub_view_id = request.getIntExtra("view_id_key", -1);
			// A missing extra (-1) leaves the existing children and sub view in place.
			if (sub_view_id != -1) {
				removeAllViews();
				sub_view = UIControler.getInstance().getViewByID(sub_view_id);
			}
		}
	}

	@Override
	public void onUserActive() {
		ComponentControler.getInstance().addUIObservable(getIdentity(), LoginView.this);
		if (sub_view != null) {
			// The sub view is detached from any earlier parent first, because addView refuses a
			// child that already has one.
			if (((View)sub_view).getParent() != null) {
		        ((ViewGroup)((View)sub_view).getParent()).removeView((View)sub_view);
		    }
			addView((View)sub_view);
			sub_view.onCome();
		}
	}

	@Override
	public void onUserLeave() {
		ComponentControler.getInstance().delUIObservable(getIdentity());
		if (sub_view != null) {
			sub_view.onLeave();
			removeView((View)sub_view);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		sub_view = null;
		sub_view_id = -1;
	}

	@Override
	public PageAnimator onCreatePageAnimator() {
		// The first login page, R.id.view_login, opens without a page animation; every later step
		// uses the default animator.
		return sub_view_id == R.id.view_login ? 
				null : DefaultPageAnimator.INSTANCE;
	}

	@Override
	public Bundle saveState(Bundle view) {
		return view;
	}

	@Override
	public void restoreState(Bundle view) {
		
	}

	@Override
	public void viewHandle(final Request data) {
		if (data != null) {
			Request rqt = new Request();
			switch (data.getIntExtra("view_action_type", -1)) {
				case 3:
				{	
					// Posted at the front of the UI queue so the back press runs after this
					// handler returns; it is skipped if the page has no activity by then.
					UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
				    	public void run() {
				    		if (getAppViewActivity() != null) {
				    			((Activity)getAppViewActivity()).onBackPressed();
				    		}
				    		
				    	}
				    });
				}
					break;
				case 0:
				{
					int view_id = data.getIntExtra("view_action_result", -1);
					if (view_id != -1) {
						// R.id.view_safe ends the login flow by starting MainActivity and
						// finishing the host; any other id becomes a new LoginView page carrying
						// that id.
						if (view_id == R.id.view_safe) {
							Intent intent = new Intent();
							intent.setClass((Activity)getAppViewActivity(), MainActivity.class);
							((Activity)getAppViewActivity()).startActivity(intent);
							((Activity)getAppViewActivity()).finish();
						} else {
							rqt.setClass(LoginView.class);
					    	rqt.putExtra("view_id_key", view_id);
					    	
					    	UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
						    	public void run() {
						    		startView(rqt);
						    	}
						    });
						}
						
				    }
				}
					break;
			}
		}
	}

	@Override
	public void netHandle(Request data) {
		
	}

}
