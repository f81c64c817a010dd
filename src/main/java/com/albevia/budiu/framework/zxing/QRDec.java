/*
 * Loads the native qrdec library when the class initialises and exposes its decode call.
 */
package com.albevia.budiu.framework.zxing;

/**
 * 二维码识别类
 */
public class QRDec {
	
	static{
		System.loadLibrary("qrdec");
	}
	
	/**
	 * 解码
	 */
	public native String decode(byte[] data, int width, int height, boolean needRot, int left, int top, int right, int bottom);
}
