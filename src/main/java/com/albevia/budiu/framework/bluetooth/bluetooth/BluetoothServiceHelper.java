/*
 * Holds the broadcast action and extra names, timing constants in milliseconds, and two static
 * lookups: the default Bluetooth adapter and whether the hardware reports Bluetooth Low Energy
 * support. It keeps no state of its own.
 */
package com.albevia.budiu.framework.bluetooth.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothServiceHelper {
    public static final String ACTION_GATT_DISCONNECTED = "com.albevia.budiu.framework.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_CONNECTED = "com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECTED";
    public static final String ACTION_RESTART_KEEP_LIVE = "com.albevia.budiu.framework.bluetooth.ACTION_RESTART_KEEP_LIVE";
    public static final String ACTION_GATT_CONNECTED_PRESEDO = "com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECTED_PRESEDO";
    public static final String ACTION_GATT_AUTO_DISCONNECTED = "com.albevia.budiu.framework.bluetooth.ACTION_GATT_AUTO_DISCONNECTED";
    public static final String ACTION_GATT_CONNECT_FAILED = "com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_FAILED";
    public static final String ACTION_GATT_CONNECT_INVAILED_DEVICE = "com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_INVAILED_DEVICE";
    public static final String ACTION_STOP_SERVICE = "com.albevia.budiu.framework.bluetooth.ACTION_STOP_SERVICE";
    public static final String ACTION_MONITOR_RSSI_BATTERY = "com.albevia.budiu.framework.bluetooth.ACTION_MONITOR_RSSI_BATTERY";
    public static final String EXTRA_DEVICE_ADDRESS = "com.albevia.budiu.framework.bluetooth.EXTRA_DEVICE_ADDRESS";
    /**
     * Each value is in milliseconds, so 5 * 1000 gives 5000. The connect thread's scan window is a
     * separate hard-coded 3000.
     */
    public static final int SCAN_TIMEOUT = 5 * 1000; /* 5 second */
    public static final int CONNECT_TIMEOUT = 10 * 1000; /* 10 second */
    public static final int RECONNECT_DURATION = 60 * 1000; /*1 min*/

    /**
     * bluetooth adapter
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        // On hardware without Bluetooth, Android returns null here, so callers that use the result
        // directly assume an adapter exists.
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Whether or not SupportBLE
     */
    public static boolean isSupportBLE(Context mContext) {
        // Checks a hardware feature flag, not whether Bluetooth is currently switched on. mContext
        // must be non-null.
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
