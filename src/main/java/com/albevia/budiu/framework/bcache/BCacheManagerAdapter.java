/*
 * Lets views and scroll listeners reach the cache manager their host owns.
 */
package com.albevia.budiu.framework.bcache;

public interface BCacheManagerAdapter {

	/**
	 * 获取当前activity使用的缓存管理器
	 */
	public BCacheManager getCacheManager();
}
