/*
 * Callbacks through which a service reports a result string, a failure string or download
 * progress.
 */
package com.albevia.budiu.framework.net;

public interface ResultHandle {
  public abstract void netRequestSuccess(String response);
  public abstract void netRequestFailed(String response);
  public abstract void netRequestProgress(int current_step, int total_step);
}
