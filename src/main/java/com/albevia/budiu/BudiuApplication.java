/*
 * Application entry point that checks which process it is running in. In the auxiliary processes
 * it only logs. In the main process it sets up leak watching, crash handling, heap tuning, push,
 * map, location, the Bluetooth service, skins and the image cache. The Bluetooth service is
 * started and bound in onCreate. The ServiceConnection callback then builds a background
 * HandlerThread and a ClientThreadHandler around the binder. The device methods (addDevice, start,
 * stop, reset, getRssi) post numbered messages to that handler and do nothing until the connection
 * has arrived; quitAll unbinds and broadcasts an exit intent.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.bluetooth.aidl.ClientThreadHandler;
import com.albevia.budiu.framework.bluetooth.aidl.IService;
import com.albevia.budiu.framework.cache.ImageCache;
import com.albevia.budiu.framework.cache.ImageFetcher;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppLocation;
import com.albevia.budiu.framework.map.AppMap;
import com.albevia.budiu.framework.player.AudioPlayer;
import com.albevia.budiu.framework.skin.SkinManager;
import com.albevia.budiu.framework.ui.UIHandler;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.lang.reflect.Method;

/**
 * 应用入口：初始化各模块，并管理与蓝牙服务的绑定和通信
 */
public class BudiuApplication extends FrontiaApplication {

    /**
     * 日志打印使用
     */
    private static final String TAG = BudiuApplication.class.getSimpleName();
    /**
     * APP版本号
     */
    public final static String SC_CUR_VERSION = "2.0.7";
    /**
     * 是否是第一次运行
     */
    private boolean isFirstRun = true;
    /**
     * 用于播放音频的播放器
     */
    private AudioPlayer mPlayer = null;
    public static final String APPNAME = "Bluetooth";


    /**
     * 蓝牙服务
     */
    private IService mpService = null;
    /**
     * 服务是否被绑定
     */
    private boolean isBind = false;
    /**
     * 消息发送线程
     */
    private HandlerThread mHandlerThread = null;
    /**
     * 消息发送Handler
     */
    private ClientThreadHandler mClientThreadHandler = null;

