/*
 * Holds application-wide state in one lazily created instance. init(Context) stores the context,
 * sets up constants, external-storage directories, user data and the ViewConfig view table, then
 * registers receivers for screen on/off/unlock and connectivity broadcasts; release() undoes those
 * registrations and clears the fields. Screen broadcasts update the lock flags and, through
 * onActivityStateChanged, post updateAppState onto the UI handler, which flips
 * isRunningForeground. Connectivity broadcasts feed a shared NetworkObservable that notifies this
 * object only when the network type changes. Calls made before init or after release see a null
 * context and mostly do nothing.
 */
package com.albevia.budiu.app.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.albevia.budiu.app.dir.BuDiuDirectoryContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirectoryManager;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.NetworkUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AppContext implements Observer {
	private static final String TAG = AppContext.class.getSimpleName();
	/**
	 * Null until init succeeds and again after release. init uses this null check to reject a
	 * second initialization, and the static helpers below skip their work while it is null.
	 */
	private Context _context = null;
	// 当前活动的Activity
	private Activity mCurActivity = null;
	private DirectoryManager mDirManager = null;
	// 用于判断是否锁屏
	private ScreenStateReceiver mScreenStateReceiver;
	/**
	 * Starts as user present, so isUserPresent() is true before any screen broadcast arrives.
	 * ScreenStateReceiver overwrites it on every broadcast.
	 */
	private int mScreenState = SCREEN_STATE_USER_PRESENT;
	// ACTION_SCREEN_ON 代表：唤醒了设备, 当用户按下电源按钮的时候广播，当屏幕点亮的时候就广播。
	private boolean mIsScreenOn = false;
	// USER_PRESENT 代表：设备已解锁
	private boolean mIsUserPresent = true;
	// 监听网络状态
	private NetworkObserver mNetworkObserver;
	/**
	 * Only updateAppState changes this, through enterForeground and enterBackground. It starts
	 * false, so the first posted foreground notice switches it on.
	 */
	private boolean isRunningForeground = false;
	public static final int SCREEN_STATE_IDLE = -1;
	public static final int SCREEN_STATE_OFF = 0;
	public static final int SCREEN_STATE_ON = 1;
	public static final int SCREEN_STATE_USER_PRESENT = 2;

	private AppContext() {

	}

	/**
	 * The context must be stored first because the receiver registrations below call
	 * registerReceiver on it.
	 */
	private void _init(Context ctx) {
		// 初始化内容
		this._context = ctx;
		Constants.init(ctx);

		// Its boolean result is ignored here, so initialization continues even when external
		// storage is unavailable.
		initFileSystem();// 初始化文件目录

		// 初始化用户配置文件
		AppData.getInstance().init(_context);

		// 各种视图配置的初始化
		UIControler.getInstance().init(_context, ViewConfig.view_configs);

		// 初始化屏幕监听receiver
		registerScreenStateReceiver();

		// 初始化网络监听
		mNetworkObserver = new NetworkObserver();
		IntentFilter mFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		// getInstance() returns this same singleton, so this registers the observer created just
		// above.
		this._context.registerReceiver(getInstance().mNetworkObserver, mFilter);
		NetworkObservable.getInstance().addObserver(this);
	}

	/**
	 * Receivers are unregistered before _context is cleared, because unregisterReceiver needs the
	 * context. If init never ran, both receivers are null, so only the observer removal and the
	 * field clearing happen.
	 */
	private void _release() {
		// 观察者移除
		if (mNetworkObserver != null) {
			this._context.unregisterReceiver(getInstance().mNetworkObserver);
		}
		NetworkObservable.getInstance().deleteObserver(this);
		mNetworkObserver = null;

		// 注销屏幕监听
		unregisterScreenStateReceiver();

		// 资源回收
		mDirManager = null;
		mCurActivity = null;
		_context = null;
	}

	/**
	 * Returns false without creating anything when external storage is not mounted. Otherwise it
	 * builds the directory manager once per init cycle (release clears it) and returns what
	 * createAll reports.
	 */
	private boolean initFileSystem() {
		boolean ret = false;
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			Log.i(TAG, "initFileSystem:" + Environment.getExternalStorageState());
		} else {
			if (mDirManager == null) {
				mDirManager = new DirectoryManager(new BuDiuDirectoryContext(
						"Budiu"));
			}
			ret = mDirManager.createAll();
		}
		return ret;
	}

	/**
	 * 当前看到的是否是本App的activity
	 */
	private boolean isTopActivity() {
		boolean isTop = false;
		if (_context != null) {
			ActivityManager am = (ActivityManager) _context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasksInfo = am
					.getRunningTasks(1);
			// Only the topmost task is requested. It counts as ours when its top activity's
			// package equals this app's package, and even then the result is forced to false while
			// the screen is locked.
			if (tasksInfo.size() > 0) {
				Log.d(TAG, "topActivity:" + tasksInfo.get(0).topActivity);
				if (_context.getPackageName().equals(
						tasksInfo.get(0).topActivity.getPackageName())) {
					isTop = !isScreenLocked();
				}
			}
		}
		return isTop;
	}

	/**
	 * Only two transitions happen. Foreground to background needs the app off the top and a
	 * background notice; background to foreground needs just a foreground notice. Example: after
	 * SCREEN_OFF, isScreenLocked is true, so isTopActivity() is false, and a posted false notice
	 * moves a foreground app to the background.
	 */
	private synchronized void updateAppState(Activity act, boolean inForeground) {
		boolean isTop = isTopActivity();
		Log.d(TAG, "updateAppState, isTop:" + isTop + ", foreground:"
				+ inForeground + (act == null ? "" : act.getClass().getName()));
		if (isRunningForeground && !isTop && !inForeground) {
			enterBackground();
		} else if (!isRunningForeground && inForeground) {
			enterForeground(act);
		}
	}

	private void enterBackground() {
		Log.d(TAG, "enterBackground");
		isRunningForeground = false;
	}

	private void enterForeground(Activity activity) {
		Log.d(TAG, "enterForeground");
		isRunningForeground = true;
	}

	/**
	 * 注册屏幕改变的监听广播
	 */
	private void registerScreenStateReceiver() {
		final IntentFilter mScreenStateFilter = new IntentFilter();
		mScreenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
		mScreenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
		mScreenStateReceiver = new ScreenStateReceiver();
		_context.registerReceiver(mScreenStateReceiver, mScreenStateFilter);
	}

	private void unregisterScreenStateReceiver() {
		if (null != mScreenStateReceiver) {
			_context.unregisterReceiver(mScreenStateReceiver);
			mScreenStateReceiver = null;
		}
	}

	public static AppContext getInstance() {
		return SingletonContainer.instance;
	}

	/**
	 * Holder class: the instance is built when getInstance first touches this class, and the JVM's
	 * class initialization makes that happen exactly once.
	 */
	private static class SingletonContainer {
		private static AppContext instance = new AppContext();
	}

	/**
	 * Returns true only when ctx is non-null and no context is held yet. A second call is
	 * rejected, but a call after release() initializes again.
	 */
	public static boolean init(Context ctx) {
		boolean ret = false;
		if (ctx != null && getInstance()._context == null) {
			getInstance()._init(ctx);
			ret = true;
		}
		return ret;
	}

	public static void release() {
		getInstance()._release();
	}

	public DirectoryManager getDirectoryManager(){
		return  mDirManager;
	}
	public Context getContext() {
		return _context;
	}

	/**
	 * Does nothing when the same activity is passed again. A new activity rebinds DialogUtils to
	 * it, and null releases DialogUtils.
	 */
	public void setCurAct(Activity act) {
		if (mCurActivity == null || mCurActivity != act) {
			mCurActivity = act;

			if (act != null) {
				DialogUtils.getInstance().init(act);
			} else {
				DialogUtils.getInstance().release();
			}

		}
	}

	public Activity getCurAct() {
		return mCurActivity;
	}

	/**
	 * Returns null before init and after release instead of reaching a context; startService below
	 * likewise drops the intent then.
	 */
	public static Object getSystemService(String name) {
		return getInstance()._context == null ? null : getInstance()._context
				.getSystemService(name);
	}

	public static void startService(Intent intent) {
		if (getInstance()._context != null) {
			getInstance()._context.startService(intent);
		}
	}

	/**
	 * 通知状态改变
	 */
	public void onActivityStateChanged(final Activity act,
			final boolean inForeground) {
		onActivityStateChanged(act, inForeground, false);
	}

	// 通知状态改变
	private void onActivityStateChanged(final Activity act,
			final boolean inForeground, final boolean needDelay) {
		// Runs on the UI handler rather than the caller's thread, so updateAppState sees the lock
		// state as it is when the runnable executes. The public overload always passes needDelay
		// false, so the 500 ms delay applies only when needDelay is true.
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				updateAppState(act, inForeground);
				Log.i(TAG,
						"App is running foreground?"
								+ isRunningForeground);
			}
		}, needDelay ? 500 : 0);
	}

	public boolean isScreenLocked() {
		return isScreenLocked;
	}

	/**
	 * Set true on SCREEN_OFF and false on SCREEN_ON or USER_PRESENT, so it reads unlocked as soon
	 * as the screen lights, before the user actually unlocks.
	 */
	private boolean isScreenLocked = false;

	/**
	 * 当前进程名
	 */
	public static String getCurProcessName(Context context) {

		// Matches this process's pid against the running process list and returns null when no
		// entry matches.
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

	/* ---------------------设置监听屏幕的亮灭------------------------ */
	public interface OnScreenStateNotifyListener {
		void onScreenStateNotify(int state);
	}

	private OnScreenStateNotifyListener mOnScreenStateNotifyListener;

	public void setOnScreenStateChangedListener(
			OnScreenStateNotifyListener listener) {
		mOnScreenStateNotifyListener = listener;
	}

	public boolean isUserPresent() {
		return mScreenState == SCREEN_STATE_USER_PRESENT;
	}

	/**
	 * Requires both flags, so SCREEN_ON alone is not enough. After OFF, ON sets mIsScreenOn true,
	 * but mIsUserPresent stays false until USER_PRESENT arrives.
	 */
	public boolean isScreenEnable() {
		return mIsScreenOn && mIsUserPresent;
	}

	/* ---------------------设置监听屏幕的亮灭------------------------ */

	public class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action not matched below leaves state as SCREEN_STATE_OFF and leaves the flags
			// untouched.
			int state = SCREEN_STATE_OFF;
			boolean isTopAppUnLocked = false;
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				state = SCREEN_STATE_OFF;
				isScreenLocked = true;
				mIsScreenOn = false;
				mIsUserPresent = false;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				state = SCREEN_STATE_ON;
				isScreenLocked = false;
				mIsScreenOn = true;
			} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				state = SCREEN_STATE_USER_PRESENT;
				isTopAppUnLocked = true;
				isScreenLocked = false;
				mIsUserPresent = true;
			}
			mScreenState = state;
			// 保证是主进程
			if (_context != null
					&& "com.albevia.budiu".equals(getCurProcessName(context))) {
				// Reached only while initialized and in the process whose name equals the literal
				// above. Only USER_PRESENT produces a true notice; SCREEN_OFF and SCREEN_ON post
				// false, which backgrounds the app only if it is no longer the top activity. The
				// listener is called here, before the posted runnable runs.
				onActivityStateChanged(null, !isScreenLocked
						&& isTopAppUnLocked);
				if (mOnScreenStateNotifyListener != null) {
					mOnScreenStateNotifyListener.onScreenStateNotify(state);
				}
			}
		}
	}

	// 网络的观察者模式
	public static class NetworkObservable extends Observable {
		private static NetworkObservable mInstance;

		private NetworkObservable() {
			super();
		}

		/**
		 * Created lazily under the class lock, so concurrent first calls share one instance.
		 */
		public static synchronized NetworkObservable getInstance() {
			if (mInstance == null) {
				mInstance = new NetworkObservable();
			}
			return mInstance;
		}

		/**
		 * Starts at -1, so the first reported type other than -1 counts as a change and notifies
		 * observers.
		 */
		private int currentNettype = -1;

		/**
		 * Equal values are ignored, so observers hear only real changes. setChanged must come
		 * before notifyObservers, or Observable sends nothing.
		 */
		public void setCurrentNettype(final int nettype) {
			if (currentNettype != nettype) {
				currentNettype = nettype;
				this.setChanged();
				notifyObservers(currentNettype);
			}

		}

		@Override
		protected void setChanged() {
			super.setChanged();
		}

		public int getCurrentNettype() {
			return currentNettype;
		}
	}

	public static class NetworkObserver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast reports a freshly queried type; duplicates are filtered
			// in setCurrentNettype.
			NetworkObservable.getInstance().setCurrentNettype(
					NetworkUtil.getNetworkType(context));
		}

	}

	@Override
	public void update(Observable observable, Object data) {
		if (NetworkObservable.getInstance().getCurrentNettype() != 0) {
		}
	}
}
