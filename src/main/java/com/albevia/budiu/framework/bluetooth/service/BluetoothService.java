/*
 * Runs BLE keep-alive work on a ConnectHandlerThread while the adapter is on. It is driven by
 * intents from the static start and stop helpers and by adapter broadcasts. onCreate builds the
 * DevicesManager and handler thread and holds a partial wake lock, onStartCommand routes each
 * intent to the private start or stop, and onDestroy tears these down. mExit is the state shared
 * between the stop paths and onDestroy: a stop with exit false lets onDestroy send a start intent,
 * which brings up a fresh instance. Bound clients reach the device list through the binder to add
 * devices and read RSSI.
 */
package com.albevia.budiu.framework.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.albevia.budiu.framework.bluetooth.aidl.IService;
import com.albevia.budiu.framework.bluetooth.bluetooth.BluetoothServiceHelper;
import com.albevia.budiu.framework.bluetooth.bluetooth.ConnectHandlerThread;
import com.albevia.budiu.framework.bluetooth.bluetooth.DeviceInfo;
import com.albevia.budiu.framework.bluetooth.bluetooth.DevicesManager;
import com.albevia.budiu.framework.log.Log;

/**
 * Background service that keeps BLE device connections alive while the adapter is on. Started and
 * stopped only through intents, and restarts itself from onDestroy unless the stop was an exit.
 */
public class BluetoothService extends Service{
	private final String TAG = BluetoothService.class.getSimpleName();

	public static final String EXIT = "com.albevia.budiu.framework.bluetooth.intent.EXIT";

	private boolean mExit;
	private BluetoothAdapter mBluetoothAdapter;

	private PowerManager.WakeLock mWakelock;

	private ConnectHandlerThread mConnectHandler = null;
	private DevicesManager mDevicesMgr;

	/**
	 * Only reached from onStartCommand after BLE support was confirmed, so onCreate has created
	 * mConnectHandler. With false, startScanDevice is called directly; with true, message 10 is
	 * posted through the handler instead.
	 */
	private void start(boolean resetTryTime){
		if(!resetTryTime){
			mConnectHandler.startScanDevice();
		}else{
			mConnectHandler.ObtainMessage(10).sendToTarget();
		}
	}

	/**
	 * The exit flag is read in onDestroy to decide whether the service restarts. Does
	 * nothing when onCreate skipped setup because BLE is unsupported.
	 */
	private void stop(boolean exit){
		mExit = exit;
		if(mConnectHandler != null){
			Log.i(TAG, "stop : exit == " + exit);
			// Message 8 is the same one that onDestroy and the adapter-off branch of the state
			// receiver send.
			mConnectHandler.ObtainMessage(8).sendToTarget();
			stopSelf();
		}
	}

	/**
	 * Does nothing on devices without BLE. onStartCommand never compares this action: any non-null
	 * action other than the stop action reaches the start path, with resetTryTime read from the
	 * extra (default false).
	 */
	public static void start(Context context , boolean resetTryTime){
		if(BluetoothServiceHelper.isSupportBLE(context)){
			Intent intent = new Intent(context, BluetoothService.class);
			intent.setAction("com.albevia.budiu.framework.bluetooth.ACTION_RESTART_KEEP_LIVE");
			intent.putExtra("resetTryTime", resetTryTime);
			context.startService(intent);
		}
	}

	/**
	 * Goes through startService rather than stopService, so onStartCommand handles it with
	 * stop(true) and onDestroy does not restart. If the service is not running, this creates it
	 * only to stop it again.
	 */
	public static void stop(Context context){
		if(BluetoothServiceHelper.isSupportBLE(context)){
			Intent intent = new Intent(context, BluetoothService.class);
			intent.setAction("com.albevia.budiu.framework.bluetooth.ACTION_STOP_SERVICE");
			context.startService(intent);
		}
	}

