/*
 * Provides a vertical layout with a pull-down header placed at the top, dragged through touch
 * events that the caller routes to it as a listener. While dragging, the header's bottom margin
 * follows half the drag distance, and an image inside it is rescaled to the visible header height.
 * On release past the threshold RefreshingTask runs, stepping the margin to 0 and calling the
 * listener's onRefresh on its background thread. A shorter pull runs HideHeaderTask instead, which
 * steps the margin back to the hidden value. onLayout must have run before the first touch,
 * because onTouch reads headerLayoutParams, which stays null until then.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;

/**
 * The class never registers itself as a touch listener, so a caller must attach it to a view for
 * dragging to work.
 */
public class SetScrollableView extends LinearLayout implements View.OnTouchListener {
	/**
     * 下拉刷新的回调接口
     */
    public interface PullToRefreshListener {

        /**
         * 刷新时会去回调此方法，在方法内编写具体的刷新逻辑。注意此方法是在子线程中调用的，
         * 你可以不必另开线程来进行耗时操作。
         */
        void onRefresh();

    }
    
	/**
	 * 下拉状态
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;
	
	/**
	 * 释放立即刷新状态
	 */
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	
	/**
	 * 刷新中状态
	 */
	public static final int STATUS_REFRESHING = 2;
	
	/**
	 * 刷新完成或未刷新状态
	 */
	public static final int STATUS_REFRESH_FINISHED = 3;
	
	/**
	 * 下拉头部回滚的速度
	 */
	public static final int SCROLL_SPEED = -20;
	
	/**
	 * 一分钟的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_MINUTE = 60 * 1000;
	
	/**
	 * 一小时的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_HOUR = 60 * ONE_MINUTE;
	
	/**
	 * 一天的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_DAY = 24 * ONE_HOUR;
	
	/**
	 * 一月的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_MONTH = 30 * ONE_DAY;
	
	/**
	 * 一年的毫秒值，用于判断上次的更新时间
	 */
	public static final long ONE_YEAR = 12 * ONE_MONTH;
	
	/**
	 * Set true while a move is being handled and false on a press or on an early exit from a move.
	 * Being public static, it is shared by all instances.
	 */
	public static boolean result = false;
	
	/**
	 * This class only clears it on a press. While some other code holds it true, move events do no
	 * dragging.
	 */
	public static boolean state = false;
	
	/**
	 * 上次更新时间的字符串常量，用于作为SharedPreferences的键值
	 */
	private static final String UPDATED_AT = "updated_at";
	
	/**
	 * 下拉刷新的回调接口
	 */
	private PullToRefreshListener mListener;
	
	/**
	 * 用于存储上次更新时间
	 */
	private SharedPreferences preferences;
	
	/**
	 * 下拉头的View
	 */
	private View header;
	private ImageView show_anim;
	private LinearLayout ly_poll_layout;

	/**
	 * 下拉头的布局参数
	 */
	private ViewGroup.MarginLayoutParams headerLayoutParams;

	/**
	 * 上次更新时间的毫秒值
	 */
	private long lastUpdateTime;
	
	/**
	 * 为了防止不同界面的下拉刷新在上次更新时间上互相有冲突，
	 * 使用id来做区分
	 */
	private int mId = -1;
	
	/**
	 * 当前处理什么状态，可选值有STATUS_PULL_TO_REFRESH, STATUS_RELEASE_TO_REFRESH,
	 * STATUS_REFRESHING 和 STATUS_REFRESH_FINISHED
	 */
	private int currentStatus = STATUS_REFRESH_FINISHED;
	
	/**
	 * 记录上一次的状态是什么
	 */
	private int lastStatus = currentStatus;
	
	/**
	 * 手指按下时的屏幕纵坐标
	 */
	private float yDown;
	
	/**
	 * 在被判定为滚动之前用户手指可以移动的最大值。
	 */
	private int touchSlop;
	
	/**
	 * 是否已加载过一次layout，这里onLayout中的初始化只需加载一次
	 */
	private boolean loadOnce;
	
