/*
 * Message.what codes used on the Bluetooth handler; DeviceInfo sends four of them, each with the
 * device address in obj, except the delayed reconnects.
 */
package com.albevia.budiu.framework.bluetooth.bluetooth;

public class MessageWhat {

	/**
	 * Immediate and delayed reconnect requests share this code, so removeReconnectRunable cancels
	 * all of them.
	 */
	public static final int MSG_CONNECT_DISCONNED_DEVICE = 0;

	public static final int MSG_START_SCAN = 1;
	public static final int MSG_CONNECT_NEXT = 2;
	public static final int MSG_CONNECT_SUCCESS = 3;
	public static final int MSG_SCAN_RESULT = 4;
	public static final int MSG_STOP_SCAN = 5;
	// 主动连接超时(异步)，只有CONNECTING时
	public static final int MSG_CONNECT_FAILED = 6;
	
	public static final int MSG_REMOVE_DEVICE_MANUAL = 7;
	
	public static final int MSG_REMOVE_ALL_DEVICES = 8;
	// 连接上后很快就断开的设备
	public static final int MSG_CONNECTED_INVAILED_DEVICE = 9;
	
	public static final int MSG_RECONNECT_DISCONNED_DEVICE = 10;
	
	 public static final int MSG_QUIT = -1;
	 
}
