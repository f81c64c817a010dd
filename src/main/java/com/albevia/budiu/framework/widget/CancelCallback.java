/*
 * Two-outcome callback; BRScanPopupWindow calls only cancel.
 */
package com.albevia.budiu.framework.widget;

public interface CancelCallback {

	public void ok();
	public void cancel();
}
