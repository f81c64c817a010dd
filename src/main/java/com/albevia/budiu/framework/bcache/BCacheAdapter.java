/*
 * Maps an image type and id to its URL and file path, and decides what eviction may remove.
 */
package com.albevia.budiu.framework.bcache;

public interface BCacheAdapter {
	
	public String getUrl(int type,int id);
	
	public String getPath(int type,int id);
	
	public boolean isDiskRemoved(int type,int id);
	
	public boolean isMemRemoved(int type,int id);
}
