/*
 * Disk cache entry that records a cached image's file path so eviction can delete the file.
 */
package com.albevia.budiu.framework.bcache;

public class BDiskCacheable extends BCacheable {


	private String bitmappath = null;
	
	public BDiskCacheable(String path,int type, int id,BCacheAdapter bca){
		super(type, id);
		this.bitmappath = path;
		setBCA(bca);
	}
	
	/**
	 * Does nothing when the path is null; otherwise it hands the path to BCacheUtil.checkDelete.
	 */
	public void deleteFile(){
		if(bitmappath != null){
			BCacheUtil.checkDelete(bitmappath);
		}
	}
	
	public String getBitmappath() {
		return bitmappath;
	}

	public void setBitmappath(String bitmappath) {
		this.bitmappath = bitmappath;
	}
	
	
}
