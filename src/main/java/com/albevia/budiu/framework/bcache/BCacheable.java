/*
 * Base for memory and disk cache entries. It holds the type and id that identify the image, the
 * adapter asked about removal, the load status (0 to 7) and the load mode. Auto-load entries push
 * bitmaps to views even during a fling; event-driven entries wait until the list is not flinging.
 */
package com.albevia.budiu.framework.bcache;

public abstract class BCacheable {
	//空闲状态0，请求中1，请求失败2，请求成功3，读取中4，读取失败5，读取成功6，无效状态7
	public static final int STATUS_NONE = 0;
	public static final int STATUS_REQUESTING = 1;
	public static final int STATUS_REQUESTFAILED = 2;
	public static final int STATUS_REQUESTFINISH = 3;
	public static final int STATUS_NATIVEING = 4;
	public static final int STATUS_NATIVEFAILED = 5;
	public static final int STATUS_NATIVEFINISH = 6;
	public static final int STATUS_INVALID = 7;
	
	
	//模式，自动加载，事件驱动
	public static final int MODE_AUTOLOAD = 8;
	public static final int MODE_EVENTDRIVE = 9;
	
	
	protected int type = -1;
	protected int id = -1;
	protected BCacheAdapter BCA = null;	
	
	private int curStatus = STATUS_NONE;
	/**
	 * Defaults to auto-load; loadImage picks event-driven when automode is false.
	 */
	protected int curMode = MODE_AUTOLOAD;
	
	
	public BCacheable(int type, int id){
		super();
		this.type = type;
		this.id = id;
	}
	
	public int getCurMode() {
		return curMode;
	}
	
	public void setCurMode(int curMode) {
		this.curMode = curMode;
	}
	
	public final boolean isMemRemoved(){
		// Without an adapter both checks return true, so eviction treats the entry as removable
		// and deletes its file.
		return BCA == null ? true : BCA.isMemRemoved(type, id);
	}
	
	public final boolean isDiskRemoved(){
		return BCA == null ? true : BCA.isDiskRemoved(type, id);
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public BCacheAdapter getBCA() {
		return BCA;
	}


	public void setBCA(BCacheAdapter bCA) {
		BCA = bCA;
	}


	public int getCurStatus() {
		return curStatus;
	}

	public void setCurStatus(int curStatus) {
		this.curStatus = curStatus;
	}
	
	
}
