/*
 * Shared limits and paths for the cache. It holds the default memory and disk entry counts used by
 * the Builder, and the log file on external storage that lists disk files waiting to be deleted.
 */
package com.albevia.budiu.framework.bcache;

import android.os.Environment;

public class BCacheConstants {
	public static final int BCACHEMEM_DEFAULTNUM = 20;
	public static final int BCACHEDISK_DEFAULTNUM = 1000;
	public static final int BCACHEMEM_MAXKEEPNUM = 8;
	public static final String CACHEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/OMPlayer/image/caches";
	

	/**
	 * app启动时是否立即释放CACHEPATH文件中日志
	 */
	public static final boolean APPSTART_RELEASECACHE = false;
	
	/**
	 * 是否给每个硬盘缓存生成MD5验证码，用于下载时检验
	 */
	public static final boolean askMD5 = true;
	
}
