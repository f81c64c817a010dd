/*
 * Integer codes for a device's connection state held by DeviceInfo.
 */
package com.albevia.budiu.framework.bluetooth.bluetooth;

public class DeviceStatus {
	public static int DISCONNECTED = -1;
	public static int CONNECTED = 1;
	public static int CONNECTING = 0;
}
