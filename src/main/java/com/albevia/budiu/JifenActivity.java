/*
 * Shows a brief points notice and closes itself. onCreate reads "event_type" and "jifen_sum" from
 * the launching intent and stores the sum under "jifen_acount" through Constants. onResume posts a
 * task that picks an image by event name and formats the sum into the jifen_2 string. The activity
 * finishes 3000 ms after each onStart, on any touch that no child view handles, or on a click of
 * the background or the points frame. The UIObservableHandler methods are empty.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.squareup.leakcanary.RefWatcher;

import java.util.logging.Handler;

public class JifenActivity extends Activity implements UIObservableHandler,View.OnClickListener{
	private static final String TAG = JifenActivity.class.getSimpleName();
	private ImageView mImgEvent;
	private String event;
	private boolean first=true;
	private TextView mJifenNum;
	private String jifen_num;
	private FrameLayout mFrJifen;
	private LinearLayout mScreen_bg;
	private Handler hander=null;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG,"onNewIntent");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"onCreate");
		// 内存泄漏检测
		RefWatcher refWatcher = BudiuApplication.getRefWatcher(this);
        refWatcher.watch(this);
		setContentView(R.layout.activity_jifen);
		mImgEvent=(ImageView)findViewById(R.id.img_add_jifen_type);
		
		mJifenNum=(TextView)findViewById(R.id.tv_all_jifen);
		mFrJifen=(FrameLayout)findViewById(R.id.fr_jifen);
		mScreen_bg = (LinearLayout)findViewById(R.id.screen_bg);
		// Both the background and the points frame finish the activity when clicked, see onClick.
		mScreen_bg.setOnClickListener(this);
		mFrJifen.setOnClickListener(this);
		
		Intent intent=getIntent();
		event=intent.getStringExtra("event_type");
		jifen_num=intent.getStringExtra("jifen_sum");
		// getStringExtra gives null when "jifen_sum" is absent, and that null is what gets stored
		// and later formatted.
		Constants.putString("jifen_acount", jifen_num);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG,"onStart");
		
		// Schedules finish() 3000 ms later on UIHandler; each new onStart schedules another one.
		UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 3000);
		

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
		UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				// Requires "event_type" in the intent, since a null event makes equals throw; e.g.
				// "Share" shows jifen_first_share, and an unknown name leaves image and text as
				// they are.
				if (event.equals("FirstOpen")) {
					SkinTools.getSkinDrawable(mImgEvent, "jifen_first_open", 1, true);
					// The sum is substituted into the jifen_2 format string, so a sum of "20"
					// fills the first placeholder with 20.
					mJifenNum.setText(String.format(getResources().getString(R.string.jifen_2),jifen_num));
				}else if (event.equals("GetReal")) {
					SkinTools.getSkinDrawable(mImgEvent, "jifen_five_location", 1, true);
					mJifenNum.setText(String.format(getResources().getString(R.string.jifen_2),jifen_num));
				}else if (event.equals("Feedback")) {
					SkinTools.getSkinDrawable(mImgEvent, "jifen_first_feedback", 1, true);
					mJifenNum.setText(String.format(getResources().getString(R.string.jifen_2),jifen_num));
				}else if (event.equals("Share")) {
					SkinTools.getSkinDrawable(mImgEvent, "jifen_first_share", 1, true);
					mJifenNum.setText(String.format(getResources().getString(R.string.jifen_2),jifen_num));
				}
				
				
			}
		});
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG,"onPause");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG,"onSaveInstanceState");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG,"onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy");
		// Calls SkinTools on the image view with the same image name and the last argument false,
		// and then swaps in the activity_null layout.
		SkinTools.getSkinDrawable(mImgEvent, "jifen_first_share", 1, false);
		setContentView(R.layout.activity_null);
	}

	@Override
	public void updateView(int target, Request data) {
		
	}

	@Override
	public void viewHandle(Request rqt) {
		
	}

	@Override
	public void netHandle(Request rqt) {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so tapping an area
		// without a handler closes the notice; the event still goes to the superclass.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View view) {
		// Both known ids finish the activity; clicks from any other id are ignored.
		switch (view.getId()) {
		case R.id.screen_bg:
			finish();
			break;

		case R.id.fr_jifen:
			finish();
			break;
		}
	}

}
