/*
 * Builds one page per day for a health pager from ViewHealth.HealthData, and handles taps on the
 * page buttons. Each page gets a background band and a 48-bar chart, both colored by step count:
 * under 1500 is green, 1500 to 4999 is amber, and 5000 and up is red. It also shows a weather
 * icon, the step, calorie and km values, and a trend icon. instantiateItem sets mAxisLineColor and
 * mThemeColor before initChart and setData read them, so those fields carry state from one call to
 * the next. Taps go through MonkeyClick into onClickMonkey, which redraws the page that is
 * currently visible in ViewHealth.
 */
package com.albevia.budiu.app.view.health;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.bean.HealthInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.skin.SkinTools;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewPagerAdapter extends PagerAdapter implements
		View.OnClickListener, CallBackClickHandler
{

	private static final String TAG = "ViewPagerAdapter";
	/**
	 * Held by reference from the constructor or setData(HealthData); getCount, instantiateItem and
	 * onClickMonkey all index into it.
	 */
	private ViewHealth.HealthData mData;
	/**
	 * Owning view; supplies the visible page and its index for button taps, and receives any click
	 * this adapter does not handle itself.
	 */
	private ViewHealth mHealthView;
	String[] mMonths =
	{ "00:00", "04:00", "08:00", "12:00", "16:00", "20:00" };

	String[] mMonths_beifen =
	{ "1", "2", "08:00", "12:00", "16:00", "20:00" };

	/**
	 * Colors chosen in instantiateItem from the page's step count and then read by initChart and
	 * setData, so they hold the values of the page built most recently.
	 */
	int mAxisLineColor;
	int mThemeColor;
	int mGridlineColor = 335544320;
	/**
	 * Overwritten on every instantiateItem, so these point at the page built last, not at the
	 * visible one.
	 */
	BarChart mChart;
	HealthInfo health;
	/**
	 * Largest of the 48 chart values, recomputed in initChart; it stays 0 when every value is 0 or
	 * negative.
	 */
	int mFlag;

	public ViewPagerAdapter(ViewHealth curView, ViewHealth.HealthData data)
	{
		mHealthView = curView;
		mData = data;
	}

	/**
	 * Returns today's date as yyyyMMdd, in the same form as the page keys, so initViewPager can
	 * compare the two with equals.
	 */
	private String nowTime()
	{
		Object longTime = System.currentTimeMillis();
		SimpleDateFormat m_format = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((Long) longTime);
		Date date = calendar.getTime();
		String str = m_format.format(date);
		return str;
	}

	@Override
	public int getCount()
	{
		// A null data set gives an empty pager instead of a NullPointerException.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		// instantiateItem returns the page View itself as the key object, so an identity check is
		// enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View mCurView = null;

		// A position past the end adds nothing and returns null.
		if (position < mData.size())
		{
			String select_date = mData.getKey(position);
			health = mData.get(position);
			mCurView = initViewPager(container.getContext(), select_date,
					health);
			mChart = (BarChart) mCurView.findViewById(R.id.chart);
			// Integer.valueOf throws NumberFormatException if pace.content is not an integer.
			// Example: "3200" falls in 1500..4999 and gives amber. The axis line uses the same RGB
			// as the bars with a lower alpha byte.
			if (Integer.valueOf(health.pace.content) < 1500)
			{
				mAxisLineColor = 0x4c0ec000;
				mThemeColor = 0xff0ec000;
			}
			else if (Integer.valueOf(health.pace.content) >= 1500
					&& Integer.valueOf(health.pace.content) < 5000)
			{
				mAxisLineColor = 0x4cffab00;
				mThemeColor = 0xffffab00;
			}
			else
			{
				mAxisLineColor = 0x4cff4e37;
				mThemeColor = 0xffff4e37;
			}

			// This must run after the color branch above, because initChart and setData read
			// mAxisLineColor and mThemeColor.
			initChart(mChart, health);

			// The position tag is what destroyItem uses to find this page again with
			// findViewWithTag.
			mCurView.setTag(position);
			container.addView(mCurView, 0);
		}

		return mCurView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The page is looked up by the tag set in instantiateItem, not taken from the object
		// argument. If no child carries this tag, nothing is removed.
		View view = container.findViewWithTag(position);
		if (view != null)
		{
			container.removeView(view);
			View oldView = view.findViewById(R.id.re_bindlist_item);
			// Skin drawables are released only when the page contains re_bindlist_item.
			if (oldView != null)
			{
				ViewPagerAdapter.release(view);
			}
		}
	}

	@Override
	public void finishUpdate(ViewGroup arg0)
	{
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1)
	{
	}

	@Override
	public Parcelable saveState()
	{
		// No pager state is saved, and restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void startUpdate(ViewGroup arg0)
	{
	}

	/**
	 * Configures a chart that ignores touch, sets the right axis from the peak value, then fills
	 * it through setData. It needs data.data to hold at least 48 entries, each one parseable as an
	 * integer.
	 */
	private void initChart(BarChart mChart, HealthInfo data)
	{
		// BarChart : not zoom and move
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setTouchEnabled(false);
		mChart.setHighlightEnabled(false);

		mChart.setDescription("");

		mChart.setMaxVisibleValueCount(60);

		// no pinch-zoom
		mChart.setPinchZoom(false);

		// Animates 1000 ms along x and 3000 ms along y, so the bars finish rising after the x
		// sweep.
		mChart.animateXY(1000, 3000);

		// background
		mChart.setDrawGridBackground(false);

		// ///X/////////////////////////////////////////////////
		XAxis xAxis = mChart.getXAxis();
		// 显示位置
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		// 显示边线
		xAxis.setDrawAxisLine(true);
		// The axis line takes the translucent theme color picked in instantiateItem.
		xAxis.setAxisLineColor(mAxisLineColor);
		xAxis.setTextColor(0xff333333);

		// 隐藏text
		xAxis.setDrawLabels(false);
		xAxis.setSpaceBetweenLabels(0);

		// ///Y//////////////////////////////////////////////////
		ValueFormatter custom = new MyValueFormatter();

		// 左边
		YAxis Left = mChart.getAxisLeft();
		// 网格
		Left.setDrawGridLines(false);
		Left.setDrawLabels(false);
		Left.setDrawAxisLine(false);

		// 右边
		YAxis Right = mChart.getAxisRight();
		Right.setDrawAxisLine(false);

		mFlag = 0;

		// Finds the peak over the 48 slots. mFlag starts at 0, so it ends as 0 when every value is
		// 0 or negative.
		for (int i = 0; i < 48; i++)
		{
			String str = data.data[i].content;
			int flag = Integer.valueOf(str);
			if (mFlag < flag)
				mFlag = flag;

		}
		// An all-zero day keeps three grid lines but hides the right-axis labels. Any positive
		// value, such as a peak of 120, shows labels formatted by MyValueFormatter.
		if (mFlag == 0)
		{
			Right.setDrawGridLines(true);
			Right.setGridColor(mGridlineColor);
			Right.setLabelCount(3);
			Right.setDrawLabels(false);
		}
		else
		{
			Right.setDrawGridLines(true);
			Right.setGridColor(mGridlineColor);
			Right.setLabelCount(3);
			Right.setDrawLabels(true);
			Right.setTextColor(0xffBEBEBE);
			Right.setValueFormatter(custom);
		}

		// legend 隐藏底部数据
		Legend l = mChart.getLegend();
		l.setEnabled(false);

		// 48 bars are built, one per entry of data.data.
		setData(48, data, mChart);

	}

	/**
	 * 设置数据
	 */
	private void setData(int count, HealthInfo data, BarChart mChart)
	{
		// Null data leaves the chart without data.
		if (data != null)
		{

			// BarData needs one x string per entry. The x-axis labels are turned off in initChart,
			// so these strings are never drawn.
			ArrayList<String> xVals = new ArrayList<String>();
			for (int i = 0; i < count; i++)
			{
				xVals.add(mMonths[count % 6]);
			}

			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

			// Bar i sits at x index i, and its height is the slot string parsed as a float. A
			// non-numeric string throws NumberFormatException.
			for (int i = 0; i < count; i++)
			{
				String str = data.data[i].content;
				float flag = Float.valueOf(str);
				yVals1.add(new BarEntry(flag, i));
			}

			BarDataSet set1 = new BarDataSet(yVals1, "km");
			// Each bar leaves 35% of its slot empty as a gap.
			set1.setBarSpacePercent(35f);
			set1.setDrawValues(false);

			// mThemeColor must already hold this page's band color, which instantiateItem sets
			// before calling initChart.
			set1.setColor(mThemeColor);

			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
			dataSets.add(set1);

			BarData mdata = new BarData(xVals, dataSets);
			mdata.setValueFormatter(new MyValueFormatter());
			mdata.setValueTextSize(10f);

			// set data
			mChart.setData(mdata);
		}
	}

	public void setData(ViewHealth.HealthData data)
	{
		// Only the reference is swapped here; no notify call is made, and pages already built keep
		// their old content.
		mData = data;
	}

	private void setWeatherIcon(View curView, String toMonth, HealthInfo data)
	{
		// The condition names are loaded as localized strings because the icon is picked by
		// matching them as substrings of the weather text.
		String str_sun = AppContext.getInstance().getContext()
				.getString(R.string.weather_sun);// 晴
		String str_suntocloud = AppContext.getInstance().getContext()
				.getString(R.string.weather_suntocloud);// 多云
		String str_cloud = AppContext.getInstance().getContext()
				.getString(R.string.weather_cloud);// 阴
		String str_rain1 = AppContext.getInstance().getContext()
				.getString(R.string.weather_rainda);// 大雨
		String str_rain2 = AppContext.getInstance().getContext()
				.getString(R.string.weather_rainzhong);// 中雨
		String str_rain3 = AppContext.getInstance().getContext()
				.getString(R.string.weather_rainxiao);// 小雨
		String str_rain4 = AppContext.getInstance().getContext()
				.getString(R.string.weather_rainzhen);// 阵雨
		String str_rain5 = AppContext.getInstance().getContext()
				.getString(R.string.weather_rainlei);// 雷阵雨
		String str_wu = AppContext.getInstance().getContext()
				.getString(R.string.weather_wu);// 雾
		String str_snoy = AppContext.getInstance().getContext()
				.getString(R.string.weather_snoy);// 雨加雪
		String str_yin = AppContext.getInstance().getContext()
				.getString(R.string.weather_yin);// 阴
		String str_null = AppContext.getInstance().getContext()
				.getString(R.string.weather_nullmessage);// 暂无信息
		String str_tmp = AppContext.getInstance().getContext()
				.getString(R.string.weather_tmp);// 温度

		// Null fields are replaced in place on the HealthInfo, so later reads of the same object
		// see the no-info text and an empty temperature.
		if (data.weather.content == null)
		{
			data.weather.content = str_null;
		}
		if (data.weather.temperature == null)
		{
			data.weather.temperature = "";
		}
		// The first substring that matches wins. A text that contains both the sun string and the
		// cloud string gets the sun icon, and thunder shower is tested before heavy rain. If
		// nothing matches, img_weather keeps its inflated image.
		if (data.weather.content.contains(str_sun))
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_qt", 1, true);// 晴
		}
		else if (data.weather.content.contains(str_suntocloud)
				|| data.weather.content.contains(str_cloud))// 多云，阴
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_qzdy", 1, true);
		}
		else if (data.weather.content.contains(str_rain5))// 雷阵雨
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_lzy", 1, true);
		}
		else if (data.weather.content.contains(str_rain1))// 大雨
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_dy", 1, true);

		}
		else if (data.weather.content.contains(str_rain3))// 小雨
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_xy", 1, true);
		}
		else if (data.weather.content.contains(str_rain2)
				|| data.weather.content.contains(str_rain4))// 中雨
															// ，阵雨
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_zy", 1, true);
		}
		else if (data.weather.content.contains(str_snoy))// 雨加雪
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_w", 1, true);
		}
		else if (data.weather.content.contains(str_wu))// 雾
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_wu", 1, true);
		}
		else if (data.weather.content.contains(str_yin))// 阴天
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_weather_yt", 1, true);
		}
		else if (data.weather.content.contains(str_null))// 暂无信息
		{
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.img_weather),
					"viewpageradapter_none_weather", 1, true);
		}

		// No-info text is shown alone. Otherwise the label shows the condition on one line and the
		// temperature plus the unit string on the next, for example condition, newline, "25" and
		// the unit.
		if (data.weather.content.contains(str_null))
		{
			String str = data.weather.content;
			((TextView) curView.findViewById(R.id.tv_air)).setText(str);
		}
		else
		{
			String str = data.weather.content + "\n"
					+ data.weather.temperature + str_tmp;
			((TextView) curView.findViewById(R.id.tv_air)).setText(str);
		}
	}

	/**
	 * 
	 * @param context
	 * @param toMonth
	 *            日期，格式 yyyyMMdd
	 * @return
	 */
	private View initViewPager(final Context context, String toMonth,
			final HealthInfo data)
	{
		// A null context returns null, which instantiateItem then dereferences.
		if (context == null)
		{
			return null;
		}
		View curView = null;
		// Inflated with no parent; instantiateItem attaches the result to the container itself.
		curView = LayoutInflater.from(context).inflate(
				R.layout.item_health_home, null);

		// Same step bands as the chart colors in instantiateItem: the background is green below
		// 1500, yellow from 1500 to 4999, and red from 5000.
		if (Integer.valueOf(data.pace.content) < 1500)
		{
			((RelativeLayout) curView.findViewById(R.id.re_health_info))
					.setBackgroundResource(R.drawable.health_bg_green);
		}
		else if (Integer.valueOf(data.pace.content) >= 1500
				&& Integer.valueOf(data.pace.content) < 5000)
		{
			((RelativeLayout) curView.findViewById(R.id.re_health_info))
					.setBackgroundResource(R.drawable.health_bg_yellow);
		}
		else
		{
			((RelativeLayout) curView.findViewById(R.id.re_health_info))
					.setBackgroundResource(R.drawable.health_bg_red);
		}
		SkinTools.getSkinDrawable(curView.findViewById(R.id.img_return),
				"viewpageradapter_return_today", 1, true);
		// 回到今天
		if (toMonth != null && toMonth.equals(nowTime()))
		{
			((TextView) curView.findViewById(R.id.tv_health_tittle))
					.setText(R.string.weather_teday);
			((ImageView) curView.findViewById(R.id.img_return))
					.setVisibility(View.INVISIBLE);
		}
		else
		// 以某天时间为头部
		{
			((TextView) curView.findViewById(R.id.tv_health_tittle))
					.setText(toMonth);
		}
		// 设置天气图标
		setWeatherIcon(curView, toMonth, data);
		((TextView) curView.findViewById(R.id.tv_steptext))
				.setText(R.string.step_text);
		((TextView) curView.findViewById(R.id.tv_stepvalue))
				.setText(data.pace.content);
		// The content is compared as the string "0", so a value such as "00" counts as non-zero.
		// For a non-zero day, a tip containing "%" picks the up icon and any other tip picks the
		// down icon.
		if (!data.pace.content.equals("0"))
		// 不为0//判断状态上升还是下降
		{
			if (data.pace.tips.contains("%"))
			{
				SkinTools.getSkinDrawable(
						curView.findViewById(R.id.img_diudiu),
						"viewpageradapter_step_up50", 1, true);// 上升50%
			}
			else
			{
				SkinTools.getSkinDrawable(
						curView.findViewById(R.id.img_diudiu),
						"viewpageradapter_step_low50", 1, true);// 下降50%
			}
		}
		else
		// 为0
		{
			SkinTools.getSkinDrawable(curView.findViewById(R.id.img_diudiu),
					"viewpageradapter_no_data", 1, true);
		}
		((TextView) curView.findViewById(R.id.tv_hint)).setText(data.pace.tips);
		// Every new page starts with the step button highlighted and the calorie and km buttons in
		// their normal state, which matches the step value shown above.
		SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_step),
				"viewpageradapter_step_select", 1, true);
		SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_calorie),
				"viewpageradapter_cal_normal", 1, true);
		SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_kilometre),
				"viewpageradapter_km_normal", 1, true);
		// 步数字体变色
		((TextView) curView.findViewById(R.id.tv_btn_step))
				.setTextColor(context.getResources().getColor(
						R.color.color_health_btn_color));
		((TextView) curView.findViewById(R.id.tv_btn_step_value))
				.setTextColor(context.getResources().getColor(
						R.color.color_health_btn_color));
		((TextView) curView.findViewById(R.id.tv_btn_step_value))
				.setText(data.pace.content);
		((TextView) curView.findViewById(R.id.tv_btn_calorie_value))
				.setText(data.calories.content);
		((TextView) curView.findViewById(R.id.tv_btn_kilometre_value))
				.setText(data.km.content);
		SkinTools.getSkinDrawable(
				curView.findViewById(R.id.img_share),
				"viewpageradapter_health_share", 1, true);
		// All five targets share this adapter as listener; onClick passes each tap on through
		// MonkeyClick.
		curView.findViewById(R.id.img_share).setOnClickListener(this);
		curView.findViewById(R.id.img_return).setOnClickListener(this);
		curView.findViewById(R.id.re_btn_step).setOnClickListener(this);
		curView.findViewById(R.id.re_btn_calorie).setOnClickListener(this);
		curView.findViewById(R.id.re_btn_kilometre).setOnClickListener(this);
		return curView;
	}

	@Override
	public void onClick(View view)
	{
		// The tap is passed on with this adapter as the callback handler. There is no parent or
		// tags, and the position is -1.
		MonkeyClick.getInstance().onClick(0, null, null, null,
				view, -1, this);
	}

	@Override
	public void onClickMonkey(int parent_id, String subTag, String parseString,
			AdapterView<?> parent, View view, int position)
	{
		if (view == null)
		{
			return;
		}
		// The page shown and the data read are the ones ViewHealth reports as current, not the
		// page the tapped view belongs to. A missing page or a null record ends the handler.
		View currentView = mHealthView.getCurView();

		HealthInfo healthinfo = mData.get(mHealthView.getCurViewIdx());
		if (currentView == null || healthinfo == null)
		{
			return;
		}
		switch (view.getId())
		{
		case R.id.re_btn_step: // 步数
			// initBtns first resets all three buttons to white text and normal icons, then only
			// the tapped one is highlighted.
			initBtns(currentView);
			((TextView) currentView.findViewById(R.id.tv_btn_step))
					.setTextColor(view
							.getResources()
							.getColor(R.color.color_health_btn_color));
			((TextView) currentView.findViewById(R.id.tv_btn_step_value))
					.setTextColor(view.getResources()
							.getColor(R.color.color_health_btn_color));
			SkinTools.getSkinDrawable(
					currentView.findViewById(R.id.iv_btn_step),
					"viewpageradapter_step_select", 1, true);
			((TextView) currentView.findViewById(R.id.tv_steptext))
					.setText(R.string.step_text);
			((TextView) currentView.findViewById(R.id.tv_stepvalue))
					.setText(healthinfo.pace.content);
			if (!healthinfo.pace.content.equals("0"))// 不为0
			{
				if (healthinfo.pace.tips.contains("%"))// 日均
				{
					SkinTools.getSkinDrawable(
							currentView.findViewById(R.id.img_diudiu),
							"viewpageradapter_step_up50", 1, true);
				}
				else
				// 低于日均
				{
					SkinTools.getSkinDrawable(
							currentView.findViewById(R.id.img_diudiu),
							"viewpageradapter_step_low50", 1, true);
				}

			}
			else
			// 为0
			{
				SkinTools.getSkinDrawable(
						currentView.findViewById(R.id.img_diudiu),
						"viewpageradapter_no_data", 1, true);
			}
			((TextView) currentView.findViewById(R.id.tv_hint))
					.setText(healthinfo.pace.tips);
			break;
		case R.id.re_btn_calorie: // 卡路里
			initBtns(currentView);
			((TextView) currentView.findViewById(R.id.tv_btn_calorie))
					.setTextColor(view
							.getResources()
							.getColor(R.color.color_health_btn_color));
			((TextView) currentView.findViewById(R.id.tv_btn_calorie_value))
					.setTextColor(view.getResources()
							.getColor(R.color.color_health_btn_color));
			SkinTools.getSkinDrawable(
					currentView.findViewById(R.id.iv_btn_calorie),
					"viewpageradapter_cal_select", 1, true);
			((TextView) currentView.findViewById(R.id.tv_steptext))
					.setText(R.string.expend_ka);
			((TextView) currentView.findViewById(R.id.tv_stepvalue))
					.setText(healthinfo.calories.content);
			String str_dog = AppContext.getInstance().getContext()
					.getString(R.string.calories_dog);
			String str_coco = AppContext.getInstance().getContext()
					.getString(R.string.calories_coco);
			String str_chips = AppContext.getInstance().getContext()
					.getString(R.string.calories_chips);
			// On a non-zero calorie day, the icon comes from the first of the three localized food
			// names found in the tip. When none is found, img_diudiu keeps whatever icon it showed
			// before.
			if (!healthinfo.calories.content.equals("0"))// 不为0
			{
				if (healthinfo.calories.tips.contains(str_dog))// 热狗
				{
					SkinTools.getSkinDrawable(
							currentView.findViewById(R.id.img_diudiu),
							"viewpageradapter_cal_hotdog", 1, true);
				}
				else if (healthinfo.calories.tips.contains(str_coco))// 可乐
				{
					SkinTools.getSkinDrawable(
							currentView.findViewById(R.id.img_diudiu),
							"viewpageradapter_cal_coke", 1, true);
				}
				else if (healthinfo.calories.tips.contains(str_chips))// 薯片
				{
					SkinTools.getSkinDrawable(
							currentView.findViewById(R.id.img_diudiu),
							"viewpageradapter_cal_chips", 1, true);
				}
				
			}
			else
			// 为0
			{
				SkinTools.getSkinDrawable(
						currentView.findViewById(R.id.img_diudiu),
						"viewpageradapter_no_data", 1, true);
			}
			((TextView) currentView.findViewById(R.id.tv_hint))
					.setText(healthinfo.calories.tips);
			break;
		case R.id.re_btn_kilometre: // 公里
			initBtns(currentView);
			((TextView) currentView.findViewById(R.id.tv_btn_kilometre))
					.setTextColor(view
							.getResources()
							.getColor(R.color.color_health_btn_color));
			((TextView) currentView.findViewById(R.id.tv_btn_kilometre_value))
					.setTextColor(view.getResources()
							.getColor(R.color.color_health_btn_color));
			SkinTools.getSkinDrawable(
					currentView.findViewById(R.id.iv_btn_kilometre),
					"viewpageradapter_km_select", 1, true);
			((TextView) currentView.findViewById(R.id.tv_steptext))
					.setText(R.string.step_kilermiter);
			((TextView) currentView.findViewById(R.id.tv_stepvalue))
					.setText(healthinfo.km.content);

			// Same rule as for steps: a non-zero value with "%" in the tip shows the up icon, and
			// any other tip shows the down icon.
			if (!healthinfo.km.content.equals("0"))// 不为0
			{
				if (healthinfo.km.tips.contains("%"))// 日均
				{
					SkinTools.getSkinDrawable(
							currentView.findViewById(R.id.img_diudiu),
							"viewpageradapter_km_up50", 1, true);
				}
				else
				// 低于日均
				{
					SkinTools.getSkinDrawable(
							currentView.findViewById(R.id.img_diudiu),
							"viewpageradapter_km_low50", 1, true);
				}

			}
			else
			// 为0
			{
				SkinTools.getSkinDrawable(
						currentView.findViewById(R.id.img_diudiu),
						"viewpageradapter_no_data", 1, true);
			}
			((TextView) currentView.findViewById(R.id.tv_hint))
					.setText(healthinfo.km.tips);
			break;
		default:
			// Ids handled elsewhere, such as the share and return images, go to ViewHealth's own
			// handler with the original arguments.
			mHealthView.onClickMonkey(parent_id, subTag, parseString, parent,
					view, position);
			break;
		}
	}

	/**
	 * Puts all three metric buttons back to white text and their normal skin icons. onClickMonkey
	 * calls it before highlighting one button.
	 */
	public void initBtns(View curView)
	{
		// 步数按钮恢复原样
		((TextView) curView.findViewById(R.id.tv_btn_step))
				.setTextColor(Color.parseColor("#ffffffff"));
		((TextView) curView.findViewById(R.id.tv_btn_step_value))
				.setTextColor(Color.parseColor("#ffffffff"));
		SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_step),
				"viewpageradapter_step_normal", 1, true);

		// 卡路里按钮恢复原样
		((TextView) curView.findViewById(R.id.tv_btn_calorie))
				.setTextColor(Color.parseColor("#ffffffff"));
		((TextView) curView.findViewById(R.id.tv_btn_calorie_value))
				.setTextColor(Color.parseColor("#ffffffff"));
		SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_calorie),
				"viewpageradapter_cal_normal", 1, true);

		// k米按钮恢复原样
		((TextView) curView.findViewById(R.id.tv_btn_kilometre))
				.setTextColor(Color.parseColor("#ffffffff"));
		((TextView) curView.findViewById(R.id.tv_btn_kilometre_value))
				.setTextColor(Color.parseColor("#ffffffff"));
		SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_kilometre),
				"viewpageradapter_km_normal", 1, true);

	}

	/**
	 * 不使用皮肤后，释放资源
	 */
	public static void release(View curView)
	{
		// Passes false for the same view and drawable-name pairs that the page building applied
		// with true. A null view does nothing.
		if (curView != null)
		{
			SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_step),
					"viewpageradapter_step_normal", 1, false);
			SkinTools.getSkinDrawable(curView.findViewById(R.id.iv_btn_calorie),
					"viewpageradapter_cal_normal", 1, false);
			SkinTools.getSkinDrawable(
					curView.findViewById(R.id.iv_btn_kilometre),
					"viewpageradapter_km_normal", 1, false);
			SkinTools.getSkinDrawable(curView.findViewById(R.id.img_diudiu),
					"viewpageradapter_no_data", 1, false);
			SkinTools.getSkinDrawable(curView.findViewById(R.id.img_return),
					"viewpageradapter_return_today", 1, false);
			SkinTools.getSkinDrawable(curView.findViewById(R.id.img_weather),
					"viewpageradapter_none_weather", 1, false);
			SkinTools.getSkinDrawable(curView.findViewById(R.id.img_share),
					"viewpageradapter_health_share", 1, false);
		}
	}

}
