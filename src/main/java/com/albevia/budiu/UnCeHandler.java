/*
 * Writes each uncaught exception to the local log, schedules EntryActivity to restart about one
 * second later through AlarmManager, and then calls the application's finishActivity. The class is
 * a holder-class singleton. init must run before any exception arrives, because it captures the
 * previous default handler and the application that the restart path dereferences. A null
 * throwable is passed on to the captured handler when there is one.
 */
package com.albevia.budiu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.albevia.budiu.framework.log.Log;

/**
 * 类功能描述：UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,
 * 记录异常信息并定时重启程序.
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = UnCeHandler.class.getSimpleName();

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private BudiuApplication application;

    private static class SingletonContainer {
        /**
         * Built on the first getInstance call; class initialisation guarantees there is only one
         * instance.
         */
        private static UnCeHandler instance = new UnCeHandler();
    }

    /**
     * 获取UnCeHandler实例
     */
    public static UnCeHandler getInstance() {
        return SingletonContainer.instance;
    }

    private UnCeHandler() {
    }

    /**
     * 初始化
     *
     * @param app
     */
    public void init(BudiuApplication app) {
        // Captures the default handler as it stands at this call; it is only used when the
        // throwable is null.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        application = app;
    }

    /**
     * UncaughtException处理 当UncaughtException发生时会转入该重写的方法来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable. A null throwable with no
        // captured handler still takes the restart path below.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // A 100 ms pause before the exit record is written; an interrupt is only logged
                // and does not stop the restart.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            // 记录程序退出的堆栈信息
            Log.logToLocal(TAG + "程序退出." + android.util.Log.getStackTraceString(ex));
            // 定时重启软件
            Intent intent = new Intent(application.getApplicationContext(),
                    EntryActivity.class);
            // Request code 0; the pending intent opens EntryActivity when the alarm fires.
            PendingIntent restartIntent = PendingIntent.getActivity(
                    application.getApplicationContext(), 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) application
                    .getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm at the wall-clock time plus 1000 ms. It does not wake a sleeping
            // device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    restartIntent);
            application.finishActivity();
        }
    }

    /**
     * 自定义错误处理,记录错误信息.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 记录程序退出的堆栈信息
        Log.logToLocal(TAG + "程序出现异常,即将退出." + android.util.Log.getStackTraceString(ex));
        return true;
    }
}
