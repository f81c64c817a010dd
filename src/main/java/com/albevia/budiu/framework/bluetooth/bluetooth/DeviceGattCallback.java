/*
 * Receives GATT events for one DeviceInfo and moves it through connection. When the link comes up,
 * it requests an rssi read and service discovery, and it marks the record connected on the first
 * successful rssi read. When the link drops, it stops rssi reading, cancels the timeout and
 * reconnect tasks and marks the record disconnected. After discovery it finds the ffe0 service and
 * its ffe1 characteristic, enables notifications and writes the record's password to it. Once
 * isDisConnect is set, most callbacks return immediately.
 */
package com.albevia.budiu.framework.bluetooth.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.albevia.budiu.framework.bluetooth.utils.CHexConver;
import com.albevia.budiu.framework.log.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceGattCallback extends BluetoothGattCallback {
    private static final String TAG = DeviceGattCallback.class.getSimpleName();
    private DeviceInfo info;
    /**
     * Not set in this class. Every handler checks it first except onCharacteristicWrite, which
     * still logs results.
     */
    public AtomicBoolean isDisConnect = new AtomicBoolean(false);

    public DeviceGattCallback(DeviceInfo deviceInfo) {
        this.info = deviceInfo;
    }

    public void didDiscoverCharacteristicsForService(BluetoothGattService service) {
        // Compares the 16-bit part of a 128-bit UUID string. In
        // 0000ffe0-0000-1000-8000-00805f9b34fb, characters 4 to 7 are ffe0.
        if (service.getUuid().toString().substring(4, 8).equals("ffe0")) {
            for (BluetoothGattCharacteristic character : service.getCharacteristics()) {
                if (character.getUuid().toString().substring(4, 8).equals("ffe1")) {
                    boolean success = info.getBluetoothGatt().setCharacteristicNotification(character, true);
                    Log.d(TAG, "registered for updates " + ((success) ? "successfully" : "unsuccessfully"));
                    // The password is hex text, so it is converted to raw bytes before the write.
                    character.setValue(CHexConver.hexStr2Bytes(info.getPassword()));
                    info.getBluetoothGatt().writeCharacteristic(character);
                }
            }
        }
    }

    public void didDiscoverServices() {
        List<BluetoothGattService> advertisedServices = info.getBluetoothGatt().getServices();
        for (BluetoothGattService service : advertisedServices) {
            if (service.getUuid().toString().substring(4, 8).equals("ffe0")) {
                didDiscoverCharacteristicsForService(service);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic) {
        if (isDisConnect.get()) {
            return;
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        if (isDisConnect.get()) {
            return;
        }

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.w(TAG, "onCharacteristicWrite received: " + "success"
                    + " uuid : " + characteristic.getUuid());
        } else {
            Log.w(TAG, "onCharacteristicWrite received: " + "status: " + status
                    + " uuid : " + characteristic.getUuid());
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (isDisConnect.get()) {
            return;
        }
        // A connected state alone does not mark the record connected. That happens in
        // onReadRemoteRssi once the read requested here succeeds.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            try {
                info.getBluetoothGatt().readRemoteRssi();
                info.getBluetoothGatt().discoverServices();
                Log.d("DeviceGattCallback", "onConnectionStateChange STATE_CONNECTED");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            info.stopReadRssi();
            info.removeTimeoutRunable();
            info.removeReconnectRunable();
            info.setStatus(DeviceStatus.DISCONNECTED, false);
            Log.d("DeviceGattCallback", "onConnectionStateChange DISCONNECTED");
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (isDisConnect.get()) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Only the first successful read after connecting changes the status and cancels the
            // timeout and reconnect tasks. Later reads only update rssi.
            if (info.getStatus() != DeviceStatus.CONNECTED) {
                info.removeTimeoutRunable();
                info.removeReconnectRunable();
                info.setStatus(DeviceStatus.CONNECTED, false);
                Log.d("DeviceGattCallback", "onReadRemoteRssi CONNECTED");
            }
            info.setRssi(rssi);
            Log.d("DeviceGattCallback", "onReadRemoteRssi rssi " + rssi);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (isDisConnect.get()) {
            return;
        }
        // A failed discovery is ignored, so no password is written on that connection.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            didDiscoverServices();
            return;
        }
    }

}
