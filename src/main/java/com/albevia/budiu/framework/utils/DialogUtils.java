package com.albevia.budiu.framework.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.widget.CustomDialog;
import com.albevia.budiu.framework.widget.PopwindowDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide holder of the app's dialogs; init must run with a live context before any show
 * method, because the dialogs and the handler are created there.
 */
public class DialogUtils {

	private static final String TAG = "Tool_Dialog";
	/**
	 * Every show method is a no-op while this is false; nothing shown here ever changes it.
	 */
	private static boolean openDialog = true;

	private Context mContext;
	private Handler mHandler;
	private Dialog autopd;
	private Timer mTimer;
	Timer mTimerclose;
	private String dMsg;
	private ProgressDialog pd, pdnow;
	private Dialog mListDialog;
	private PopwindowDialog mPopwindowDialog;
	private CustomDialog mCustomDialog;
	/**
	 * dTime is the delay before the progress dialog appears; cTime1 marks when showPD scheduled it
	 * and cTime2 when DisMissPD was called.
	 */
	private long dTime = 1000, cTime1, cTime2;

	public static final String LOGINING = "登录中...";
	public static final String REGISTING = "注册中...";
	public static final String SUBMITMOREINFO = "正在提交数据请稍候...";
	public static final String GETMOREINFO = "正在获取数据请稍候...";
	public static final String SUBMITSYNC = "正在同步数据请稍候...";
	public static final String SUBMITUPDATE = "正在更新数据请稍候...";
	public static final String CHECKNET = "网络状态不稳定,无法获取数据";
	
	public static final String MACERROR = "序列号不能为空！";
	public static final String USERPWERROR = "密码错误请重新输入";
	public static final String LOGINED = "您已经登录";
	public static final String NEEDLOGIN = "需要登录哦！";
	public static final String NAMEERROR = "用户名不能为空！";
	public static final String PSWORDERROR = "密码不能为空！";
	public static final String PHONEISNOTEXIST = "手机号未注册！";
	public static final String PHONEISEXIST = "手机号已注册！";
	public static final String CDKEYERROR = "验证码不正确！";
	public static final String PHONENUMBER = "手机号格式不正确！";
	
	public static final String TEXT_EMPTY_ERROR = "信息不能为空！";
	public static final String NAMETOOLONG = "名称过长";
	public static final String NAMENOTNULL = "名称不能为空";

	/**
	 * SingletonContainer holds the Only instance of DialogUtils
	 */
	private static class SingletonContainer {
		private static DialogUtils instance = new DialogUtils();
	}

	private DialogUtils() {
	}

	/**
	 * getInstance method of the class DialogUtils gets the Only instance of
	 * DialogUtils
	 * 
	 * @return Only instance of class DialogUtils
	 */
	public static DialogUtils getInstance() {
		return DialogUtils.SingletonContainer.instance;
	}

