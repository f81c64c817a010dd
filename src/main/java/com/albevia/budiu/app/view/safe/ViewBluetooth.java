/*
 * Shows the safety screen that connects the phone to the baby's Bluetooth tag. It reports
 * connection state and elapsed connected time, and draws the baby icon closer to or farther from
 * the phone image as the signal weakens. open() sets the target address and password. A click on
 * the start button starts a connect attempt with an 8-second timeout. Broadcast receivers then
 * react to the connected, disconnected and failed results. On connection, one timer polls RSSI
 * into mCurRssi, and another updates the clock and calls invalidate() so dispatchDraw repositions
 * the icon. On disconnection, a third timer repeats vibration and sound. When the stored
 * experience MAC matches the current baby, no radio is used and a timer plays out a simulated
 * walk-away.
 */
package com.albevia.budiu.app.view.safe;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.bluetooth.bluetooth.BluetoothServiceHelper;
import com.albevia.budiu.framework.bluetooth.utils.ImageUtils;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.player.AudioPlayer;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ViewBluetooth extends LVCBase implements View.OnClickListener, CallBackClickHandler {

	public static final String TAG = ViewBluetooth.class.getSimpleName();

	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Its label doubles as the open/close action, switched between open, opening and close as the
	 * state changes.
	 */
	private Button mBtnBTCtrl; // 蓝牙连接控制按钮
	private TextView mBTStateTextView; // 蓝牙连接状态
	private TextView mOpenTimeTextView; // 蓝牙连接持续时间
	private RelativeLayout mBottomLayout;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by open(); it is passed to the application together with mBTAddress on every connect
	 * attempt.
	 */
	private String mBTPassword;
	private String mBTAddress;
	/**
	 * Latest signal strength as a negative value, written by the RSSI poller or the simulation and
	 * read in dispatchDraw; 0 places the icon at the phone.
	 */
	private int mCurRssi;
	private int babyicon_l, babyicon_t, babyicon_r, babyicon_b;
	/**
	 * Vertical distance from the scan top image to the phone image, the full range the icon
	 * travels; computed in initBabyPosition.
	 */
	private int area_h;

	private UpdateTimeTask updateTimeTask;
	/**
	 * True from connectSuccess until the user disconnects or a connect failure arrives;
	 * dispatchDraw paints the icon only while it is set.
	 */
	private boolean mIsOpen = false;
	/**
	 * When true, connecting is simulated by startSimulate instead of using Bluetooth.
	 */
	private boolean isTestMac;
	/**
	 * True while a real connect attempt is pending, so a second click on the button cancels it
	 * instead of starting another.
	 */
	private boolean mIsScan = false;

	private Timer mSimulateTimer;
	private int mSimulateCount;
	
	private Timer updateTimer;
	private Vibrator mVibrator;
	private AudioPlayer mPlayer;
	private View fl_blueth;
	private ImageView areatop,scanarea,bluetooth_off,phone,babyicon;
	
	private AlarmTimerTask alarmTimerTask;
	private Timer alarmTimer;
	private ReadRSSITimerTask readRssiTask;
	private Timer readRssiTimer;

	private String mTestMac;
	private long mOpenTime;

	public ViewBluetooth(Context context) {
		super(context);
		setOrientation(VERTICAL);
		
		mTestMac = AppData.getInstance().getString("experience_baby_mac", "");
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mPlayer = new AudioPlayer();
		
		setBackgroundColor(Color.parseColor("#ffffffff"));
		// Consuming every touch keeps touches from reaching whatever lies beneath this full-screen
		// view.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return true;
			}
		});
		
		// 蓝牙初始化
		mBluetoothAdapter = BluetoothServiceHelper.getBluetoothAdapter();
		IntentFilter adtFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Reacting to adapter state changes also resumes connecting after the user grants the
		// enable request sent with code 1002.
		context.registerReceiver(mBluetoothAdapterStateReceiver, adtFilter); // 注册监听事件，这样可以第一时间监听到蓝牙状态
		
		IntentFilter bltFilter = new IntentFilter();
		bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECTED");
		bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_DISCONNECTED");
		bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_INVAILED_DEVICE");
		bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_AUTO_DISCONNECTED");
		bltFilter.addAction("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_FAILED");
		// These custom GATT actions are the only way this view learns the outcome of the
		// application's connect attempt.
		context.registerReceiver(mBluetoothStateReceiver, bltFilter);
	}
	
	/**
	 * 蓝牙状态变化监控
	 */
	private BroadcastReceiver mBluetoothAdapterStateReceiver = new BroadcastReceiver() {// 蓝牙状态改变广播接收
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!BluetoothServiceHelper.isSupportBLE(context))
				return;
			
			// TURNING_ON is accepted as well as ON, so the connect attempt begins as soon as the
			// adapter starts powering up.
			if (mBluetoothAdapter != null && (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
				startConnectDevice();
			}
		}
	};
	/**
	 * 蓝牙连接状态变化监听
	 */
	private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!BluetoothServiceHelper.isSupportBLE(context))
				return;

			if (intent == null)
				return;
			
			Log.i(TAG, "BluetoothPage >>> action == " + intent.getAction());

			String address = intent.getStringExtra("com.albevia.budiu.framework.bluetooth.EXTRA_DEVICE_ADDRESS");
			// Broadcasts without a device address are dropped before any action is checked;
			// actions with no branch below are only logged.
			if (TextUtils.isEmpty(address))
				return;

			// 连接成功
			if ("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECTED".equals(intent.getAction())) {
				connectSuccess();
			}

			// 断开连接
			else if ("com.albevia.budiu.framework.bluetooth.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
				outofFence();
				
			}

			// 连接失败
			else if ("com.albevia.budiu.framework.bluetooth.ACTION_GATT_CONNECT_FAILED".equals(intent.getAction())) {
				mBtnBTCtrl.setText(R.string.btn_open);
				mBTStateTextView.setText(getResources().getString(R.string.buletooth_status_off));
				
				Request rqt = new Request();
				rqt.putExtra("view_action_type", 5);
				rqt.putExtra("view_action_result", 1);
				// Result 1 tells the safe view the link is off; this file also sends 0 for
				// connected and 2 for connecting.
				updateView(R.id.view_safe, rqt);
				
				mIsOpen = false;
				babyicon.setVisibility(View.INVISIBLE);
				
				stopMonitoringRssiValue();
				Toast.makeText(AppContext.getInstance().getCurAct(), R.string.open_fail, Toast.LENGTH_LONG).show();
				
			}
		}
	};
	
	private void connectSuccess() {
		// Cancelling here stops the 8-second timeout from firing stopScan after a successful
		// connection.
		if (mConnectTimeoutTimer != null) {
			mConnectTimeoutTimer.cancel();
		}
		mBtnBTCtrl.setText("关  闭");
		mBTStateTextView.setText(getResources().getString(R.string.buletooth_status_on));
		
		Request rqt = new Request();
		rqt.putExtra("view_action_type", 5);
		rqt.putExtra("view_action_result", 0);
		updateView(R.id.view_safe, rqt);
		
		mIsOpen = true;
		mIsScan = false;
		
		// In test mode mCurRssi comes from the simulation, so no RSSI polling is started; the scan
		// animation is never started in that mode either.
		if (!isTestMac) {
			startMonitoringRssiValue();		
			stopScanAnima();
		}
		
		startUpdate();
	}
	
	/**
	 * Runs on a real disconnect or when the simulated RSSI passes -120. It hides the icon, starts
	 * the repeating alarm and stops the elapsed-time clock.
	 */
	private void outofFence() {
		babyicon.setVisibility(View.INVISIBLE);
		mBTStateTextView.setText(getResources().getString(R.string.buletooth_status_close_connect));
		Toast.makeText(AppContext.getInstance().getCurAct(), R.string.baby_distence_up, Toast.LENGTH_LONG).show();
		
		startAlarm();
		stopUpdate();
	}
	
	
	private void startMonitoringRssiValue() {
		// A new timer is created only when none is running, so repeated connect events do not
		// stack pollers; the stop call clears any half-reset pair first.
		if (readRssiTimer == null || readRssiTask == null) {
			stopMonitoringRssiValue();
			readRssiTimer = new Timer();
			readRssiTask = new ReadRSSITimerTask();
			// First read after 1 s, then every 2 s.
			readRssiTimer.schedule(readRssiTask, 1000, 2000);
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
	
	private void startAlarm() {
		// Same guard as the RSSI poller, so an alarm already sounding is not duplicated by another
		// disconnect.
		if (alarmTimer == null || alarmTimerTask == null) {
			stopAlarm();
			alarmTimer = new Timer();
			alarmTimerTask = new AlarmTimerTask();
			alarmTimer.schedule(alarmTimerTask, 1000, 2000);
		}
	}

	private void stopAlarm() {
		if (alarmTimer != null) {
			alarmTimer.cancel();
			alarmTimer = null;
		}
		if (alarmTimerTask != null) {
			alarmTimerTask.cancel();
			alarmTimerTask = null;
		}
	}
	
	class AlarmTimerTask extends TimerTask {

		@Override
		public void run() {
			// The settings are read on every tick, so turning voice or vibration off in settings
			// silences the next repeat.
			boolean isVoice = AppData.getInstance().getBoolean("is_voice", true);
			boolean isVibration = AppData.getInstance().getBoolean("is_vibration", true);
			if (isVibration && mVibrator != null) {
				mVibrator.vibrate(500);
			}
			if (isVoice && mPlayer != null) {
				// The player is stopped and released before each play, so each tick restarts the
				// sound from the start instead of overlapping.
				mPlayer.stop();
				mPlayer.release();
				mPlayer.play(AppContext.getInstance().getDirectoryManager().getDirPath(DirType.APP_BASE) + "alarm.mp3");
			}
		}
	};
	
	private void startUpdate() {
		if (updateTimer == null || updateTimeTask == null) {
			stopUpdate();
			
			// The start time is taken only when a new timer is created, so a second connectSuccess
			// does not reset the displayed duration.
			mOpenTime = System.currentTimeMillis();
			updateTimer = new Timer();
			updateTimeTask = new UpdateTimeTask();
			updateTimer.schedule(updateTimeTask, 1000, 500);
		}
	}
	
	private void stopUpdate() {
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
		if (updateTimeTask != null) {
			updateTimeTask.cancel();
			updateTimeTask = null;
		}
		// Zeroing the start time makes any tick already posted to the UI thread skip its update.
		mOpenTime = 0;
	}

	/**
	 * Looks up child views by id; it must run before onCome, changeSkin or any click, because
	 * those dereference these fields.
	 */
	public void init() {
		super.init();
		mBottomLayout = (RelativeLayout) findViewById(R.id.bluetooth_info);
		babyicon = (ImageView)findViewById(R.id.baby_icon);
		phone = (ImageView) findViewById(R.id.phone_image);
		areatop = (ImageView) findViewById(R.id.scan_top);
		
		fl_blueth = findViewById(R.id.fl_blueth);
		scanarea = (ImageView) findViewById(R.id.scan_area);
		scanarea.setVisibility(View.INVISIBLE);
		
		mBtnBTCtrl = (Button) findViewById(R.id.start_bt);
		mBtnBTCtrl.setOnClickListener(this);
		bluetooth_off = (ImageView) findViewById(R.id.bluetooth_off);
		bluetooth_off.setOnClickListener(this);
		
		mBTStateTextView = (TextView) findViewById(R.id.buletooth_status_text);
		babyicon.setVisibility(View.INVISIBLE);
		mOpenTimeTextView = (TextView) findViewById(R.id.buletooth_time_text);
	}
	
	public void onCome() {
		changeSkin();
		open();
	}
	
	public void onLeave() {
		delSkin();
	}

	public void viewHandle(Request data) {
		if (data == null)
			return;

		// Only action type 2 is handled; its bundle carries a nested action code, 106 to connect
		// and 105 to stop scanning.
		switch (data.getIntExtra("view_action_type", -1)) {

		case 2: {
			Log.i(TAG, "viewHandle VIEW_ACTION_MSG_DATA");
			Bundle mac_data = data.getBundleExtra("view_action_result");
			if (mac_data != null) {
				int action_type = mac_data.getInt("view_action_type", -1);
				// Posted to the UI handler because both branches touch views.
				UIHandler.getInstance().post(new Runnable() {

					@Override
					public void run() {
						if (action_type == 106) {
							startConnectDevice();
						} else if (action_type == 105) {
							stopScan();
						}
					}
				});
			}
			break;
		}

		default:
			break;
		}
	}

	public void netHandle(Request data) {
	}
	
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin(){
		SkinTools.getSkinDrawable(bluetooth_off, "common_top_leftwhite", 1, true);
		SkinTools.getSkinDrawable(areatop, "bluetooth_scan_top", 1, true);
		SkinTools.getSkinDrawable(phone, "bluetooth_phone", 1, true);
		SkinTools.getSkinDrawable(scanarea, "bluetooth_scan_area", 1, true);
		SkinTools.getSkinDrawable(babyicon, "common_linshi", 1, true);
		SkinTools.getSkinDrawable(fl_blueth, "bluetooth_scan_bg", 0, true);
	}
	
	private void delSkin(){
		SkinTools.getSkinDrawable(bluetooth_off, "common_top_leftwhite", 1, false);
		SkinTools.getSkinDrawable(areatop, "bluetooth_scan_top", 1, false);
		SkinTools.getSkinDrawable(phone, "bluetooth_phone", 1, false);
		SkinTools.getSkinDrawable(scanarea, "bluetooth_scan_area", 1, false);
		SkinTools.getSkinDrawable(babyicon, "common_linshi", 1, false);
		SkinTools.getSkinDrawable(fl_blueth, "bluetooth_scan_bg", 0, false);
	}

	/**
	 * 点击事件
	 */
	public void onClick(View view) {
		// The click logic itself lives in onClickMonkey, which this class implements as the
		// CallBackClickHandler passed here.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,this);
	}
	
	@Override
	public void onClickMonkey(int m, String e1,
			String e2, AdapterView<?> adapterView, View v, int p) {
		if (v == null)
			return;
		
		if (v.getId() == R.id.bluetooth_off) {
			Request rqt2 = new Request();
			rqt2.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt2);
			
		}else if (v.getId() == R.id.start_bt) {
			// The click branches, in order: disconnect when connected; connect at once in test
			// mode; cancel a pending attempt; otherwise start a new attempt.
			if (mIsOpen) {
				// 断开连接
				((BudiuApplication) getContext()).stop();
				if(AppContext.getInstance().getCurAct()!=null){
					MobclickAgent.onEvent(AppContext.getInstance().getCurAct(), "disconnectbluetooth");
				}
				mIsOpen = false;
				mIsScan = false;
				// Only test mode owns a simulation timer, and it must stop or it would keep moving
				// the icon and later raise the alarm.
				if (isTestMac) {
					if (mSimulateTimer != null) {
						mSimulateTimer.cancel();
					}
				}
				invalidate();
				stopMonitoringRssiValue();
				stopAlarm();
				stopUpdate();
				mBtnBTCtrl.setText(R.string.btn_open);
				babyicon.setVisibility(View.INVISIBLE);
				mOpenTimeTextView.setText(R.string.text_time);
				mBTStateTextView.setText(getResources().getString(R.string.buletooth_status_off));
				Request rqt = new Request();
				rqt.putExtra("view_action_type", 5);
				rqt.putExtra("view_action_result", 1);
				updateView(R.id.view_safe, rqt);
			}else if (isTestMac) {
				// Starting from 0 places the icon at the phone until the first simulated tick.
				mCurRssi = 0;
				connectSuccess();
				startSimulate();
				initBabyPosition();
			} else {
				if (mIsScan) {
					if (mConnectTimeoutTimer != null) {
						mConnectTimeoutTimer.cancel();
					}
					mIsScan = false;
					stopScanAnima();
					stopMonitoringRssiValue();
					((BudiuApplication) getContext()).stop();
					mBtnBTCtrl.setText(R.string.btn_open);
					mBTStateTextView.setText(getResources().getString(R.string.buletooth_status_off));
					Request rqt = new Request();
					rqt.putExtra("view_action_type", 5);
					rqt.putExtra("view_action_result", 1);
					updateView(R.id.view_safe, rqt);
				}else {
					// 打开连接
					mIsScan = true;
					
					startScanAnima();
					mBtnBTCtrl.setText(R.string.opening);
					Request rqt = new Request();
					rqt.putExtra("view_action_type", 5);
					rqt.putExtra("view_action_result", 2);
					updateView(R.id.view_safe, rqt);
					mBTStateTextView.setText(R.string.conetecting);
					
					Toast.makeText(AppContext.getInstance().getCurAct(), R.string.conetect_content, Toast.LENGTH_LONG).show();
					if (mConnectTimeoutTimer != null) {
						mConnectTimeoutTimer.cancel();
					}
					mConnectTimeoutTimer = new Timer();
					// Runs on the timer thread and posts to the UI handler. If still not connected
					// after 8 s, stopScan reaches the cancel branch because mIsScan is still true.
					mConnectTimeoutTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									if (!mIsOpen && mBtnBTCtrl != null) {
										stopScan();
										if(AppContext.getInstance().getCurAct()!=null){
											MobclickAgent.onEvent(AppContext.getInstance().getCurAct(), "connectbluetoothfail");
										}
										Toast.makeText(AppContext.getInstance().getCurAct(), R.string.open_timeout, Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}, 8000L);
					
					// Captured now so area_h is ready before the first connected draw.
					initBabyPosition();
					
					if (mBluetoothAdapter != null) {
						if (!mBluetoothAdapter.isEnabled()) { // 判断蓝牙有没有打开
							// 请求用户打开蓝牙
							if(AppContext.getInstance().getCurAct()!=null){
								MobclickAgent.onEvent(AppContext.getInstance().getCurAct(), "startbluetooth");
							}
							Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							// Connecting continues later through the adapter state receiver once
							// the adapter turns on.
							AppContext.getInstance().getCurAct().startActivityForResult(enableIntent, 1002);
						} else {
							startConnectDevice();
						}
					}
				}
			}
		}
	}
	
	// 开启扫描
	private void startScanAnima() {
		if (scanarea == null)
			return;
		
		scanarea.setVisibility(View.VISIBLE);
		AnimationSet anim1 = new AnimationSet(true);
		// Fades from opaque to transparent every 900 ms, restarting indefinitely until
		// stopScanAnima clears it.
		AlphaAnimation alpha1 = new AlphaAnimation(1, 0);
		alpha1.setDuration(900);
		alpha1.setRepeatMode(Animation.RESTART);
		alpha1.setRepeatCount(Animation.INFINITE);
		anim1.addAnimation(alpha1);
		scanarea.startAnimation(anim1);
	}
	private void stopScanAnima() {
		if (scanarea == null)
			return;
		
		scanarea.clearAnimation();
		scanarea.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Requires a drawable with positive intrinsic size, since Bitmap.createBitmap rejects zero or
	 * negative dimensions. Non-opaque drawables get ARGB_8888 to keep their alpha; opaque ones use
	 * the smaller RGB_565.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(
			width, height,
			drawable.getOpacity() != PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888
			: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int area_w = getWidth();
		if (mIsOpen) {
			// RSSI is negated and clamped to 40..120, then mapped to 0..1. For example, -80 gives
			// pos 80 and x 0.5, so the icon centre sits half of area_h above the phone top. 0
			// clamps to 40, giving x 0, which sits on the phone.
			int pos = mCurRssi * -1;
			if (pos < 40) {
				pos = 40;
			}
			if (pos > 120) {
				pos = 120;
			}
			
			float x = (pos - 40) / 80.0f;

			Paint bt_paint = new Paint();
			bt_paint.setDither(false);
			bt_paint.setAntiAlias(true);

			int w = babyicon.getWidth();
			int h = babyicon.getHeight();
			// The icon is centred horizontally, and its vertical centre is placed on the computed
			// point by subtracting h/2.
			int l = (area_w - w) / 2;
			int t = (int) (phone.getTop() - (area_h * x) - h / 2);

			Rect src = new Rect(0, 0, babyicon.getDrawable()
					.getIntrinsicWidth(), babyicon.getDrawable()
					.getIntrinsicHeight());
			Rect dst = new Rect(l, t, l + w, t + h);
			// The icon is redrawn as a rounded bitmap with radius equal to half the intrinsic
			// width.
			Bitmap bitmap = ImageUtils.getRoundedBitmap(drawableToBitmap(babyicon.getDrawable()),
					babyicon.getDrawable().getIntrinsicWidth() / 2);
			canvas.drawBitmap(bitmap, src, dst, bt_paint);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Log.d(TAG, "left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "w: " + w + ", h: " + h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d(TAG, "widthMeasureSpec: " + widthMeasureSpec + ", heightMeasureSpec: " + heightMeasureSpec);
	}

	
	/**
	 * Must run before startConnectDevice, which sends mBTAddress and mBTPassword to the
	 * application.
	 */
	public void open() {
		isTestMac = false;
		// 取得当前宝宝的蓝牙mac
		BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
		if (baby != null) {
			mTestMac = AppData.getInstance().getString("experience_baby_mac", "");

			String address = "111111111111"; // 测试版，地址应该是动态的
			String real_address = baby.mac;
			String password = "FD363636363636"; // 密码在APP中是写死的
			Log.e(TAG, "address ==== " + address);
			mBTAddress = "";
			
			// Test mode is chosen when a saved experience MAC exists and equals the current baby's
			// MAC.
			if (!TextUtils.isEmpty(mTestMac) && mTestMac.equals(real_address)) {
				isTestMac = true;
			}
			
			// Reverses the byte pairs of the 12-character string and joins them with colons; for
			// example AABBCCDDEEFF becomes FF:EE:DD:CC:BB:AA.
			for (int i = 5; i > 0; i--) {
				mBTAddress += address.substring(i * 2, i * 2 + 2) + ":";
			}
			mBTAddress += address.substring(0, 2);// XX:XX:XX:XX:XX:XX长度为17

			Log.e(TAG, "address ==== " + mBTAddress);
			mBTPassword = password;
		}
	}
	
	private Timer mConnectTimeoutTimer;
	
	/**
	 * Reuses the click handler. When not connected and mIsScan is set, that takes the cancel
	 * branch and resets the button and status.
	 */
	public void stopScan() {
		if (!mIsOpen) {
			if (mBtnBTCtrl != null) {
				onClick(mBtnBTCtrl);
			}
		}
	}

	private void startSimulate() {
		mSimulateCount = 0;

		if (mSimulateTimer != null) {
			mSimulateTimer.cancel();
		}

		mSimulateTimer = new Timer();
		mSimulateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				UIHandler.getInstance().post(new Runnable() {

					@Override
					public void run() {
						mSimulateCount++;
						// Each tick moves 20 further out: -60, -80, -100, -120, then -140. -140 is
						// below -120, so the fifth tick, about 10 s after start, ends the
						// simulation as a disconnect.
						mCurRssi = (40 + (mSimulateCount * 20)) * -1;
						Log.v(TAG, "mCurRssi === " + mCurRssi);
						if (mCurRssi < -120) {
							mSimulateTimer.cancel();
							outofFence();
						} else {
							invalidate(); // 重新绘制用户图标
						}
					}
				});
			}
		}, 2000, 2000);
	}
	
	/**
	 * Registers the target with the application and starts its connection. The outcome arrives
	 * later through the GATT broadcasts handled above.
	 */
	public void startConnectDevice() {
		((BudiuApplication) getContext()).addDevice(mBTAddress, mBTPassword);
    	((BudiuApplication) getContext()).start();
    	if(AppContext.getInstance().getCurAct()!=null){
			MobclickAgent.onEvent(AppContext.getInstance().getCurAct(), "connectbluetooth");
		}
	}
	
	private void initBabyPosition() {
		babyicon_l = babyicon.getLeft();
		babyicon_t = babyicon.getTop();
		babyicon_r = babyicon.getRight();
		babyicon_b = babyicon.getBottom();
		// The phone image lies below the scan top, so this is the positive pixel span the icon can
		// rise above the phone.
		area_h = phone.getTop() - areatop.getTop();
	}
	
	class UpdateTimeTask extends TimerTask {
		public UpdateTimeTask() {

		}

		@Override
		public void run() {
			// Timer threads cannot touch views, so each 500 ms tick is posted to the UI handler.
			UIHandler.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					synchronized (this) {
						if (mOpenTime != 0) {
							long time = System.currentTimeMillis() - mOpenTime;
							// 毫秒转化
							int ss = 1000;
							int mi = ss * 60;
							int hh = mi * 60;

							// For example, 3,725,000 ms gives hour 1 and minute 2, shown as 01:02;
							// hours are capped at 99 to keep two digits.
							int hour = (int) (time / hh);
							int second = (int) (time / 1000 % 60);
							int minute = (int) (time / (60 * 1000) % 60);

							if (hour >= 100) {
								hour = 99;
							}
							String strTime = String.format("%1$02d", hour) + ":" + String.format("%1$02d", minute);
							if (mOpenTimeTextView != null) {
								mOpenTimeTextView.setText(strTime);
								// This invalidate is what redraws the icon with the newest
								// mCurRssi every tick, since the RSSI poller never invalidates.
								invalidate();
							}
						}
					}
				}
			});
		}
	}
	
	class ReadRSSITimerTask extends TimerTask {

		@Override
		public void run() {
			((BudiuApplication) getContext()).getRssi(mBTAddress);
			int rssi = ((BudiuApplication)AppContext.getInstance().getContext()).getCurRssi();
			if (rssi != mCurRssi) {
				Log.v(TAG, "cur rssi = " + rssi);
				mCurRssi = rssi;
			} 
		}
	};

}
