/*
 * Runs its own looper thread that scans for nearby BLE devices, picks the strongest one named with
 * the BUDIU prefix, and gives its address to the first disconnected DeviceInfo from DevicesManager
 * so that record connects. Work is driven by integer codes posted to one handler on this thread. A
 * scan posts code 5 three seconds after it starts, and sightings arrive as code 4. Code 5 then
 * chooses a device, code 2 connects it, and code 3 either starts another scan or stops. quit()
 * marks the thread as quitting, and the next message handled tears down scanning and the manager.
 */
package com.albevia.budiu.framework.bluetooth.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.albevia.budiu.framework.log.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectHandlerThread extends HandlerThread {
    private static final String THREAD_NAME = "bluetooth_connect_handlerthread";
    private static final String TAG = ConnectHandlerThread.class
            .getSimpleName();
    // A device seen during scanning
    public class DeviceName {
        String name;
        String address;
        int rssi;
    }

    /**
     * Queue of DeviceName entries for the current scan window, with at most one entry per address.
     * startScanDevice and code 5 clear it, and code 4 adds to it.
     */
    private Queue deviceList = new ConcurrentLinkedQueue();
    AtomicBoolean isScan = new AtomicBoolean(false);
    BluetoothAdapter mBluetoothAdapter;
    /**
     * The device record chosen for the pending connection. connectPairDevice sets it, and most
     * codes reset it to null so that a stale choice is not reused.
     */
    private DeviceInfo mCurrentConnectDeviceinfo;
    private DevicesManager mDevicesManager = null;

    /**
     * Forwards each scan result to the owning thread. Once quit() has set the quitting flag,
     * quit() here drops that reference, and any later results are ignored.
     */
    class MyScanCallback implements BluetoothAdapter.LeScanCallback {

        public ConnectHandlerThread mThread;

        public MyScanCallback(ConnectHandlerThread thread) {
            this.mThread = thread;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (mThread != null) {
                mThread.onLeScan(device, rssi, scanRecord);
            }
        }

        public void quit() {
            if (mThread != null && mThread.isQuit()) {
                mThread = null;
            }
        }

    }

    MyScanCallback scanCallback = new MyScanCallback(this);

    /**
     * Runs on this thread's looper. The first message handled after quitting runs clean() and
     * drops the thread reference, so clean() runs once and every later message is ignored.
     */
    class MyHandler extends Handler {

        private ConnectHandlerThread mThread;

        MyHandler(Looper looper, ConnectHandlerThread mThread) {
            super(looper);
            this.mThread = mThread;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mThread != null) {
                if (mThread.isQuit()) {
                    clean();
                    mThread = null;
                } else {
                    ConnectHandlerThread.this.handleMessage(msg);
                }
            }
        }
    }

    private HandlerThread mHandlerThread = this;
    private MyHandler mHandler = null;
    private AtomicBoolean mIsQuit = new AtomicBoolean(false);

    /**
     * Starts its own looper during construction. getLooper waits until that looper exists, so the
     * handler is ready when the constructor returns. The adapter and the manager must be non-null,
     * because the handlers call them without checks.
     */
    public ConnectHandlerThread(Context context, DevicesManager mgr) {
        super(THREAD_NAME);
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper(), this);
        mBluetoothAdapter = BluetoothServiceHelper.getBluetoothAdapter();
        mDevicesManager = mgr;
    }

    /**
     * Runs on the handler thread during teardown. It detaches the scan callback, stops any scan,
     * removes every device through the manager and then drops the manager reference.
     */
    private void clean() {
        scanCallback.quit();
        mBluetoothAdapter.stopLeScan(scanCallback);
        mDevicesManager.removeAllDevices(true);
        mDevicesManager = null;
    }

    private String getAddress(Message msg) {
        return msg.obj instanceof String ? (String) msg.obj : null;
    }

    /**
     * Takes the first disconnected record, saves its old address as the temp address and points it
     * at the scanned address. It then stops scanning and posts code 2. The break means the loop
     * body runs at most once. If the list is empty, whether code 2 is posted depends only on
     * whether a candidate was already set.
     */
    private void connectPairDevice(String address) {
        if (!TextUtils.isEmpty(address)) {
            // This local list shadows the scan queue field of the same name.
            List<DeviceInfo> deviceList = mDevicesManager.getDisconnectedDeviceList();
            for (int j = 0; j < deviceList.size(); j++) {
                deviceList.get(j).setTempAddress(deviceList.get(j).getAddress());
                deviceList.get(j).setAddress(address);
                mCurrentConnectDeviceinfo = deviceList.get(j);
                stopScanDevice();
                break;
            }
            if (mCurrentConnectDeviceinfo != null) {
                ObtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * Handles every code on the handler thread. If the adapter is off, it calls
     * removeAllDevices(false) and drops the message whatever its code, including scan results and
     * connect requests.
     */
    private void handleMessage(Message msg) {
        int mMsgID = msg.what;
        String bl_info = "";
        DeviceName dev_name = null;
        String address = "";
        // Only a String payload counts as an address and only a DeviceName payload as a sighting.
        // A null payload leaves address empty and dev_name null.
        if (msg.obj instanceof String) {
            address = getAddress(msg);
        } else if (msg.obj instanceof DeviceName) {
            dev_name = (DeviceName) msg.obj;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mDevicesManager.removeAllDevices(false);
            return;
        }
        switch (mMsgID) {
            case 1: {
                Log.d(TAG, "MSG_START_SCAN");
                mCurrentConnectDeviceinfo = null;
                startScanDevice();
                break;
            }
            case 5: {
                Log.d(TAG, "MSG_STOP_SCAN");
                stopScanDevice();

                // Only a sighting stronger than -60 can win, and ties keep the earlier one.
                // Example: sightings at -70, -55 and -50 make -50 the nearest. If every sighting
                // is -60 or weaker, nothing is chosen and the candidate is cleared.
                int rssi = -60;
                String nearest_device_address = "";
                for (Iterator iterator = deviceList.iterator(); iterator.hasNext(); ) {

                    DeviceName device = (DeviceName) iterator.next();
                    if (device.rssi > rssi) {
                        rssi = device.rssi;
                        nearest_device_address = device.address;
                    }
                    bl_info += device.name + ":" + device.rssi + "\n";
                }
                if (!TextUtils.isEmpty(nearest_device_address)) {
                    Log.d(TAG, "MSG_STOP_SCAN nearest_device_address : " + nearest_device_address);
                    connectPairDevice(nearest_device_address);
                } else {
                    mCurrentConnectDeviceinfo = null;
                }
                // Cleared after the choice so the next scan window starts empty, even when
                // connectPairDevice found no record.
                deviceList.clear();
                break;
            }
            case 2: {
                Log.d(TAG, "MSG_CONNECT_NEXT");
                // Resolves the stored address into a BluetoothDevice and asks the record to
                // connect. With no candidate, this code does nothing.
                if (mCurrentConnectDeviceinfo != null) {
                    BluetoothDevice device = mBluetoothAdapter
                            .getRemoteDevice(mCurrentConnectDeviceinfo
                                    .getAddress());
                    mCurrentConnectDeviceinfo.setDevice(device);
                    mCurrentConnectDeviceinfo.connect();
                }
                break;
            }
            case 3: {
                Log.d(TAG, "MSG_CONNECT_SUCCESS");
                // A rescan is triggered only when the reported address matches the candidate's
                // device and disconnected records still remain. A mismatch just clears the
                // candidate.
                if (!TextUtils.isEmpty(address)) {
                    if (mCurrentConnectDeviceinfo != null && address.equals(mCurrentConnectDeviceinfo.getDevice().getAddress())) {
                        mCurrentConnectDeviceinfo = null;
                        if (mDevicesManager.getDisconnectedDeviceList().size() > 0) {
                            ObtainMessage(1).sendToTarget();
                        } else {
                            Log.d(TAG, "MSG_CONNECT_SUCCESS STOP");
                        }
                    } else {
                        mCurrentConnectDeviceinfo = null;
                    }
                }
                break;
            }
            case 4: {
                // A device found by the scan; keep BUDIU devices with their strongest rssi
                if (dev_name != null && !TextUtils.isEmpty(dev_name.name)) {
                    // The prefix check is case-sensitive, and a sighting with a null or empty name
                    // never reaches it.
                    if (dev_name.name.startsWith("BUDIU")) {
                        boolean isRepeat = false;
                        for (Iterator iterator = deviceList.iterator(); iterator.hasNext(); ) {
                            DeviceName device = (DeviceName) iterator.next();
                            if (dev_name.address.equals(device.address)) {
                                if (dev_name.rssi > device.rssi) {
                                    device.rssi = dev_name.rssi;
                                }
                                isRepeat = true;
                            }
                        }
                        if (!isRepeat) {
                            deviceList.add(dev_name);
                        }
                    }
                }
                break;
            }
            case 6: {
                Log.d(TAG, "MSG_REMOVE_DEVICE");
                mCurrentConnectDeviceinfo = null;
                mDevicesManager.removeDevice(address, false);
                break;
            }
            // Same as code 6 except that it passes true to removeDevice. Code 0 below passes
            // false, like code 6.
            case 7: {
                Log.d(TAG, "MSG_REMOVE_DEVICE");
                mCurrentConnectDeviceinfo = null;
                mDevicesManager.removeDevice(address, true);
                break;
            }
            case 8: {
                Log.d(TAG, "MSG_REMOVE_ALL_DEVICES");
                mCurrentConnectDeviceinfo = null;
                mDevicesManager.removeAllDevices(true);
                break;
            }
            case 9: {
                Log.d(TAG, "MSG_CONNECTED_INVAILED_DEVICE");
                mCurrentConnectDeviceinfo = null;
                mDevicesManager.removeInvailedDevice(address);
                break;
            }
            case 0: {
                Log.d(TAG, "MSG_CONNECT_DISCONNED_DEVICE");
                mCurrentConnectDeviceinfo = null;
                mDevicesManager.removeDevice(address, false);
                break;
            }
            // Resets the retry counts, then starts a scan only if the adapter does not report
            // discovery in progress.
            case 10: {
                Log.d(TAG, "MSG_RESET_TETRY_TIME");
                mCurrentConnectDeviceinfo = null;
                mDevicesManager.resetTryTimes();
                if (!mBluetoothAdapter.isDiscovering()) {
                    ObtainMessage(1).sendToTarget();
                }
                break;
            }
        }
    }

    /**
     * Called on the scan callback's thread, not the handler thread. It only packages the sighting
     * and posts code 4, so filtering and list updates happen in handleMessage.
     */
    private void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.d(TAG, "onLeScan device == " + device.getName() + " address === " + device.getAddress());
        DeviceName dev_name = new DeviceName();
        dev_name.name = device.getName();
        dev_name.address = device.getAddress();
        dev_name.rssi = rssi;
        if (scanRecord != null) {
            StringBuffer strBuff = new StringBuffer();
            for (int j = 0; j < scanRecord.length; j++) {

                // Each byte is masked to 0..255 and written as two lowercase hex digits. For
                // example, 0x0A becomes 0a and 0xFF becomes ff.
                if ((Integer.toHexString(scanRecord[j] & 0xFF).length()) == 1) {
                    strBuff.append("0").append(Integer.toHexString(scanRecord[j] & 0xFF));
                } else {
                    strBuff.append(Integer.toHexString(scanRecord[j] & 0xFF));
                }
            }
            Log.d(TAG, "scanRecord ----> " + strBuff);
        } else {
            Log.d(TAG, "scanRecord ----> null");
        }
        ObtainMessage(4, dev_name).sendToTarget();
    }

    /**
     * Each ObtainMessage variant takes a message from the handler's pool and sets the code and an
     * optional payload. The caller must send it, usually with sendToTarget.
     */
    public Message ObtainMessage(int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        return msg;
    }

    public Message ObtainMessage(int what, String address) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = address;
        return msg;
    }

    public Message ObtainMessage(int what, DeviceName device) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = device;
        return msg;
    }

    /**
     * Code -1 matches no case. It wakes the handler after quit() so that MyHandler runs clean().
     */
    public Message ObtainQuitMessage() {
        Message msg = mHandler.obtainMessage();
        msg.what = -1;
        return msg;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean isQuit() {
        return mIsQuit.get();
    }

    /**
     * The order matters. The flag is set first because scanCallback.quit() only detaches once
     * isQuit() is true. The -1 message is queued before quitSafely, so it is still delivered.
     */
    @Override
    public boolean quit() {
        mIsQuit.set(true);
        scanCallback.quit();
        ObtainQuitMessage().sendToTarget();
        return super.quitSafely();
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * Stops any earlier scan and clears old sightings before starting a new one, then schedules
     * code 5 to close this window after 3000 ms.
     */
    public void startScanDevice() {
        isScan.set(true);
        mBluetoothAdapter.stopLeScan(scanCallback);
        deviceList.clear();
        Log.d(TAG, "startScanDevice");
        mBluetoothAdapter.startLeScan(scanCallback);
        Message message = ObtainMessage(5);
        mHandler.sendMessageDelayed(message, 3000);
    }

    /**
     * Also removes any queued code 5, so a stop made here does not trigger another nearest-device
     * selection.
     */
    public void stopScanDevice() {
        mBluetoothAdapter.stopLeScan(scanCallback);
        mHandler.removeMessages(5);
    }
}
