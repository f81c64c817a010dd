/*
 * Shows one page per day of a baby's health records in a ViewPager, loaded from the network ten
 * days at a time. onCome resets everything and asks for the ten days ending today whenever the
 * selected baby changes. netHandle parses the reply on a worker thread, then on the UI thread puts
 * each day's HealthInfo at the front of a HealthData keyed by yyyyMMdd date, so pages run from
 * oldest to newest. onPageSelected tracks the current page, shows or hides the arrows, keeps the
 * chosen day's figures for sharing, and on reaching the oldest page asks for the ten days before
 * it. Clicks pass through MonkeyClick into onClickMonkey.
 */
package com.albevia.budiu.app.view.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.HealthInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bean.WorkHealth;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.JsonUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.ViewPagerScroller;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 健康互动
 *
 */
public class ViewHealth extends LVCBase implements View.OnClickListener, CallBackClickHandler, ViewPager.OnPageChangeListener {
	public static final String TAG = ViewHealth.class.getSimpleName();
	/**
	 * Keys under which onClickMonkey puts the chosen day's values into the Bundle it sends to the
	 * share view.
	 */
	public static final String SELECT_DATE = "select_date";
	public static final String SELECT_KM = "select_km";
	public static final String SELECT_CAL = "select_cal";
	public static final String SELECT_PACE = "select_pace";
	public static final String SELECT_TIPS = "select_tips";
	public static final String BIND_DAYS = "bind_days";
	private ViewGroup mRootView; // 根View
	private DialogUtils mDialog = DialogUtils.getInstance();

	private ViewPager viewpager;

	private ViewPagerAdapter adapter;// viewpager数据适配器
	private TextView tv_health_today;// 当前日期
	private HealthData mDataList;
	/**
	 * Entry count before a load, raised to 1 when empty; after the load the pager jumps to size -
	 * mflag. Example: 10 days held and 10 older days added gives 20 - 10 = 10, the page that was
	 * index 0 before. On the first load it gives size - 1, the newest day.
	 */
	private int mflag = 0;// 加载前的数据条数
	/**
	 * Set by onPageSelected and read by the arrow clicks and getCurView.
	 */
	private int mCurView = 0;// 当前item
	private String select_date;// 选中的日期
	private String select_km;// 选中的公里数
	private String select_cal;// 选中的卡路里
	private String select_pace;// 选中的配速
	private String select_tips;
	private String bind_days;
	private WorkHealth mWorkHealth;
	private String uid;// 用户id;
	private String mac;// mac地址

	/**
	 * Both dates are yyyyMMdd. A load covers the days after start_date up to and including
	 * end_date.
	 */
	private String start_date;// 开始日期
	private String end_date;// 结束日期
	private LinearLayout ly_health_bg;// 背景图片
	/**
	 * onCome compares this with cur_baby to decide whether to reset and reload.
	 */
	private String this_baby = ""; // 上次查看的宝宝
	private String cur_baby = ""; // 当前查看的宝宝
	private RelativeLayout re_turnleft;// 左向导
	private RelativeLayout re_turnright;// 右向导