	/**
	 * 当前是否可以下拉
	 */
	private boolean ableToPull;
	/**
	 * The image's size at first layout, used as the base that updateAnimView scales.
	 */
	private int anim_width;
	private int anim_height;
	/**
	 * 下拉头隐藏时的底部边距（下拉头高度一半的负值）
	 */
	private int hideHeaderHeight;

	/**
	 * 下拉刷新控件的构造函数，会在运行时动态添加一个下拉头的布局。
	 * @param context
	 * @param attrs
	 */
	public SetScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);   
		// Added at index 0 below, so the header sits above any children declared in XML.
		header = LayoutInflater.from(context).inflate(R.layout.setpull_view, null, true);

		show_anim = (ImageView) header.findViewById(R.id.ima_imagebgtest);
		// Downward drags shorter than this many pixels are not treated as pulls.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
		
		Handler handler = new Handler();
		
		// Skipped if onLayout has not set headerLayoutParams within 500 ms; onLayout updates it then.
		handler.postDelayed(new Runnable(){  
            @Override  
            public void run() {  
          	  	if (headerLayoutParams != null) {
          	  		updateAnimView();
          	  	}
            }  
           }, 500); //延时500毫秒  
	}
	
	/**
	 * 按下拉头当前的可见高度缩放并居中动画图片
	 */
	private void  updateAnimView(){
		float src_height = header.getHeight();
		// bottomMargin is negative while the header is partly hidden, so this is the visible
		// height. For example, a 200 px header with margin -100 gives scale 0.5, so an 80x80 image
		// becomes 40x40 at y (100 - 40) / 2 = 30.
		float dst_height = header.getHeight() + headerLayoutParams.bottomMargin;
		
		float scale = dst_height / src_height;
		
		int w = (int)(anim_width*scale);
		int h = (int)(anim_height*scale);
		
		show_anim.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
	   	show_anim.setX((header.getWidth() - w)/2);
	   	show_anim.setY((header.getHeight() + headerLayoutParams.bottomMargin - h)/2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only on the first changed layout. A 200 px header gives hideHeaderHeight -100. The
		// margin starts at 0 and is first moved to the hidden value by setIsAbleToPull on the next
		// touch.
		if (changed && !loadOnce) {
			anim_width = show_anim.getWidth();
			anim_height = show_anim.getHeight();
			hideHeaderHeight = -(header.getHeight()/2);
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.bottomMargin = 0;
			loadOnce = true;
			updateAnimView();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs before the switch on every event, so a release starts either task from
		// hideHeaderHeight rather than from the dragged margin.
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				result = false;
				state = false;
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if(!state){
					result = true;
					float yMove = event.getRawY();
					int distance = (int) (yMove - yDown);
					// 如果手指是上滑状态，并且下拉头是完全隐藏的，就屏蔽下拉事件
					if (distance <= 0 && headerLayoutParams.bottomMargin <= hideHeaderHeight) {
						result = false;
						return false;
					}
					// Also rejects any upward drag while the header is not fully hidden, since
					// such a distance is below touchSlop.
					if (distance < touchSlop) {
						result = false;
						return false;
					}
					if (currentStatus != STATUS_REFRESHING) {
						// The switch happens once the drag exceeds the header height. With a 200
						// px header, a 250 px drag gives 125 - 100 = 25 and release-to-refresh,
						// while 150 px gives -25 and pull.
						if (distance / 2 + hideHeaderHeight > 0) {
							currentStatus = STATUS_RELEASE_TO_REFRESH;
						} else {
							currentStatus = STATUS_PULL_TO_REFRESH;
						}
						//updatebottommargin
						headerLayoutParams.bottomMargin = distance / 2 + hideHeaderHeight;
						header.setLayoutParams(headerLayoutParams);
						updateAnimView();
					}
				}
				
				break;
			// Handles ACTION_UP, ACTION_CANCEL and every other action besides press and move.
			default:
				
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					// 松手时如果是释放立即刷新状态，就去调用正在刷新的任务
					new RefreshingTask().execute();
					
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					// 松手时如果是下拉状态，就去调用隐藏下拉头的任务
					new HideHeaderTask().execute();
					
				}
				break;
			}
			// The event is consumed only while pulling or ready to release, so touches in other
			// states reach other listeners.
			if (currentStatus == STATUS_PULL_TO_REFRESH
					|| currentStatus == STATUS_RELEASE_TO_REFRESH) {
				lastStatus = currentStatus;
				// 当前正处于下拉或释放状态，消费该触摸事件
				return true;
			}else return false;
		}
		return false;
	}

	/**
	 * 给下拉刷新控件注册一个监听器。
	 * @param listener
	 *            监听器的实现。
	 * @param id
	 *            为了防止不同界面的下拉刷新在上次更新时间上互相有冲突， 请不同界面在注册下拉刷新监听器时一定要传入不同的id。
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}
	
	/**
	 * 当所有的刷新逻辑完成后，记录调用一下，否则将一直处于正在刷新状态。
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// Stored under "updated_at" plus the id, for example "updated_at1" for id 1, so each
		// screen keeps its own time.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		new HideHeaderTask().execute();
	}

	/**
	 * 每次都需要在onTouch中第一个执行：把下拉头复位到隐藏位置，并允许下拉。
	 * 
	 * @param event
	 */
	private void setIsAbleToPull(MotionEvent event) {
		if(headerLayoutParams.bottomMargin != hideHeaderHeight){
			headerLayoutParams.bottomMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			updateAnimView();
		}
		ableToPull = true;
	}
	
	/**
	 * 用于在后台任务中暂停当前线程
	 */
	private void sleep(int shijian){
		try {
			// An interrupt is only printed, and the animation step continues.
			Thread.sleep(shijian);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 后台任务，用于将下拉头隐藏的。
	 * 
	 */
	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Steps by -20 every 10 ms. From 0 to a hidden value of -100 it publishes -20, -40,
			// -60 and -80, and onPostExecute applies -100.
			int bottommargin = headerLayoutParams.bottomMargin;
			while (true) {
				bottommargin = bottommargin + SCROLL_SPEED;
				if (bottommargin <= hideHeaderHeight) {
					bottommargin = hideHeaderHeight;
					break;
				}
				publishProgress(bottommargin);
				sleep(10);
			}
			return bottommargin;
		}

		@Override
		protected void onProgressUpdate(Integer... bottommargin) {
			// Runs on the UI thread, so the layout changes are made there and not in
			// doInBackground.
			headerLayoutParams.bottomMargin = bottommargin[0];
			header.setLayoutParams(headerLayoutParams);
			updateAnimView();
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			headerLayoutParams.bottomMargin = topMargin;
			header.setLayoutParams(headerLayoutParams);
			currentStatus = STATUS_REFRESH_FINISHED;
			updateAnimView();
		}
	}
	
	/**
	 * 后台任务，用于将下拉头逐步回滚到位，并执行刷新操作。
	 * 
	 */
	class RefreshingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// From 50 it publishes 30 and 10. The next step, -10, is clamped to 0, and 0 is
			// published once more so the header rests fully shown.
			int topMargin = headerLayoutParams.bottomMargin;
			while (true) {
				topMargin = topMargin + SCROLL_SPEED;
				if (topMargin <= 0) {
					topMargin = 0;
					break;
				}
				publishProgress(topMargin);
				sleep(10);
			}
			// Written on the background thread. While it holds, move events in onTouch leave the
			// margin untouched.
			currentStatus = STATUS_REFRESHING;
			publishProgress(0);
			if (mListener != null) {
				// onRefresh runs on this background thread, before which the header is already
				// fully shown.
				mListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... bottommargin) {
			headerLayoutParams.bottomMargin = bottommargin[0];
			header.setLayoutParams(headerLayoutParams);
			updateAnimView();
		}

	}
	
	

}
