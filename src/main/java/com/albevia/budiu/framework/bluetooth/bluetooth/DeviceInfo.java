/*
 * Tracks one Bluetooth LE peripheral's connection: its GATT handle, status, RSSI and reconnect
 * retry count. Changes are reported twice, as app-wide broadcasts carrying the address extra and
 * as Handler messages keyed by MessageWhat codes. connect starts a GATT connection and posts a 10
 * s timeout to the handler. setStatus is the state machine that, on each transition, decides
 * whether to schedule a reconnect, report a device that dropped too quickly, or start periodic
 * RSSI reads. The connected flag is also read from the RSSI Timer's own thread.
 */
package com.albevia.budiu.framework.bluetooth.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.albevia.budiu.framework.log.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceInfo {
	private final static String TAG = DeviceInfo.class.getSimpleName();
	private BluetoothGatt bluetoothGatt;
	private BluetoothDevice device;
	private DeviceGattCallback callback;

	/**
	 * Runs on the Timer thread every 3 s; once cancel has cleared mHolder, a run already under way
	 * skips the read.
	 */
	class ReadRSSITimerTask extends MyTimerTask {

		public ReadRSSITimerTask(DeviceInfo holder) {
			super(holder);
		}

		@Override
		public void run() {
			if (mHolder != null) {
				internalReadRssi();
			}
		}
	}

	/**
	 * Overrides cancel so that it also drops the holder, which run checks before doing anything.
	 */
	abstract class MyTimerTask extends TimerTask {
		protected DeviceInfo mHolder;

		public MyTimerTask(DeviceInfo holder) {
			mHolder = holder;
		}

		@Override
		public boolean cancel() {
			mHolder = null;
			return super.cancel();
		}
	}

	/**
	 * Posted by connect 10 s ahead; if it is not removed first, it reports MSG_CONNECT_FAILED with
	 * this device's address.
	 */
	class TimeOutRunnable implements Runnable {

		TimeOutRunnable(DeviceInfo device) {
		}

		@Override
		public void run() {
			Log.d(TAG, "connectTimeOut " + getAddress());
			Message msg = mHandle.obtainMessage(MessageWhat.MSG_CONNECT_FAILED);
			msg.obj = getAddress();
			msg.sendToTarget();
		}
	}

	/**
	 * Kept in a field so that removeTimeoutRunable can pass this exact runnable to
	 * removeCallbacks.
	 */
	Runnable connectTimeOut = new TimeOutRunnable(this);
	/**
	 * Set by setStatus(CONNECTED) and cleared by cleanGaat; internalReadRssi reads it from the
	 * Timer thread.
	 */
	private AtomicBoolean connected = new AtomicBoolean(false);
	/**
	 * Time of the last CONNECTED transition; setStatus uses it to tell a drop within 5 s from an
	 * established link.
	 */
	long connectedTime = 0;
	Timer readRssiTimer;
	MyTimerTask readRssiTask;
	private Handler mHandle;
	private String address;
	/**
	 * A second address that DevicesManager.getDevice also accepts when it looks this device up.
	 */
	private String tempAddress;
	private String password;
	private int rssi;
	private long lastTime = System.currentTimeMillis();
	private int status = DeviceStatus.DISCONNECTED;
	/**
	 * Counts automatic reconnects scheduled while already disconnected; it sets the delay of the
	 * next one.
	 */
	private int tryTime = 0;
	private Context mContext;

	public DeviceInfo(Context context, Handler handler, String address,
			String password) {
		this.address = address;
		this.password = password;
		this.mHandle = handler;

		// The application context is held so that this object does not keep the caller's Context
		// alive.
		mContext = context.getApplicationContext();
	}

	/**
	 * Flags the current callback's isDisConnect before disconnecting and closing the GATT, so the
	 * callback can see that the drop was requested here.
	 */
	private void cleanGaat() {
		connected.set(false);
		if (bluetoothGatt != null) {
			callback.isDisConnect.set(true);
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
		}
	}

	private void internalReadRssi() {
		if (connected.get()) {
			bluetoothGatt.readRemoteRssi();
		}
	}

	/**
	 * Repeated calls are no-ops while both timer and task exist; if only one is set, it is stopped
	 * first so no orphan timer is left.
	 */
	private void startMonitoringRssiValue() {
		if (readRssiTimer == null || readRssiTask == null) {

			stopMonitoringRssiValue();
			readRssiTimer = new Timer();
			readRssiTask = new ReadRSSITimerTask(this);
			// First read after 1 s, then one every 3 s.
			readRssiTimer.schedule(readRssiTask, 1000, 3000);
		}
	}

	private void stopMonitoringRssiValue() {
		if (readRssiTimer != null) {
			readRssiTimer.cancel();
			readRssiTimer = null;
		}

		if (readRssiTask != null) {
			readRssiTask.cancel();
			readRssiTask = null;
		}
	}

	/**
	 * With manual true, setStatus queues nothing, and any reconnect already queued is removed
	 * before one new reconnect is queued 1 s later.
	 */
	public boolean autoDisConnect() {
		setStatus(DeviceStatus.DISCONNECTED, true);
		stopMonitoringRssiValue();
		removeReconnectRunable();
		cleanGaat();
		send(mContext, "com.albevia.budiu.framework.bluetooth.ACTION_GATT_AUTO_DISCONNECTED",
				getAddress());
		Message msg = mHandle.obtainMessage(MessageWhat.MSG_CONNECT_DISCONNED_DEVICE);
		mHandle.sendMessageDelayed(msg, 1000);
		return true;
	}

	/**
	 * Returns false only when no BluetoothDevice is set; while already CONNECTING or CONNECTED it
	 * returns true without a new attempt.
	 */
	public boolean connect() {
		boolean is = false;
		if (device != null) {
			if (status == DeviceStatus.CONNECTING
					|| status == DeviceStatus.CONNECTED) {
				return true;
			} else {
				// Stale timeout and reconnect messages are removed before the new 10 s timeout is
				// posted, so a leftover one cannot cut this attempt short.
				removeTimeoutRunable();
				removeReconnectRunable();

				Log.d(TAG, "postDelayed " + getAddress());
				mHandle.postDelayed(connectTimeOut, 10000);
				setStatus(DeviceStatus.CONNECTING, false);
				// Closes any previous GATT and flags its callback before a fresh callback and
				// connection replace them.
				cleanGaat();
				callback = new DeviceGattCallback(this);
				bluetoothGatt = device.connectGatt(mContext, false, callback);
				return true;
			}
		}

		return is;
	}

	/**
	 * setStatus runs first with the old status, so a non-manual drop from CONNECTED can still post
	 * its own reconnect or invalid-device message.
	 */
	public boolean disConnect(boolean manual) {
		setStatus(DeviceStatus.DISCONNECTED, manual);
		stopMonitoringRssiValue();
		// With the device cleared, connect returns false until setDevice is called again.
		device = null;
		if (manual) {
			removeReconnectRunable();
			removeTimeoutRunable();
			mHandle = null;
		} else {
			// connected still holds its earlier value here because cleanGaat runs only at the end.
			if (connected.get()) {
				Log.d(TAG, "ACTION_GATT_DISCONNECTED");
				send(mContext, "com.albevia.budiu.framework.bluetooth.ACTION_GATT_DISCONNECTED",
						getAddress());
			} else {
				Log.d(TAG, "ACTION_GATT_CONNECT_FAILED");
				send(mContext, "com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_FAILED",
						getAddress());
			}
		}
		cleanGaat();
		return true;
	}

	/**
	 * Unlike disConnect, this leaves status and device unchanged.
	 */
	public boolean disConnectInvailedDevice() {
		stopMonitoringRssiValue();
		Log.d(TAG, "ACTION_GATT_CONNECT_INVAILED_DEVICE");
		send(mContext, "com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_INVAILED_DEVICE",
				getAddress());
		cleanGaat();
		return true;
	}

	public String getAddress() {
		return address;
	}
	
	public String getTempAddress() {
		return tempAddress;
	}
	

	public BluetoothGatt getBluetoothGatt() {
		return bluetoothGatt;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public long getLastTime() {
		return lastTime;
	}

	public String getPassword() {
		return password;
	}

	public int getRssi() {
		return rssi;
	}

	public int getStatus() {
		return status;
	}

	public int getTryTime() {
		return tryTime;
	}

	public void readRssi() {
		if (status == DeviceStatus.CONNECTED) {
			startMonitoringRssiValue();
		}
	}

	/**
	 * removeMessages matches on the what code alone, so every queued reconnect on this handler is
	 * dropped, including those queued by other devices that share it.
	 */
	public void removeReconnectRunable() {
		mHandle.removeMessages(MessageWhat.MSG_CONNECT_DISCONNED_DEVICE);
	}

	public void removeTimeoutRunable() {
		mHandle.removeCallbacks(connectTimeOut);
	}

	/**
	 * The address travels in the EXTRA_DEVICE_ADDRESS extra of the broadcast.
	 */
	public void send(Context context, String action, String address) {
		final Intent i = new Intent(action);
		i.putExtra("com.albevia.budiu.framework.bluetooth.EXTRA_DEVICE_ADDRESS", address);
		context.sendBroadcast(i);
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public void setTempAddress(String tempAddress) {
		this.tempAddress = tempAddress;
	}

	public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
		this.bluetoothGatt = bluetoothGatt;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setStatus(int status, boolean manual) {
		// Entering CONNECTED from any state; status is stored before readRssi because readRssi
		// only starts the timer when it sees CONNECTED.
		if (status == DeviceStatus.CONNECTED) {
			connected.set(true);
			connectedTime = System.currentTimeMillis();
			send(mContext, "com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECTED",
					getAddress());

			Message msg = mHandle.obtainMessage(MessageWhat.MSG_CONNECT_SUCCESS);
			msg.obj = getAddress();
			msg.sendToTarget();
			this.status = status;

			readRssi();
		} else if (this.status == DeviceStatus.CONNECTED
				&& status == DeviceStatus.DISCONNECTED) {
			// Example: connected at t and dropped at t+3000 gives 3000, not above 5000, so
			// MSG_CONNECTED_INVAILED_DEVICE; dropped at t+8000 gives an immediate reconnect
			// message; a manual drop sends neither.
			if ((System.currentTimeMillis() - connectedTime) > 5000
					|| manual) {
				// 建立了长连接断开了的，直接重连
				if (!manual) {
					Log.d(TAG, "MSG_CONNECT_DISCONNED_DEVICE");
					Message msg = mHandle
							.obtainMessage(MessageWhat.MSG_CONNECT_DISCONNED_DEVICE);
					msg.obj = getAddress();
					msg.sendToTarget();
				}
			} else {
				// 连接很快就断开的，调用移除
				Log.d(TAG, "MSG_CONNECTED_INVAILED_DEVICE");
				Message msg = mHandle
						.obtainMessage(MessageWhat.MSG_CONNECTED_INVAILED_DEVICE);
				msg.obj = getAddress();
				msg.sendToTarget();
			}
		} else if (this.status == DeviceStatus.DISCONNECTED
				&& status == DeviceStatus.DISCONNECTED) {
			if (!manual) {
				// The delay is 30000 + tryTime * 10000: 30 s, then 40 s, up to 320 s at tryTime
				// 29; at 30 the count restarts, so the delay cycles back to 30 s.
				if (tryTime == 30) {
					tryTime = 0;
				}
				Message msg = mHandle
						.obtainMessage(MessageWhat.MSG_CONNECT_DISCONNED_DEVICE);
					mHandle.sendMessageDelayed(msg,
						 30000 + tryTime * 10000);
					tryTime++;
			}
		} else if (this.status == DeviceStatus.CONNECTING
				&& status == DeviceStatus.DISCONNECTED) {
			// An automatic failure while connecting cancels the pending timeout and any queued
			// reconnects, then retries after 20 s.
			if (!manual) {
				this.status = status;
				removeReconnectRunable();
				removeTimeoutRunable();

				Message msg = mHandle
						.obtainMessage(MessageWhat.MSG_CONNECT_DISCONNED_DEVICE);
				mHandle.sendMessageDelayed(msg, 20000);
			}
		}
		// Every call ends by storing the new status, including transitions that no branch handles.
		this.status = status;
	}

	public void setTryTime(int i) {
		this.tryTime = i;
	}

	public void stopReadRssi() {
		stopMonitoringRssiValue();
	}
}
