/*
 * Keeps the in-memory list of DeviceInfo entries and routes per-address operations to them.
 * Lookups go through getDevice, which matches either the address or the temp address and returns
 * the first hit, so operations on an unknown address do nothing. Removal disconnects a device
 * before dropping it from the list, and the list getters return new lists.
 */
package com.albevia.budiu.framework.bluetooth.bluetooth;

import android.content.Context;

import com.albevia.budiu.framework.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DevicesManager {

	private List deviceList;

	public DevicesManager(Context context) {
		deviceList = new ArrayList();
	}

	/**
	 * Duplicates are judged only by getAddress; a device whose address equals an existing entry's
	 * temp address is still added.
	 */
	public void addDevice(DeviceInfo device) {
		if (device != null) {
			for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
				DeviceInfo bluetoothAdapter = (DeviceInfo) iterator.next();
				if (bluetoothAdapter != null) {
					if (bluetoothAdapter.getAddress().equals(
							device.getAddress())) {
						return;
					}
				}
			}
			deviceList.add(device);
		}
	}

	/**
	 * Every current device is disconnected manually before the list is replaced; the incoming list
	 * is not checked for duplicates.
	 */
	public void addDevices(List devices) {
		removeAllDevices(true);
		deviceList.addAll(devices);
	}

	public void autoDisconnectDevice(String address) {
		DeviceInfo device = getDevice(address);
		if (device != null) {
			if (device != null)
				device.autoDisConnect();
		}
	}

	/**
	 * Returns the first entry in list order that matches, or null when none does.
	 */
	public DeviceInfo getDevice(String address) {
		DeviceInfo device = null;
		for (int i = 0; i < deviceList.size(); i++) {
			if (((DeviceInfo) deviceList.get(i)).getAddress().equals(address) || 
				(((DeviceInfo) deviceList.get(i)).getTempAddress() != null && 
				  ((DeviceInfo) deviceList.get(i)).getTempAddress().equals(address))
		   ) {
				device = (DeviceInfo) deviceList.get(i);
				break;
			}
		}
		return device;
	}

	public List getDeviceList() {
		List deviceList = new ArrayList();
		for (Iterator iterator = this.deviceList.iterator(); iterator.hasNext(); deviceList
				.add((DeviceInfo) iterator.next()))
			;
		return deviceList;
	}

	/**
	 * Only DISCONNECTED entries are returned; CONNECTING ones are left out.
	 */
	public List getDisconnectedDeviceList() {
		List deviceList = new ArrayList();
		for (Iterator iterator = this.deviceList.iterator(); iterator.hasNext();) {
			DeviceInfo device = (DeviceInfo) iterator.next();
			if (device.getStatus() == DeviceStatus.DISCONNECTED) {
				deviceList.add(device);
			}
		}

		return deviceList;
	}

	public void removeAllDevices(boolean manual) {
		DeviceInfo device;
		// The disconnect sits in the loop's update clause, so it runs on each device just after
		// that device is fetched; the list is cleared afterwards.
		for (Iterator iterator = deviceList.iterator(); iterator.hasNext(); device
				.disConnect(manual))
			device = (DeviceInfo) iterator.next();

		deviceList.clear();
	}

	public void removeDevice(String address, boolean manual) {
		Log.d("bluetooth====>", "removeDevice " + address);
		DeviceInfo device = getDevice(address);
		if (device != null) {
			Log.d("bluetooth====>", "removeDevice  ====");
			device.disConnect(manual);
			deviceList.remove(device);
		}
	}

	public void removeInvailedDevice(String address) {
		DeviceInfo device = getDevice(address);
		if (device != null) {
			if (device != null)
				device.disConnectInvailedDevice();
			deviceList.remove(device);
		}
	}

	/**
	 * Resetting the count brings each device's next automatic reconnect delay back to 30 s.
	 */
	public void resetTryTimes() {
		for (Iterator iterator = deviceList.iterator(); iterator.hasNext();) {
			DeviceInfo device = (DeviceInfo) iterator.next();
			device.setTryTime(0);
		}
	}

	public void setRssi(String address, int rssi) {
		DeviceInfo device = getDevice(address);
		if (device != null) {
			device.setRssi(rssi);
		}
	}
}
