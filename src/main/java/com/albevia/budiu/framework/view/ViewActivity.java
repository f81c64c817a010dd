/*
 * Contract for screens that observe UI events and expose a view manager, a finish hook and a
 * settable integer identity.
 */
package com.albevia.budiu.framework.view;

import com.albevia.budiu.framework.ui.UIObservableHandler;

public interface ViewActivity extends UIObservableHandler{

	public AppViewManager getAppViewManager();
	public void onFinish();
	public void setIdentity(int identity);
	public int getIdentity();
}