    /**
     * Receives the Bluetooth service binder. Only this callback creates the message thread and its
     * handler, so every device command below depends on it having run at least once.
     */
    private ServiceConnection bluetoothConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            // asInterface turns the raw binder into the AIDL proxy. It yields null only for a null
            // binder, which sends control into the rebind branch below.
            mpService = IService.Stub.asInterface(service);
            mHandlerThread = new HandlerThread("client safe_message send thread");
            mHandlerThread.start();
            // The handler runs on the new thread's looper, so device commands leave the main
            // thread and are processed one at a time in the order they were posted.
            mClientThreadHandler = new ClientThreadHandler(
                    mHandlerThread.getLooper(), mpService);
            // When no usable interface came back while a binding is recorded, the binding is
            // dropped and requested again with the same connection object. isBind is cleared
            // first, so it stays false unless the new bindService call reports success.
            if (mpService == null && isBind) {
                isBind = false;
                try {
                    unbindService(bluetoothConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isBind = bindService(new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService")
                                .setPackage(getPackageName()), bluetoothConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "onServiceDisconnected");
            // Only the interface reference is cleared. The handler thread and
            // mClientThreadHandler, built with the earlier interface, are left as they are, so
            // commands can still be posted to them.
            mpService = null;
        }
    };

    /**
     * 当前系统中是否初始化过相关内容
     */
    public boolean mIsInited = false;

    /**
     * 获取当前记录的rssi信号强度
     */
    public int getCurRssi() {
        return mCurRssi;
    }
    public void setCurRssi(int rssi) {
        mCurRssi = rssi;
    }
    /**
     * Written only through setCurRssi; getRssi below only queues a request and does not touch this
     * field.
     */
    public int mCurRssi;
    /**
     * Matches this process's pid against the running-process list and returns that entry's name,
     * or null when nothing matches; onCreate then falls through to the full main-process setup.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    private RefWatcher refWatcher;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        mIsInited = false;

        // 过滤service执行
        /**
         * 该进程中不包含活动，所以不需要初始化
         */
        String curProc = getCurProcessName(this);
        // Each named auxiliary process gets a log line and nothing else, so the heavy
        // initialisation below runs only in the main process or when the process name could not be
        // found.
        if ("com.albevia.budiu:bdservice_v1".equals(curProc)) {// 该进程仅仅是运行push方法
            Log.e(TAG, "cur process is push service");
        } else if ("com.albevia.budiu:remote".equals(curProc)) {//该进程仅仅是运行定位服务
            Log.e(TAG, "cur process is location service");
        } else if ("com.albevia.budiu:bdservice_bt".equals(curProc)) {//该进程仅仅是运行蓝牙服务
            Log.e(TAG, "cur process is bluetooth service");
        } else {
            //监控内存泄漏
            refWatcher = LeakCanary.install(this);
            //初始化崩溃处理
            UnCeHandler.getInstance().init(this);
            // The crash handler is given the application context before it is registered as the
            // default for uncaught exceptions on all threads.
            Thread.setDefaultUncaughtExceptionHandler(UnCeHandler.getInstance());
            // Adjust the VM heap target utilization and minimum heap size via reflection
            try {
                // Heap tuning goes through reflection on the Dalvik runtime class. If the class or
                // a method is missing, or an invoke fails, the exception is logged and start-up
                // carries on with the remaining modules.
                Class<?> cVMRuntime = Class.forName("dalvik.system.VMRuntime");
                Method get_runtime = cVMRuntime.getMethod("getRuntime");
                Object runtime = get_runtime.invoke(cVMRuntime);
                if (runtime != null) {
                    Method m = cVMRuntime.getMethod("setTargetHeapUtilization",
                                                    new Class[] {float.class});
                    m.invoke(runtime, new Object[] {Float.valueOf(0.75f)});
                    m = cVMRuntime.getMethod("setMinimumHeapSize",
                                             new Class[] {Long.TYPE});
                    // 6 * 1024 * 1024 works out to 6,291,456 bytes, that is 6 MiB.
                    m.invoke(runtime, new Object[] {6 * 1024 * 1024});
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            //初始化UI消息处理
            UIHandler.init();
            /** 打印机器的信息 */
            Log.i(TAG, "MODEL: " + Build.MODEL);
            Log.i(TAG, "BOARD: " + Build.BOARD);
            Log.i(TAG, "BRAND: " + Build.BRAND);
            Log.i(TAG, "DEVICE: " + Build.DEVICE);
            Log.i(TAG, "PRODUCT: " +Build.PRODUCT);
            Log.i(TAG, "DISPLAY: " + Build.DISPLAY);
            Log.i(TAG, "HOST: " + Build.HOST);
            Log.i(TAG, "ID: " + Build.ID);
            Log.i(TAG, "USER: " + Build.USER);
            //初始化百度推送
            FrontiaApplication.initFrontiaApplication(this);
            //初始化地图
            AppMap.init(this);
            //初始化定位
            AppLocation.getInstance().init(getApplicationContext());
            // Location updates start right after init and are stopped again only in onTerminate.
            AppLocation.getInstance().startLocation();
            //开启蓝牙服务
            initModule();
            //初始化皮肤和缓存
            initSkin();
        }
    }
    /**
     * Skins are initialised before the image fetcher, and skin index 0 is loaded and made current
     * only after the fetcher has its cache and fade-in setting.
     */
    private void initSkin() {
        SkinManager.init(this);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
                "/sdcard/cache_test");
        cacheParams.setMemCacheSizePercent(.25f);

        ImageFetcher.getInstance().init(this);
        ImageFetcher.getInstance().addImageCache(cacheParams);
        ImageFetcher.getInstance().setImageFadeIn(false);
        SkinManager.getInstance().loadSkin(0);
        SkinManager.getInstance().setCurSkin(0);
    }

    /**
     * 初始化App应用的上下文配置
     */
    public synchronized void initApp() {
        Log.i(TAG, "initApp : " + mIsInited);
        if (!mIsInited) {
            AppContext.init(getApplicationContext());
            mIsInited = true;
        }
    }
    /**
     * 判断当前App系统是否已经初始化
     */
    public synchronized boolean isInited() {
        return mIsInited;
    }

    /**
     * 开启蓝牙服务
     */
    private void initModule() {
        // The service is both started and bound, so it can keep running after quitAll releases the
        // binding. isBind records whether the bind request was accepted.
        startService(new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService").setPackage(getPackageName()));
        isBind = bindService(new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService")
                                     .setPackage(getPackageName()), bluetoothConnection,
                             Context.BIND_AUTO_CREATE);
    }


    /**
     * 绑定蓝牙service
     */
    public void bindService() {
        Log.d(TAG, "bindService");
        Log.d(TAG, "hashCode:" + bluetoothConnection.hashCode() + "");
        Log.d(TAG, "hashCode:" + bluetoothConnection.toString());
        // Unlike initModule, this bind result is not stored in isBind, so relaseService still
        // decides from whatever flag an earlier bind left.
        bindService(new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService").setPackage(getPackageName()),
                bluetoothConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解除绑定蓝牙service
     */
    private void relaseService() {
        Log.i(TAG, "relaseService");
        // An unbind is attempted only when a bind was recorded, and any exception it throws is
        // printed and swallowed. isBind itself is not cleared here.
        if (isBind) {
            try {
                Log.i(TAG, "hashCode:" + bluetoothConnection.hashCode() + "");
                Log.i(TAG, "hashCode:" + bluetoothConnection.toString());
                unbindService(bluetoothConnection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The interface is cleared whether or not the unbind ran, while the handler thread is left
        // running.
        mpService = null;
    }

    /**
     * 退出App应用
     */
    public void quitAll() {
        Log.e(TAG, "quitAll");
        relaseService();
        // The exit action is broadcast after the unbind, for any receiver registered for that
        // action string.
        Intent intent = new Intent("com.albevia.budiu.framework.bluetooth.intent.EXIT");
        sendBroadcast(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory");
    }

    @Override
    public void onTerminate() {
        Log.e(TAG, "onTerminate");
        // Releases the app context and stops location before the superclass handles termination.
        AppContext.release();
        AppLocation.getInstance().stopLocation();
        super.onTerminate();
    }

    /**
     * 在子线程中触发垃圾回收
     */
    public void gc() {
        // System.gc is only a request, and running it on a throwaway thread keeps the caller from
        // waiting on it.
        new Thread() {
            @Override
            public void run() {
                System.gc();
            }
        }.start();
    }

    /******************************************************************************
     * 功能：		添加设备
     * 参数：
     * @param address 设备的蓝牙MAC地址
     * @param password 设备的密码

     *******************************************************************************/
    public void addDevice(String address, String password) {
        // Each of these command methods silently drops the call while the service connection has
        // not yet produced the handler. The what codes 1000 to 1004 pick the operation in
        // ClientThreadHandler, and arguments travel in the message Bundle under the keys shown.
        if (mClientThreadHandler != null) {
            Message msg = mClientThreadHandler.obtainMessage();
            msg.what = 1000;
            Bundle data = new Bundle();
            data.putString("address", address);
            data.putString("password", password);
            msg.setData(data);
            mClientThreadHandler.sendMessage(msg);
        }
    }

    /******************************************************************************
     * 功能：		扫描并连接设备

     *******************************************************************************/
    public void start() {
        if (mClientThreadHandler != null) {
            mClientThreadHandler
                    .sendEmptyMessage(1001);
        }
    }
    /******************************************************************************
     * 功能：		停止连接设备

     *******************************************************************************/
    public void stop() {
        if (mClientThreadHandler != null) {
            mClientThreadHandler.sendEmptyMessage(1002);
        }
    }
    /******************************************************************************
     * 功能：		停止连接设备，重启BLE，清空连接的设备列表

     *******************************************************************************/
    public void reset() {
        if (mClientThreadHandler != null) {
            mClientThreadHandler
                    .sendEmptyMessage(1003);
        }
    }
    /******************************************************************************
     * 功能：		获取设备信号强度
     * 参数：
     * @param address 设备的蓝牙MAC地址

     *******************************************************************************/
    public void getRssi(String address) {
        if (mClientThreadHandler != null) {
            Message msg = mClientThreadHandler.obtainMessage();
            msg.what = 1004;
            Bundle data = new Bundle();
            data.putString("address", address);
            msg.setData(data);
            mClientThreadHandler.sendMessage(msg);
        }
    }

    /**
     * 使用音频播放器播放音频文件
     */
    public void playMp3(String file_path) {
        // Any previous player is stopped and released first, so at most one player is held. A null
        // or empty path just stops playback.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (!TextUtils.isEmpty(file_path)) {
            mPlayer = new AudioPlayer();
            mPlayer.play(file_path);
        }
    }

    /**
     * 判断它是否是第一次运行，并把标志置为已运行
     */
    public boolean isFirstRun(){
        // Reads the flag and immediately stores false, so only the first call against the USER
        // preferences returns true; commit writes synchronously before returning.
        SharedPreferences settings = getSharedPreferences("USER", 0);
        isFirstRun=settings.getBoolean("first_run", true);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("first_run", false);
        editor.commit();
        return isFirstRun;
    }

    /**
     * 拿到用户退出的状态
     */
    public boolean isLogoutState() {
        boolean ret = false;
        SharedPreferences settings = getSharedPreferences("USER", 0);
        // Defaults to true when the key was never written, so a fresh install counts as logged
        // out.
        ret = settings.getBoolean("is_logout", true);
        return ret;
    }

    /**
     * 设置用户退出的标志
     */
    public void setLogoutState(boolean param) {
        SharedPreferences settings = getSharedPreferences("USER", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_logout", param);
        editor.commit();
    }

    /**
     * 结束应用程序
     */
    public void finishActivity() {
        // Finishes the Activity that AppContext tracks as current, if any, and then kills this
        // process either way.
        Activity act = AppContext.getInstance().getCurAct();
        if (act != null) {
            act.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** 获取内存泄漏监视器 */
    public static RefWatcher getRefWatcher(Context context) {
        // Casts the application context, so any Context from this app works. refWatcher stays null
        // in the auxiliary processes, where LeakCanary is never installed.
        BudiuApplication application = (BudiuApplication) context.getApplicationContext();
        return application.refWatcher;
    }
}