	/**
	 * <p>
	 * function : init Dialog,but not show Up
	 * </p>
	 * 
	 * @see function
	 * @param context
	 *            , which form it is called
	 */
	public void init(Context context) {
		// Drops the previous context's dialogs first, so calling init again for a new screen does
		// not keep the old one's references.
		release();
		// Built on the calling thread, so messages from Timer threads are handled on that thread's
		// looper; case 0 shows pd with the latest dMsg, and case 1 closes the auto-closing custom
		// dialog.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Log.e(TAG, "PD show ()");
					pd.setMessage(dMsg);
					pd.show();
					break;
				case 1:
					if (mCustomDialog != null && mCustomDialog.isShowing())
						mCustomDialog.dismiss();
					break;
				}
			};
		};
		mContext = context;
		pd = new ProgressDialog(mContext);
		pdnow = new ProgressDialog(mContext);
		autopd = new Dialog(mContext);
		mListDialog = new Dialog(mContext);
		mCustomDialog = new CustomDialog(mContext);
		mPopwindowDialog = new PopwindowDialog(mContext);
	}

	/**
	 * <p>
	 * function : release the Dialog
	 * </p>
	 * 
	 * @see function
	 */
	public void release() {
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		mContext = null;
		pd = null;
		pdnow = null;
		autopd = null;
		mListDialog = null;
		// mPopwindowDialog and the handler are kept; any show method on the nulled dialogs throws
		// until init runs again.
		mCustomDialog = null;
	}

	/**
	 * <p>
	 * function :show toast dialog
	 * </p>
	 * <p>
	 * description : when open dialog = true,alert the toast,show one second
	 * then down.
	 * </p>
	 * 
	 * @see function alert message
	 */
	public void showToast(String msg) {
		if (openDialog) {
			Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			// Replaces the LENGTH_SHORT constant with 1000; the toast sits below the top by half
			// the screen height, e.g. 960 for a 1920 screen.
			toast.setDuration(1000);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					Constants.getInt("screenheight") / 2);
			toast.show();
		}
	}

	/**
	 * <p>
	 * function :show toast dialog
	 * </p>
	 * <p>
	 * description : when open dialog = true,alert the toast,show one second
	 * then down.
	 * </p>
	 * 
	 * @see function alert message
	 */
	public void showToast(int srcid) {
		if (openDialog) {
			Toast toast = Toast.makeText(mContext, srcid, Toast.LENGTH_SHORT);
			toast.setDuration(1000);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					Constants.getInt("screenheight") / 2);
			toast.show();
		}
	}

	/**
	 * <p>
	 * function : show progress dialog
	 * </p>
	 * <p>
	 * description : according current state,when have deal work,use that
	 * function to show waite message
	 * </p>
	 * 
	 * @see param msg the msg to show
	 */
	public void showPD(String msg) {
		if (openDialog) {
			dMsg = msg;
			if (!pd.isShowing()) {
				cTime1 = System.currentTimeMillis();
				if (mTimer != null)
					mTimer.cancel();
				mTimer = new Timer();
				mTimer.schedule(new DialogTask(), dTime);
			}
		}
	}

	public void showListDialog(View view) {
		mListDialog.setContentView(view);
		mListDialog.show();
	}

	public void disMissListDialog() {
		mListDialog.dismiss();
	}

	/**
	 * <p>
	 * function : show Custom dialog with a message
	 * </p>
	 * <p>
	 * description : the dialog closes itself after three seconds
	 * </p>
	 * 
	 * @see param msg the msg to show
	 */
	public void showPDautoClose(final String msg) {
		if (openDialog && mCustomDialog != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mCustomDialog.isShowing()) {
						// show() comes before the setters, so the content views exist when they
						// are filled; the same order is kept in every custom dialog method.
						mCustomDialog.show();
						mCustomDialog.setContent(msg);
						mTimerclose = new Timer();
						// Message 1 fires 3000 ms later and dismisses whatever the custom dialog
						// shows then, even a different dialog opened in the meantime.
						mTimerclose.schedule(new DialogTaskclose(), 3000);
					}
				}
			}, 10);
		}
	}

	/**
	 * <p>
	 * function : show Custom Progress dialog
	 * </p>
	 * <p>
	 * description : according current state,when have deal work,use that
	 * function to show waite message
	 * </p>
	 * 
	 * @see param msg the msg to show
	 */
	public void showPDnow(final String msg) {
		if (openDialog && mCustomDialog != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
						mCustomDialog.setProgress(msg);
					}
				}
			}, 10);
		}
	}

	/**
	 * <p>
	 * function : show Custom dialog with title, content and two buttons
	 * </p>
	 */
	public void showDialogTCBB(final boolean cancelable, final String tittle,
			final String content, final String ok, final String cancel,
			final OnClickListener click_ok, final OnClickListener click_cancel) {
		if (openDialog && mCustomDialog != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
						mCustomDialog.setCancelable(cancelable);
						mCustomDialog.setTittle(tittle);
						mCustomDialog.setContent(content);
						mCustomDialog.setPositiveButton(ok, click_ok);
						mCustomDialog.setNegativeButton(cancel, click_cancel);
					}
				}
			}, 10);
		}
	}

	/**
	 * Throws if called before init or after release.
	 */
	public void setDialogListener(OnDismissListener dismiss){
		mCustomDialog.dismissLisener(dismiss);
	}
	
	/**
	 * <p>
	 * function : show Custom dialog with title, content and one button
	 * </p>
	 */
	public void showDialogTCB(final boolean cancelable, final String tittle,
			final String content, final String ok, final OnClickListener click_ok) {
		if (openDialog && mCustomDialog != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
						mCustomDialog.setCancelable(cancelable);
						mCustomDialog.setTittle(tittle);
						mCustomDialog.setContent(content);
						mCustomDialog.setPositiveButton(ok, click_ok);
					}
				}
			}, 10);
		}
	}

	/**
	 * <p>
	 * function : show Custom dialog with content and one button
	 * </p>
	 */
	public void showDialogCB(final boolean cancelable, final String content,
			final String ok, final OnClickListener click_ok) {
		if (openDialog && mCustomDialog != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
						mCustomDialog.setCancelable(cancelable);
						mCustomDialog.setContent(content);
						mCustomDialog.setPositiveButton(ok, click_ok);
					}
				}
			}, 10);
		}
	}

	/**
	 * <p>
	 * function : show Custom dialog with content and two buttons
	 * </p>
	 */
	public void showDialogCBB(final boolean cancelable, final String content,
			final String ok, final String cancel, final OnClickListener click_ok,
			final OnClickListener click_cancel) {
		if (openDialog && mCustomDialog != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
						mCustomDialog.setCancelable(cancelable);
						mCustomDialog.setContent(content);
						mCustomDialog.setPositiveButton(ok, click_ok);
						mCustomDialog.setNegativeButton(cancel, click_cancel);
					}
				}
			}, 10);
		}
	}

	/**
	 * <p>
	 * function : show Custom dialog with title, horizontal progress and one
	 * button
	 * </p>
	 */
	public void showDialogTPB(final boolean cancelable, final String tittle,
			final String ok, final OnClickListener click_ok) {
		if (openDialog && mCustomDialog != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mCustomDialog.isShowing()) {
						mCustomDialog.show();
						mCustomDialog.setCancelable(cancelable);
						mCustomDialog.setTittle(tittle);
						mCustomDialog.setProgressHorizontal();
						mCustomDialog.setPositiveButton(ok, click_ok);
					}
				}
			}, 10);
		}
	}

	public void DisMissDialog() {
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * <p>
	 * function : show Popwindow select dialog
	 * </p>
	 * <p>
	 * description : shows a title, two choice buttons and a cancel button
	 * </p>
	 */
	public void showSelectDialog(final boolean cancelable, final String tittle,
			final String text1, final String text2,
			final OnClickListener click_text1, final OnClickListener click_text2,
			final OnClickListener click_cancle) {
		// Unlike the custom dialogs, this shows at once on the caller's thread, so it must be
		// called from the UI thread.
		if (openDialog && mPopwindowDialog != null
				&& !mPopwindowDialog.isShowing()) {
			mPopwindowDialog.show();
			mPopwindowDialog.setCancelable(cancelable);
			mPopwindowDialog.setTittle(tittle);
			mPopwindowDialog.setText1Button(text1, click_text1);
			mPopwindowDialog.setText2Button(text2, click_text2);
			mPopwindowDialog.setCancleButton(click_cancle);
		}
	}

	/**
	 * <p>
	 * function : show Popwindow share dialog
	 * </p>
	 * <p>
	 * description : shows four share buttons and a cancel button
	 * </p>
	 */
	public void showShareDialog(final boolean cancelable,
			final OnClickListener click_btn1, final OnClickListener click_btn2,
			final OnClickListener click_btn3, final OnClickListener click_btn4,
			final OnClickListener click_cancle) {
		if (openDialog && mPopwindowDialog != null
				&& !mPopwindowDialog.isShowing()) {
			mPopwindowDialog.show();
			mPopwindowDialog.setCancelable(cancelable);
			mPopwindowDialog.setShare1Button(click_btn1);
			mPopwindowDialog.setShare2Button(click_btn2);
			mPopwindowDialog.setShare3Button(click_btn3);
			mPopwindowDialog.setShare4Button(click_btn4);
			mPopwindowDialog.setCancleButton(click_cancle);
		}
	}

	public void DisMissPopDialog() {
		if (mPopwindowDialog != null && mPopwindowDialog.isShowing()) {
			mPopwindowDialog.dismiss();
		}
	}

	public boolean checkState() {
		return this.pd.isShowing();
	}

	/**
	 * Call only after showPD, else mTimer is null. Within dTime of showPD the pending show is
	 * cancelled; later, the visible dialog is dismissed.
	 */
	public void DisMissPD() {
		Log.e(TAG, "DisMissPDnow >>>>>> " + pdnow.isShowing());
		cTime2 = System.currentTimeMillis();
		if (cTime2 - cTime1 < dTime) {
			mTimer.cancel();
		} else {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Closes the progress dialog of showPDnow. It is posted with the same 10 ms delay as the
	 * show, so it runs after a show that is still pending.
	 */
	public void DisMissPDnow() {
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mCustomDialog != null && mCustomDialog.isShowing()) {
						mCustomDialog.dismiss();
					}
				}
			}, 10);
		}
	}

	public void SetPDMSG(String msg) {
		pd.setMessage(msg);
	}

	private class DialogTask extends TimerTask {

		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

	private class DialogTaskclose extends TimerTask {

		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}
}
