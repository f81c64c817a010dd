/*
 * Runs on the given Looper and turns message codes into calls on a remote IService, or into
 * intents for the app's bluetooth service. Codes 1000 and 1004 read the address, and for 1000 also
 * the password, from the message's Bundle. Codes 1001 to 1003 each send a different action,
 * limited to the app's own package. Code 1004 stores the RSSI it reads on the application object,
 * since handleMessage returns nothing.
 */
package com.albevia.budiu.framework.bluetooth.aidl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.log.Log;

public class ClientThreadHandler extends Handler {

	private static final String TAG = ClientThreadHandler.class.getSimpleName();

	public static final int REQ_SERVICE_ADD = 1000; // 设备登录
	public static final int REQ_SERVICE_START = 1001;
	public static final int REQ_SERVICE_STOP = 1002;
	public static final int REQ_SERVICE_RESET = 1003;
	public static final int REQ_SERVICE_GET = 1004;

	private IService mIService = null;

	/**
	 * iService may be null; then addDevice does nothing and getRssi yields 0.
	 */
	public ClientThreadHandler(Looper l, IService iService) {
		super(l);
		mIService = iService;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg != null) {
			// Any other code is ignored.
			switch (msg.what) {
			case REQ_SERVICE_ADD:
				Bundle params = msg.getData();
				// A missing key gives null, which is passed on to the service as is.
				String address = params.getString("address");
				String password = params.getString("password");
				addDevice(address, password);
				break;
			case REQ_SERVICE_START:
				start();
				break;
			case REQ_SERVICE_STOP:
				stop();
				break;
			case REQ_SERVICE_RESET:
				reset();
				break;
			case REQ_SERVICE_GET:
				Bundle bundle = msg.getData();
				String address2 = bundle.getString("address");
				// This is 0 when the service is null or the remote call fails, and that 0 is
				// stored too.
				int rssi = getRssi(address2);
				BudiuApplication app = (BudiuApplication) AppContext
						.getInstance().getContext();
				app.setCurRssi(rssi);
				break;
			}
		}
	}

	/**
	 * 设备登录
	 */
	private void addDevice(String address, String password) {
		Log.i(TAG, "addDevice");
		// A RemoteException from a dead or failing binder is printed and swallowed, so the message
		// loop keeps running.
		try {
			if (mIService != null) {
				mIService.addDevice(address, password);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void start() {
		Log.i(TAG, "start");
		// setPackage limits the action intent to this app's own package.
		BudiuApplication app = (BudiuApplication) AppContext.getInstance()
				.getContext();
		// 启动服务
		app.startService(new Intent(
				"com.albevia.budiu.framework.bluetooth.BluetoothService")
				.setPackage(app.getPackageName()));
	}

	private void stop() {
		Log.i(TAG, "stop");
		// The stop is requested by sending the stop action through startService, not by calling
		// stopService.
		BudiuApplication app = (BudiuApplication) AppContext.getInstance()
				.getContext();
		// 启动服务
		app.startService(new Intent(
				"com.albevia.budiu.framework.bluetooth.ACTION_STOP_SERVICE")
				.setPackage(app.getPackageName()));
	}

	private void reset() {
		Log.i(TAG, "reset");
		BudiuApplication app = (BudiuApplication) AppContext.getInstance()
				.getContext();
		// 启动服务
		app.startService(new Intent(
				"com.albevia.budiu.framework.bluetooth.ACTION_RESTART_KEEP_LIVE")
				.setPackage(app.getPackageName()));
	}

	private int getRssi(String address) {
		Log.i(TAG, "getRssi");
		try {
			if (mIService != null) {
				return mIService.getRssi(address);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return 0;
	}

}
