/*
 * Setup steps for a view: build, bar, clicks, refresh.
 */
package com.albevia.budiu.framework.widget;

public interface Commons {
	public void createView();
	public void crateBarView();
	public void addClick();
	public void updateView();
}
