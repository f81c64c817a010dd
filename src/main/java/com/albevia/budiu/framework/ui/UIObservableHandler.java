/*
 * Callbacks a message target implements: updateView sends, viewHandle and netHandle receive.
 */
package com.albevia.budiu.framework.ui;

import com.albevia.budiu.framework.io.Request;

public interface UIObservableHandler {
	
	public void updateView(int target, Request data);
	public void viewHandle(Request data);
	public void netHandle(Request data);

}
