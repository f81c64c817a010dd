/*
 * Contract for the framework's view classes: identity from UIControler's config, inflation and
 * init, onCome, onLeave and onRelease with their tree walks, a first-time flag, a tag and a
 * skin-change hook.
 */
package com.albevia.budiu.framework.ui;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewInterface extends UIObservableHandler {

	public void setIdentity(int id);
	public int getIdentity();
	public void inflate(Context context); 
	public void inflate(Context context, int layoutIndex);
	public void init();
	public void onCome();
	public void goIntoComeGroup(ViewGroup vc);
	public void onLeave();
	public void goIntoLeaveGroup(ViewGroup vc);
	public void onRelease();
	public void setFirst(boolean first);
	public boolean isFirst();
	public void setTAG(String tag);
	public String getTAG();
	public void onSkinChange();
}
