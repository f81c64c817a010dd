/*
 * Shows a toast-like text overlay by adding a TextView straight to the WindowManager as a
 * TYPE_TOAST window. makeText reuses one instance held through a static weak reference and
 * overwrites its text, gravity, offsets and duration on each call. show attaches the view if it is
 * not already showing and schedules a FADE_OUT message. HandlerEx handles that message by calling
 * cancel, which detaches the view. Calling show again while the toast is visible replaces the text
 * and restarts the timer.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.albevia.budiu.R;

import java.lang.ref.WeakReference;

/**
 * 自定义的Toast
 */
public class ToastCustom {

	/**
	 * makeText turns any other duration value into LENGTH_SHORT, so 5 becomes LENGTH_SHORT.
	 */
	public static final int  LENGTH_LONG  = 1;
	public static final int  LENGTH_SHORT = 0;
	
	private static final String TAG = "ToastCustom";

	private static final int FADE_OUT = 1;
	
	private int x,y;
	private int gravity;
	private int mDuration = LENGTH_SHORT;
	
	/**
	 * Stops addView from running twice and lets removeView run only while the view is attached.
	 */
	private boolean mShowing = false;
	
	private String mContent;

	private Context mContext;
	private TextView mTextView;
	private LayoutInflater mInflater;
	private WindowManager mWindowManager;
	
	private WindowManager.LayoutParams mLayoutParams;
	
	/**
	 * A new instance is built only after the old one has been collected. Until then later calls
	 * reuse it and ignore their context.
	 */
	private static WeakReference<ToastCustom> mToastReference = null;
	
	private final Handler mHandler = new HandlerEx(this);
	
	private ToastCustom(Context context){
		initFloatingWindowLayout();
		initFloatingWindow(context);
	}
	
	public static ToastCustom makeText(Context context, String content, int duration){
		return makeText(context, content, duration, Gravity.CENTER, 0, 0);
	}
	
	public static ToastCustom makeText(Context context, String content, int duration, int gravity, int x, int y){
		if(null == mToastReference || null == mToastReference.get()){
			mToastReference = new WeakReference<ToastCustom>(new ToastCustom(context));
		}
		ToastCustom toast = mToastReference.get();
		toast.mContent = content;
		toast.gravity = gravity;
		toast.x = x;
		toast.y = y;
		if(duration == LENGTH_LONG || duration == LENGTH_SHORT){
			toast.mDuration = duration;
		}else{
			toast.mDuration = LENGTH_SHORT;
		}
		return toast;
	}
	
	/**
	 * Resolves the string first, then uses centre gravity with zero offsets.
	 */
	public static ToastCustom makeText(Context context, int resId, int duration){
		String content = context.getResources().getString(resId);
		return makeText(context, content, duration);
	}
	
	private void initFloatingWindowLayout() {
		mLayoutParams = new WindowManager.LayoutParams();
		final WindowManager.LayoutParams params = mLayoutParams;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;   
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		// These flags let focus and touches pass through to the app underneath.
		params.flags |= (LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL);
		params.token = null;
		params.windowAnimations = android.R.style.Animation_Toast;
	}
	
	private void initFloatingWindow(Context context){
		// The window manager and inflater come from the application context, not from the caller's
		// context.
		mContext = context.getApplicationContext();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mInflater = LayoutInflater.from(mContext);
		mTextView = (TextView) mInflater.inflate(R.layout.toast_text, null);
		mTextView.setText("");
	}
	
	public void show(){
		mTextView.setText(mContent);
		// Position and gravity are applied only when the view is first added. A show while it is
		// visible changes the text but keeps the earlier position.
		if(!mShowing){
			mLayoutParams.x = x;
			mLayoutParams.y = y;
			mLayoutParams.gravity = gravity;
			mWindowManager.addView(mTextView, mLayoutParams);
			mShowing = true;
		}
		
		// 1500 ms for LENGTH_SHORT and 3000 ms for LENGTH_LONG.
		long delay = (mDuration == LENGTH_SHORT ? 1500 : 3000);
		// Removing the pending fade first extends the display. A short toast shown at 0 ms and
		// again at 1000 ms hides at 2500 ms.
		mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, delay);
	}
	
	public void cancel(){
		if(mShowing){
			// An IllegalArgumentException from removeView is ignored, so mShowing is still
			// cleared.
			try{
				mWindowManager.removeView(mTextView);
			}catch(IllegalArgumentException e){
				
			}
			mShowing = false;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		cancel();
	}

	/**
	 * Uses the looper of the thread that built the toast, so the first makeText must run on a
	 * thread that has a Looper.
	 */
	private static class HandlerEx extends Handler{
		
		private final ToastCustom mToastReference;
		
		HandlerEx(ToastCustom toast){
			mToastReference = toast;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				mToastReference.cancel();
				break;
			default:
				break;
			}
		}
	};
}
