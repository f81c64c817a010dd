/*
 * Singleton that throttles clicks: onClick forwards to the callback at once when isOpen is false,
 * and otherwise only if more than dtime ms have passed since the last forwarded click. MyTask and
 * handler form a second path that stores a click in shared fields and replays it on the handler's
 * thread.
 */
package com.albevia.budiu.framework.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.Timer;
import java.util.TimerTask;

public class MonkeyClick {
	public static final String TAG = MonkeyClick.class.getSimpleName();
	static MonkeyClick instance = new MonkeyClick();
	int sleeptime = 200;
	int count = 0;
	long ctime1 = 0;
	long ctime2 = 0;
	int dtime = 300;
	Timer timer = new Timer();

	private boolean isOpen = true;

	private MonkeyClick() {
	};

	public static MonkeyClick getInstance() {
		return instance;
	}

	public void onClick(final int clickid, final String par1, final String par2,
			final AdapterView<?> parent, final View view, final int position,
			final CallBackClickHandler cb) {

		// When enabled, clicks closer together than dtime ms are dropped
		if (isOpen == false) {
			cb.onClickMonkey(clickid, par1, par2, parent, view, position);
		} else {
			long time = System.currentTimeMillis();
			// ctime1 moves only on forwarded clicks; with ctime1 at 1000 and dtime 300, a click at
			// 1250 is dropped and one at 1301 goes through.
			if (time > ctime1 + dtime) {
				ctime1 = time;
				cb.onClickMonkey(clickid, par1, par2, parent, view, position);
			}
		}
	}

	private CallBackClickHandler mCB;
	private int mClickId;
	private String mPar1;
	private String mPar2;
	private AdapterView<?> mparent;
	private View mview;
	private int mposition;

	/**
	 * Bound to the Looper of the thread that first loads this class, since the singleton is
	 * created then.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			mCB.onClickMonkey(mClickId, mPar1, mPar2, mparent, mview, mposition);

		}

	};

	/**
	 * The constructor writes into the shared outer fields, so a newer task overwrites the click
	 * that an older one will replay.
	 */
	class MyTask extends TimerTask {

		public MyTask(int clickid, String par1, String par2,
				CallBackClickHandler cb, AdapterView<?> parent, View view,
				int position) {
			mClickId = clickid;
			mPar1 = par1;
			mPar2 = par2;
			mCB = cb;
			mparent = parent;
			mview = view;
			mposition = position;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}

	}

}
