/*
 * Lets a caller abort a service's request through cancel().
 */
package com.albevia.budiu.framework.net;

public interface NetworkService {

	public abstract void cancel();
}
