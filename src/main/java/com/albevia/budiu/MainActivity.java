/*
 * Runs the main screen by delegating lifecycle callbacks, back presses, view and network requests
 * and activity results to a HomeActivityDelegate. The activity itself handles push registration,
 * sharing and the restart check. Unless the application is uninitialized (then it redirects to
 * EntryActivity), onCreate registers a PUSH_CHANGE receiver, schedules push registration through a
 * Timer and Handler, inflates the layout, and sets up the delegate and AppShare. A PUSH_CHANGE
 * broadcast cancels push work that has not run yet. As in the login activity,
 * startActivityForResult reshapes 101 and 102 intents and stores the caller's from_view, which
 * getFromView exposes.
 */
package com.albevia.budiu;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.view.AppViewFragmentActivity;
import com.albevia.budiu.share.AppShare;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppViewFragmentActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    
    /**
     * Source view id of the last 101 or 102 request, -1 when none; this class only hands it out
     * through getFromView.
     */
    private int mFromView = -1;
    /**
     * Created in onCreate only on the non-restart path.
     */
    private AppShare mShare;
    
    private HomeActivityDelegate mHomeActivityDelegate = new HomeActivityDelegate();
    
    /**
     * Reads a string from the application's manifest meta-data. Returns null for null arguments,
     * for a package lookup failure (after printing the stack trace), for a missing meta-data
     * bundle, or for an absent key.
     */
    public static String getMetaValue(Context context, String metaKey) {   
        Bundle metaData = null;   
        String apiKey = null;   
        if (context == null || metaKey == null) {   
            return null;   
        }   
        try {   
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);   
            if (null != ai) {   
                metaData = ai.metaData;   
            }   
            if (null != metaData) {   
                apiKey = metaData.getString(metaKey);   
            }   
        } catch (PackageManager.NameNotFoundException e) {   
            e.printStackTrace();   
        }   
        return apiKey;   
    }
    
    public void buildPushNotification() { 
        Log.d(TAG, "build Baidu push Notification");
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        // Layout and view ids are resolved by name through getIdentifier; a name that is not found
        // yields 0.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                this.getApplicationContext(), resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));

        // Sound, vibration and lights by default; the user settings below clear sound or vibration.
        int flag = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; //声音，震动与呼吸（呼吸效果请根据手机状况设置）
        // Example: with is_voice false and is_vibration true, flag ends as DEFAULT_VIBRATE |
        // DEFAULT_LIGHTS.
        if (!AppData.getInstance().getBoolean("is_voice", true)) {
            flag &= ~Notification.DEFAULT_SOUND;
        }
        if (!AppData.getInstance().getBoolean("is_vibration", true)) {
            flag &= ~Notification.DEFAULT_VIBRATE;
        }

        // FLAG_AUTO_CANCEL makes each notification dismiss itself when tapped.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(flag);
        cBuilder.setStatusbarIcon(getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        // BPush通知栏builder设置完成，调用BPush的setNotificationBuilder接口使之生效
        PushManager.setNotificationBuilder(this, 0, cBuilder);

    }
    
    /**
     * Registers with the push service using the api_key manifest meta-data value, then installs
     * the custom notification builder; the timer posts it to mPushHandler.
     */
    Runnable pushmanager = new Runnable() {
        @Override
        public void run() {
        	Log.d(TAG, "bind_pusher ----> startWork");
            PushManager.startWork(getApplicationContext(), 
                    0,
                    getMetaValue(MainActivity.this, "api_key")); 
            Log.d(TAG, "bind_pusher ----> startWork end");
            buildPushNotification();
        }
    };
    
    /**
     * Both are created by startPushRequestTimer and nulled by stopPushRequestTimer; the Handler is
     * bound to the thread that first calls start, which is the UI thread when called from
     * onCreate.
     */
    Handler mPushHandler = null;
    Timer mPushRequestTimer = null;
    
    BroadcastReceiver pushRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A PUSH_CHANGE broadcast cancels the pending timer and any queued pushmanager run.
        	stopPushRequestTimer();
        }
    };
    
    private void startPushRequestTimer() {
    	if (mPushHandler == null) {
    	    mPushHandler = new Handler();	
    	}
    	
    	// Any earlier timer is cancelled first so only one is pending at a time.
    	if (mPushRequestTimer != null) {
    		mPushRequestTimer.cancel();
    		mPushRequestTimer = null;
    	}
    	
    	mPushRequestTimer = new Timer();
    	mPushRequestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
        	    // The task cancels its own timer on its first run, so pushmanager is posted once,
        	    // about 100 ms after scheduling, and the 60000 ms period never produces a second
        	    // run. Posting moves the work from the Timer thread to the Handler's thread.
        	    mPushRequestTimer.cancel();
    		    mPushRequestTimer = null;
            	mPushHandler.post(pushmanager);
            }
    	}, 100, 60000L);
    }
    
    private void stopPushRequestTimer() {
    	if (mPushHandler != null) {
    		// Removes pushmanager only if it is still queued; a run already in progress continues.
    		mPushHandler.removeCallbacks(pushmanager);
    	}
    	mPushHandler = null;
    	
    	if (mPushRequestTimer != null) {
    		mPushRequestTimer.cancel();
    		mPushRequestTimer = null;
    	}
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	Log.i(TAG, "onWindowFocusChanged");
    	// Measures only while the stored height is still 0 and the window has focus; frame.top,
    	// the offset below the status bar, is then stored.
    	if (Constants.getInt("statusbarheight") == 0 && hasFocus) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            Constants.putInt("statusbarheight", frame.top);
        }
    	
    	findViewById(R.id.ll_bottombar).getHeight();
    	
    	// The bottom bar height is re-recorded on every focus change, unlike the status bar
    	// height, which is stored once.
    	Constants.putInt("bottombarheight", findViewById(R.id.ll_bottombar).getHeight());
    }
    
    private boolean restart() {
    	Log.i(TAG, "restart");
        boolean restart = false;
        // Checks the Application object directly; a true result means onCreate skips all further
        // setup.
        if (!((BudiuApplication)getApplication()).isInited()) {
            
            Log.i(TAG, "restart now");
            restart = true;
            Intent intent = new Intent(this, EntryActivity.class);
            startActivity(intent);
            finish();
        }
        return restart;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIdentity(R.id.activity_main);
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		RefWatcher refWatcher = BudiuApplication.getRefWatcher(this);
		refWatcher.watch(this);
		AppContext.getInstance().setCurAct(this);
		AppData.getInstance().putString("app_run_scene", "app_scene_main");
		// The receiver is registered before the timer starts, so a PUSH_CHANGE sent during the 100
		// ms delay can still cancel it.
		if (!restart()) {
			//注册广播，收到后停止推送请求
	        IntentFilter adtFilter = new IntentFilter("com.albevia.budiu.action.PUSH_CHANGE");
	        registerReceiver(pushRequestReceiver, adtFilter);
			startPushRequestTimer();

		    setContentView(R.layout.activity_main);
		    ComponentControler.getInstance().addUIObservable(getIdentity(), this);
		    
		    // The delegate is created after the layout is set and receives every later lifecycle
		    // call from the overrides below.
		    mHomeActivityDelegate.onCreate(this, savedInstanceState);

		    AppData.getInstance().getString("user_phone");
		    AppData.getInstance().getString("user_password");
		    MobclickAgent.updateOnlineConfig(this);
		    
		    mShare = new AppShare();
		    mShare.initShareInstance(this);
			// Share state is resumed from the intent only when the activity is being recreated,
			// while onNewIntent always resumes it.
			if (savedInstanceState != null) {
			    mShare.resume(getIntent());
			}
		}
		
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Stored first so mShare.resume(getIntent()) below reads the new intent.
    	setIntent(intent);
    	AppData.getInstance().putString("app_run_scene", "app_scene_main");
    	mHomeActivityDelegate.onNewIntent(intent);
    	mShare.resume(getIntent());
    }
	
	@Override
    public void onStart() {
        super.onStart();
        mHomeActivityDelegate.onStart();
    }

	@Override
    public void onResume() {
        super.onResume();
        mHomeActivityDelegate.onResume();
        AppContext.getInstance().setCurAct(this);
        // Analytics session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHomeActivityDelegate.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHomeActivityDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHomeActivityDelegate.onStop();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.i(TAG, "onDestroy");
    	mHomeActivityDelegate.onDestroy();
    	// The delegate is torn down first while the real layout is still in place, and the empty
    	// layout replaces it afterwards.
    	setContentView(R.layout.activity_null);
    	ComponentControler.getInstance().delUIObservable(getIdentity());
    	try {
    		unregisterReceiver(pushRequestReceiver);
    	} catch (IllegalArgumentException e) {
    		// not registered: onCreate went the restart path
    	}
    	
    	if (AppContext.getInstance().getCurAct() == this) {
    		AppContext.getInstance().setCurAct(null);
    	}
    }

    @Override
    public void onBackPressed() {
        // The delegate gets the first chance at the back press; the inherited handling runs only
        // when it returns false.
        if (!mHomeActivityDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

	@Override
	public void onFinish() {
	    mHomeActivityDelegate.onFinish();
	}

	//地图相关===========================================
    public void setMapLoaded() {
        mHomeActivityDelegate.setMapLoaded();
    }
	
    //消息通知===============================================
    @Override
    public void viewHandle(Request rqt) {
    	mHomeActivityDelegate.viewHandle(rqt);
    }
    
    @Override
    public void netHandle(Request rqt) {
    	mHomeActivityDelegate.netHandle(rqt);
    }
    
    //activity result相关=====================================
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to the framework first, then to sharing, then to the delegate, and each
        // of them sees every request code.
        super.onActivityResult(requestCode, resultCode, data);
        mShare.onActivityResult(requestCode, resultCode, data);
        mHomeActivityDelegate.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	public void startActivityForResult(Intent intent_w, int requestCode) {
		Intent intent = new Intent();
    	// Same rewriting as the login activity: 101 and 102 launch a new intent holding only the
    	// copied fields and record from_view, while other codes pass through unchanged.
    	if (requestCode == 101) {
        	intent.setAction(intent_w.getAction());
        	intent.setType(intent_w.getType());
        	mFromView = intent_w.getIntExtra("from_view", -1);
        } else if (requestCode == 102) {
        	intent.setAction(intent_w.getAction());
        	intent.putExtra(MediaStore.EXTRA_OUTPUT, (Parcelable)intent_w.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        	intent.putExtra("orientation", intent_w.getIntExtra("orientation", 0));
        	mFromView = intent_w.getIntExtra("from_view", -1);
        } else if (requestCode == 1000) {
        	intent = intent_w;
        } else {
        	intent = intent_w;
        }
    	
		super.startActivityForResult(intent, requestCode);
	}
    
    /**
     * Lets hosted views find out which view started the last 101 or 102 request.
     */
    public int getFromView() {
    	return mFromView;
    }
    
    public AppShare getShare() {
    	return mShare;
    }
}