	/**
	 * 蓝牙适配器是否已开启
	 */
	private boolean isEnableBluetoothAdapter(){
		BluetoothAdapter bltAdapter = BluetoothAdapter.getDefaultAdapter();
		// TURNING_ON counts as enabled; OFF, TURNING_OFF or no adapter at all count as disabled.
		if (bltAdapter == null || ((bltAdapter.getState() != BluetoothAdapter.STATE_ON) && (bltAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON))) {
			return false;
		}
		return true ;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		// Without BLE nothing is set up, so the fields stay null and mExitReceiver is never
		// registered; onStartCommand then stops at once.
		if(BluetoothServiceHelper.isSupportBLE(this)){//初始化蓝牙相关的东西
			PowerManager powerMan = (PowerManager) getSystemService(POWER_SERVICE);
			mWakelock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			// Not reference counted, so the single release in onDestroy frees it whatever the
			// acquire count.
			mWakelock.setReferenceCounted(false);
			mWakelock.acquire();

			if(BluetoothServiceHelper.isSupportBLE(this)){
				IntentFilter adtFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
				registerReceiver(mBluetoothAdapterStateReceiver, adtFilter);

				IntentFilter bltFilter = new IntentFilter();
				bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECTED");
				bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_DISCONNECTED");
				bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_INVAILED_DEVICE");
				bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_AUTO_DISCONNECTED");
				bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_FAILED");
				registerReceiver(mBluetoothStateReceiver, bltFilter);

				mBluetoothAdapter =BluetoothServiceHelper.getBluetoothAdapter();

				mDevicesMgr = new DevicesManager(getApplicationContext());
				mConnectHandler = new ConnectHandlerThread(getApplicationContext() , mDevicesMgr);
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(EXIT);
			try {
				registerReceiver(mExitReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if(BluetoothServiceHelper.isSupportBLE(this)){
			// START_STICKY recreation delivers a null intent, so a system restart after the
			// process was killed ends here in stop(true), as does an intent with no action.
			if(intent != null && intent.getAction() != null){
				// Checked first, so an adapter that is off turns even a start intent into
				// stop(true). Example: in TURNING_ON this check passes, but isEnabled stays false
				// until STATE_ON, so the intent falls to the last branch and stops.
				if(!isEnableBluetoothAdapter()){
					//蓝牙适配器不可用应当关闭服务
					stop(true);
				}else if("com.albevia.budiu.framework.bluetooth.ACTION_STOP_SERVICE".equals(intent.getAction())){
					//主动关闭服务控制
					stop(true);
				}else if (mBluetoothAdapter.isEnabled()){
					//开启服务控制
					boolean resetTryTime = false;
					if(intent != null){
						resetTryTime = intent.getBooleanExtra("resetTryTime" , false);
					}
					start(resetTryTime);
				}else{
					//系统蓝牙适配器状态已经关闭，应当关闭服务
					stop(true);
				}
			}else{
				stop(true);
			}
		}else{
			stop(true);
		}
		// Asks the system to recreate the service if it is killed; the null intent of that
		// recreation is handled above.
		return Service.START_STICKY;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		// Returned even without BLE; its methods then do nothing or return 0 because mDevicesMgr
		// is null.
		return mBinder;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onRebind(android.content.Intent)
	 */
	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "onRebind");
		super.onRebind(intent);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		super.onUnbind(intent);
		// Returning true makes later binds arrive through onRebind instead of onBind.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		if(BluetoothServiceHelper.isSupportBLE(this)){
			if(mConnectHandler != null){
				mConnectHandler.ObtainMessage(8).sendToTarget();
			}
			// These receivers were registered only inside the BLE-supported block of onCreate,
			// hence the same guard here.
			unregisterReceiver(mBluetoothAdapterStateReceiver);
			unregisterReceiver(mBluetoothStateReceiver);
			// The handler thread is quit on every stop. A restart creates a new one in onCreate.
			if( mConnectHandler != null){
				mConnectHandler.quit();
			}
		}
		try {
			// Wrapped because without BLE onCreate never registered this receiver, and
			// unregistering an unknown receiver throws IllegalArgumentException.
			unregisterReceiver(mExitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null when BLE is unsupported, since onCreate then never created it.
		if( mWakelock != null && mWakelock.isHeld())
			mWakelock.release();
		// Asks to start again only when the stop was not an exit.
		if(!mExit){
			// With resetTryTime false, the new instance's start path calls startScanDevice
			// directly.
			start(getApplicationContext(), false);
		}
	}

	/**
	 * <b>添加设备</b>
	 */
	private final IService.Stub mBinder = new IService.Stub() {
		// Uses mConnectHandler, which onCreate creates right after mDevicesMgr in the same block,
		// so the manager null check covers both.
		public void addDevice(String address, String password) {
			Log.i(TAG, "BLUETOOTH Service >>> addDevice");
			if (mDevicesMgr != null) {
				mDevicesMgr.addDevice(new DeviceInfo(BluetoothService.this,
						mConnectHandler.getHandler(), address, password));
			}
		}

		public int getRssi(String address) {
			Log.i(TAG, "BLUETOOTH Service >>> getRssi");
			// Stays 0 when there is no device manager or no device with this address.
			int rssi = 0;
			if (mDevicesMgr != null) {
				DeviceInfo dev = mDevicesMgr.getDevice(address);
				if (dev != null) {
					rssi = dev.getRssi();
				}
			}
			return rssi;
		}
	};

	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive " + intent.getAction());
			// stopSelf here leaves mExit unchanged, so onDestroy restarts the service unless an
			// earlier stop set it to true.
			if (intent.getAction().equals(EXIT)) {
				stopSelf();
			}
		}
	};

	/**
	 * <b>监听蓝牙适配器状态</b>
	 */
	private BroadcastReceiver mBluetoothAdapterStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			if(BluetoothServiceHelper.isSupportBLE(context)){
				if (mBluetoothAdapter == null) {
					return;
				}
				// Reads the adapter's current state, not the broadcast extras. OFF stops with
				// exit, so no restart follows.
				if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {//已关闭
					mConnectHandler.ObtainMessage(8).sendToTarget();
					stop(true);
				} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON && isEnableBluetoothAdapter()) {//已开启
					// A stop without exit while ON destroys the service and its handler
					// thread. onDestroy then restarts it, which re-runs the start path now that
					// the adapter is on.
					stop(false);
				}
			}
		}
	};

	/**
	 * <b>状态的广播</b>
	 * 
	 */
	private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			if(BluetoothServiceHelper.isSupportBLE(context) && intent != null){
				Log.i(TAG, "BLUETOOTH Service >>> action == " + intent.getAction());
				String address = intent.getStringExtra("com.albevia.budiu.framework.bluetooth.EXTRA_DEVICE_ADDRESS");
				// Broadcasts without a device address are ignored.
				if(!TextUtils.isEmpty(address)){
					if("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECTED".equals(intent.getAction())){//连接成功
					}else if("com.albevia.budiu.framework.bluetooth.ACTION_GATT_DISCONNECTED".equals(intent.getAction())){//断开连接

					}else if("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_INVAILED_DEVICE".equals(intent.getAction())){//无效设备
					}else if("com.albevia.budiu.framework.bluetooth.ACTION_GATT_AUTO_DISCONNECTED".equals(intent.getAction())){//主动断开连接
					}else if("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_FAILED".equals(intent.getAction())){//连接失败
					}
				}
			}
		}
	};
}