	public ViewHealth(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 日期转换成秒
	 * 
	 * @param date
	 *            yyyyMMdd格式的日期
	 * @return 秒数字符串，解析失败时为null
	 */
	private String s_dateToSecons(String date) {

		// Parses in the default time zone, so the result is local midnight of that day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		long time = 0;
		try {
			Date dd = sdf.parse(date);
			time = dd.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		// Integer division turns milliseconds into whole seconds.
		return String.valueOf(time / 1000);
	}

	/**
	 * 日期转换成秒
	 * 
	 * @param date
	 *            yyyyMMdd格式的日期
	 * @return 秒数，解析失败时为0
	 */
	private long l_dateToSecons(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		long time = 0;
		try {
			Date dd = sdf.parse(date);
			time = dd.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure gives 0. The netHandle loop uses that value as its lower bound.
			return 0;
		}

		return time / 1000;
	}

	/**
	 * 秒转换成日期格式
	 * 
	 * @param l
	 *            秒数
	 */
	private String seconsToDate(long l) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		// Turns seconds back into milliseconds. For a local-midnight value from l_dateToSecons
		// this returns the same yyyyMMdd date.
		c.setTimeInMillis(l * 1000);
		Date date = c.getTime();
		return sdf.format(date);
	}

	/**
	 * 日期增加
	 */
	public static String dateAdd(String date, int days) {
		SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");
		Calendar canlendar = Calendar.getInstance();
		try {
			// If parsing fails, the exception is only printed and the calendar keeps the current
			// time, so the offset is applied to now.
			canlendar.setTimeInMillis(sdfd.parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.add carries across month and year ends, so subtracting 10 days from the 5th
		// lands in the previous month.
		canlendar.add(Calendar.DATE, days); // 日期加减
		Date c_date = canlendar.getTime();
		return sdfd.format(c_date);

	}

	/**
	 * 得到当前时间;
	 */
	private String nowTime() {
		// Returns today's local date in the same yyyyMMdd form as the other helpers.
		long now_second = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now_second);
		Date date = c.getTime();
		return sdf.format(date);
	}

	public void init() {
		super.init();
	}

	private boolean isInited = false;

	public void initView(ViewGroup view_root) {
		// Only the first non-null root is bound. Later calls do nothing, so listeners and the
		// adapter are set up once.
		if (view_root != null && !isInited) {
			Log.i(TAG, "initView");
			isInited = true;
			mRootView = view_root;
			re_turnleft = (RelativeLayout) view_root.findViewById(R.id.re_turnleft);
			re_turnright = (RelativeLayout) view_root.findViewById(R.id.re_turnright);
			re_turnleft.setOnClickListener(this);
			re_turnright.setOnClickListener(this);
			ViewPagerScroller viewPagerScroller = new ViewPagerScroller(getContext());
			ly_health_bg = (LinearLayout) view_root.findViewById(R.id.ly_health_bg);
			tv_health_today = (TextView) view_root.findViewById(R.id.tv_health_today);
			tv_health_today.setText(nowTime());

			viewpager = (ViewPager) view_root.findViewById(R.id.viewpager);
			viewPagerScroller.initViewPagerScroll(viewpager);
			viewpager.setOnPageChangeListener(this);
			// Each page the pager removes is handed to ViewPagerAdapter.release.
			viewpager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				@Override
				public void onChildViewAdded(View parent, View child) {
				}

				@Override
				public void onChildViewRemoved(View parent, View child) {
					ViewPagerAdapter.release(child);
				}
			});
			// Starts empty. The adapter keeps a reference, and setData swaps it when data is
			// reloaded.
			mDataList = new HealthData();
			adapter = new ViewPagerAdapter(this, mDataList);// 数据适配

			viewpager.setAdapter(adapter);

		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		// Applies the skin drawables to both arrow images with the flag true. delSkin makes the
		// same calls with false and runs from onLeave.
		SkinTools.getSkinDrawable(mRootView.findViewById(R.id.iv_turnleft), "viewhealth_health_left",
				1, true);

		SkinTools.getSkinDrawable(mRootView.findViewById(R.id.iv_turnright), "viewhealth_health_right",
				1, true);
	}

	public void delSkin() {
		SkinTools.getSkinDrawable(mRootView.findViewById(R.id.iv_turnleft), "viewhealth_health_left",
				1, false);

		SkinTools.getSkinDrawable(mRootView.findViewById(R.id.iv_turnright), "viewhealth_health_right",
				1, false);
	}

	@Override
	public void onCome() {
		changeSkin();
		Log.i(TAG, "onCome");
		// cur_baby is read from AppData each time the view is shown.
		cur_baby = AppData.getInstance().getString("cur_baby_mac", null);

		// Stores end_date before any reset below, so it holds the previous window's end, or null
		// before the first load.
		AppData.getInstance().putString("cur_health_date", end_date);

		// On a baby change, the work info, the data and the pager pages are all dropped and the
		// background is shown again. Then the ten days ending today are requested.
		if (cur_baby != this_baby) {
			mWorkHealth = null;
			mDataList = new HealthData();
			adapter.setData(mDataList);
			viewpager.removeAllViews();
			viewpager.getAdapter().notifyDataSetChanged();
			ly_health_bg.setVisibility(View.VISIBLE);
			this_baby = cur_baby;
			UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
			BabyInfo babyinfo = (BabyInfo) Constants.getObject("obj_cur_baby_info");
			uid = userinfo.uid;
			mac = babyinfo.mac;
			end_date = nowTime();// 得到当前时间;
			// With end_date as today, the loop in netHandle walks from today down to start_date +
			// 1 day, which is ten days.
			start_date = dateAdd(end_date, -10);
			mDialog.showPDnow("正在提交数据请稍候...");
			NetAPI.requestHealthHomeNew(getIdentity(), uid, mac, start_date, end_date);
		}

	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public void viewHandle(final Request data) {
	}

	@Override
	public void netHandle(final Request data) {
		// Handles only "get_health" replies tagged with this view's identity.
		if (data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
			String api = data.getStringExtra("net_response_api");
			if ("get_health".equals(api)) {
				mDialog.DisMissPDnow();

				// JSON parsing runs on ThreadHandler's thread. Every view change is posted back to
				// UIHandler.
				ThreadHandler.getInstance().send(new Runnable() {

					@Override
					public void run() {
						String result = data.getStringExtra("net_response_result");

						JsonParser parser = new JsonParser();

						JsonObject obj = (JsonObject) parser.parse(result);

						// Type 0 is handled as success and type 1 as failure.
						switch (data.getIntExtra("net_response_type", -1)) {
						case 0: {
							// 解析数据
							final JsonObject info_obj = obj.get("data").getAsJsonObject();
							final Gson gson = new Gson();
							mflag = mDataList.size();
							if (mflag == 0) {
								mflag = 1;
							}
							WorkHealth workhealth = gson.fromJson(info_obj.get("work"), WorkHealth.class);
							// Only the first work object after a reset is kept. Its start, in
							// seconds, is stored as cur_health_start_date, which onPageSelected
							// checks before fetching older days.
							if (mWorkHealth == null && workhealth != null) {
								AppData.getInstance().putString("cur_health_start_date",
										seconsToDate(Long.valueOf(workhealth.start)));// 传输起始日期
								mWorkHealth = workhealth;
							}

							UIHandler.getInstance().post(new Runnable() {
								@SuppressLint("InflateParams")
								@Override
								public void run() {
									long i;
									// Steps back one day (86400 s) at a time from end_date's
									// midnight, using the second count as the JSON key. Inserting
									// each day at index 0 while walking backward leaves the list
									// ordered oldest to newest.
									for (i = l_dateToSecons(end_date); i > l_dateToSecons(start_date); i -= 86400l) {

										HealthInfo healthinfo = gson.fromJson(info_obj.get(String.valueOf(i)),
												HealthInfo.class);
										if (healthinfo != null) {
											String key = seconsToDate(i);

											// 如果已经有了当天的信息了，就不再添加了
											if (mDataList != null && mDataList.containsKey(key)) {
												return;
											}

											mDataList.add(0, key, healthinfo);
										}
									}
									adapter.setData(mDataList);
									adapter.notifyDataSetChanged();
									ly_health_bg.setVisibility(View.INVISIBLE);
									viewpager.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									// Restores the page the user was on before the load; see
									// mflag.
									viewpager.setCurrentItem(mDataList.size() - mflag, false);
									// With a single day there is nowhere to move, so both arrows
									// are hidden.
									if (mDataList.size() == 1) {
										re_turnleft.setVisibility(View.INVISIBLE);
										re_turnright.setVisibility(View.INVISIBLE);
									}
								}
							});

						}

							break;
						case 1: {

							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.showToast("Invalid response data");
									}
								});
							} else {
								// The failure text from "data" is shown as a toast only when it is
								// not empty.
								final String str = JsonUtil.getText(obj.get("data"));
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										if (!TextUtils.isEmpty(str)) {
											mDialog.showToast(str);
										}
									}
								});
							}
						}
							break;
						default:
							break;
						}

					}
				});

			}

		}

	}

	/**
	 * 
	 * 点击交给MonkeyClick处理;
	 */
	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
		if (view != null) {

			// With one entry the index is forced to 0, so neither arrow moves the pager.
			if (mDataList.size() == 1) {
				mCurView = 0;
			}
			Request rqt = new Request();
			switch (view.getId()) {
			// Each arrow moves one page with animation and does nothing at its end of the list.
			case R.id.re_turnleft:
				if (mCurView != 0) {
					viewpager.setCurrentItem(mCurView - 1, true);
				}
				break;
			case R.id.re_turnright:
				if (mCurView != mDataList.size() - 1) {
					viewpager.setCurrentItem(mCurView + 1, true);
				}
				break;
			// Sends the chosen day's values to the share view with action type 2, then sends the
			// main view action type 0 with the share view's id.
			case R.id.img_share:

				Bundle bind = new Bundle();
				bind.putString(SELECT_DATE, select_date);
				bind.putString(SELECT_KM, select_km);
				bind.putString(SELECT_CAL, select_cal);
				bind.putString(SELECT_PACE, select_pace);
				bind.putString(SELECT_TIPS, select_tips);
				bind.putString(BIND_DAYS, bind_days);
				rqt.putExtra("view_action_type", 2);
				rqt.putExtra("view_action_result", bind);
				updateView(R.id.view_health_pkshare, rqt);
				rqt = new Request();
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_health_pkshare);
				updateView(R.id.activity_main, rqt);
				break;
			case R.id.img_return:
				// Jumps without animation to the last page, the newest day.
				viewpager.setCurrentItem(mDataList.size() - 1, false);
				break;
			}
		}
	}

	/**
	 * 
	 * 自定义一个存放数据的类;
	 */
	public static class HealthData {

		/**
		 * Three structures are kept in step by add: key to item, items in page order, and item
		 * back to key, which getKey uses.
		 */
		private HashMap<String, HealthInfo> mIdx = new HashMap<String, HealthInfo>();

		private List<HealthInfo> mDataList = new ArrayList<HealthInfo>();

		/**
		 * Keyed by HealthInfo itself, so lookups depend on HealthInfo's equals and hashCode.
		 */
		private HashMap<HealthInfo, String> mKey = new HashMap<HealthInfo, String>();

		/**
		 * Inserts at position idx in the list. A repeated key would replace the map entries while
		 * the list kept both items, so netHandle checks containsKey first.
		 */
		public void add(int idx, String key, HealthInfo info) {
			mDataList.add(idx, info);
			mIdx.put(key, info);
			mKey.put(info, key);
		}

		/**
		 * 得到指定key的数据集
		 */
		public HealthInfo get(String key) {
			return mIdx.get(key);
		}

		/**
		 * 得到指定索引的数据集
		 */
		public HealthInfo get(int idx) {
			return mDataList.get(idx);
		}

		/**
		 * 得到指定索引的键值
		 */
		public String getKey(int idx) {
			return mKey.get(mDataList.get(idx));
		}

		public int size() {
			return mDataList.size();
		}

		public boolean containsKey(String key) {
			return mIdx.containsKey(key);
		}
	}

	public void setTextImag(TextView tv_view, int resId) {
		Drawable drawable = getContext().getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's minimum size and it goes on the left.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Six labels four hours apart, starting at midnight.
	 */
	String[] mMonths = { "00:00", "04:00", "08:00", "12:00", "16:00", "20:00" };

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The index is stored at once, and the rest runs later on the UI thread.
		mCurView = arg0;
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String mDate = AppData.getInstance().getString("cur_health_start_date", null);
				// Older days are fetched only on the first page, with more than one day held, and
				// when the work start date is on or before start_date. Fixed-width yyyyMMdd
				// strings compare in date order.
				if (mCurView == 0 && mDate != null && mDate.compareTo(start_date) <= 0 && mDataList.size() != 1) {
					// The new window ends at the old start_date, which the previous loop left out,
					// so the two windows do not share a day.
					end_date = start_date;
					start_date = dateAdd(start_date, -10);
					mDialog.showPDnow("正在提交数据请稍候...");
					NetAPI.requestHealthHomeNew(getIdentity(), uid, mac, start_date, end_date);
				}
				// Every page, the last (the newest day held) included, takes its key from the list.
				select_date = mDataList.getKey(mCurView);
				if (mCurView == mDataList.size() - 1) {
					re_turnright.setVisibility(View.INVISIBLE);
				} else {
					if (!re_turnright.isShown()) {
						re_turnright.setVisibility(View.VISIBLE);
					}
				}
				if (mCurView == 0) {
					re_turnleft.setVisibility(View.INVISIBLE);
				} else {
					if (!re_turnleft.isShown()) {
						re_turnleft.setVisibility(View.VISIBLE);
					}
				}
				// The day's HealthInfo is published through Constants for other views and may be
				// null there. The share values are updated only when it is not null.
				HealthInfo healthinfo = mDataList.get(select_date);
				Constants.putObject("obj_cur_baby_healthinfo_item", healthinfo);
				if (healthinfo != null) {
					select_cal = healthinfo.calories.content;
					select_km = healthinfo.km.content;
					select_pace = healthinfo.pace.content;
				}

				// Tips and day count come from the work object that is kept after each reset.
				WorkHealth workhealth = mWorkHealth;
				if (workhealth != null) {
					select_tips = workhealth.tips;
					bind_days = workhealth.content;
				}
			}
		});

	}

	public View getCurView() {
		// Finds the child whose tag equals the current index. findViewWithTag returns null when no
		// child has that tag.
		return viewpager.findViewWithTag(mCurView);
	}

	public int getCurViewIdx() {
		return mCurView;
	}

}
