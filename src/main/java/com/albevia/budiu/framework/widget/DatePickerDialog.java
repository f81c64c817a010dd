/*
 * Shows a bottom-anchored dialog with three cyclic number wheels for year, month and day, and
 * keeps the day wheel's length matched to the chosen month and year. show() opens the dialog and
 * only then does initView() inflate the layout, build the adapters and attach scroll listeners, so
 * the date, title and button methods must run after show(). While one wheel scrolls the other two
 * are disabled, and when a year or month scroll ends, setDayAccordMonth() installs a day adapter
 * with 31, 30, 29 or 28 entries. All date values are wheel indexes.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.datepicker.AbstractWheel;
import com.albevia.budiu.framework.datepicker.OnWheelScrollListener;
import com.albevia.budiu.framework.datepicker.adapters.NumericWheelAdapter;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.UIHandler;

public class DatePickerDialog {
	AbstractWheel year;
	NumericWheelAdapter yearAdapter;
	AbstractWheel month;
	NumericWheelAdapter monthAdapter;
	AbstractWheel day;
	NumericWheelAdapter dayAdapter;
	AlertDialog alertdialog;
	boolean isYearScroller;
	boolean isMonthScroller;
	boolean isDayScroller;
	int[] month_1={1,3,5,7,8,10,12};
	int[] month_2={4,6,9,11};
	int[] month_3={2};
	Context context;
	RelativeLayout re_btn_ok;
	RelativeLayout re_tittle;
	TextView tittle;
	public DatePickerDialog(Context context){
		this.context=context;
		
		alertdialog=new AlertDialog.Builder(context).create();
		
	}
	
	/**
	 * Each call inflates the layout again and makes new adapters and listeners, so a second show()
	 * loses earlier title and button setup. Width is 80% of the stored screen width, so 1080 px
	 * gives 864 px.
	 */
	public void initView()
	{	
		Window window=alertdialog.getWindow();
		int screen_w = Constants.getInt("screenwidth");
		Constants.getInt("screenheight");
        WindowManager.LayoutParams lp= window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle); 
        lp.width=(int) (screen_w*0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha=1f;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_datepick);   

        year=(AbstractWheel) window.findViewById(R.id.year);
		// Because the range starts at 0, a year's index equals its value (index 2024 is the year
		// 2024), which lets isLeapYear and getYear use the index directly.
		yearAdapter = new NumericWheelAdapter(context, 0, 2200, "%02d");
		yearAdapter.setItemResource(R.layout.wheel_text_centered);
		yearAdapter.setItemTextResource(R.id.text);
		year.setViewAdapter(yearAdapter);
		year.setCyclic(true);
        
		month=(AbstractWheel) window.findViewById(R.id.month);
		// Months 1 to 12 sit at indexes 0 to 11, so February is index 1 in setDayAccordMonth.
		monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		monthAdapter.setItemResource(R.layout.wheel_text_centered);
		monthAdapter.setItemTextResource(R.id.text);
		month.setViewAdapter(monthAdapter);
		month.setCyclic(true);

		day=(AbstractWheel) window.findViewById(R.id.day);
		dayAdapter = new NumericWheelAdapter(context, 1, 31, "%02d");
		dayAdapter.setItemResource(R.layout.wheel_text_centered);
		dayAdapter.setItemTextResource(R.id.text);
		day.setViewAdapter(dayAdapter);
		day.setCyclic(true);
		
		re_btn_ok=(RelativeLayout) window.findViewById(R.id.re_ok);
		re_tittle=(RelativeLayout) window.findViewById(R.id.re_tittle);
		tittle=(TextView) window.findViewById(R.id.tv_tittle_text);
		tittle.getPaint().setFakeBoldText(true);
		
		//定义三个循环滚动监听器
		OnWheelScrollListener yearScrollListener = new OnWheelScrollListener() {
			 // Locks month and day while the year scrolls; on release they are re-enabled and the
			 // day range refit, since the year decides February's length.
			 @Override
			public void onScrollingStarted(AbstractWheel wheel) {
					month.setEnabled(false);
					day.setEnabled(false);

			 }
			 @Override 
			 
			public void onScrollingFinished(AbstractWheel wheel) {
				month.setEnabled(true);
				day.setEnabled(true);
				setDayAccordMonth();
			}
		};
		
		 	// The month wheel gets the same locking, with a refit on release because the month
		 	// sets the day count.
		 	OnWheelScrollListener monthScrollListener = new OnWheelScrollListener() {
		            @Override
		            public void onScrollingStarted(AbstractWheel wheel) {
		 			year.setEnabled(false);
					day.setEnabled(false);
		            }
		           
		            @Override
		             
					public void onScrollingFinished(AbstractWheel wheel) {
		 			year.setEnabled(true);
					day.setEnabled(true);
					setDayAccordMonth();
		 		}	
    		 		};						
    		 	// Day scrolls lock the other two wheels but skip the refit, as the day never
    		 	// changes a month's length.
    		 	OnWheelScrollListener dayScrollListener = new OnWheelScrollListener() {
    		            @Override
    		            public void onScrollingStarted(AbstractWheel wheel) {
    		 				year.setEnabled(false);
    						month.setEnabled(false);
    		            }
    		            @Override
    					public void onScrollingFinished(AbstractWheel wheel) {
    		 				year.setEnabled(true);
    						month.setEnabled(true);
    		 		}	
    		};
		year.addScrollingListener(yearScrollListener);
		month.addScrollingListener(monthScrollListener);
		day.addScrollingListener(dayScrollListener);
		
	}
	//按当前月份（索引0-11）重设日的滚轮范围
	public void setDayAccordMonth()
	{

		// m is 0-based: 1 is February, 0, 2, 4, 6, 7, 9 and 11 are the 31-day months, and 3, 5, 8
		// and 10 are the 30-day ones, so each of the twelve indexes matches exactly one branch.
		// Each branch posts its day-wheel update to UIHandler as a Runnable instead of running it
		// inline.
		final int m=month.getCurrentItem();
			if(month.getCurrentItem()==1){
				Log.e("zjw", ""+month.getCurrentItem());
				if(isLeapYear(year.getCurrentItem()))
				{
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							
							// A leap February ends at index 28, which is day 29, so index 30 (the
							// 31st) moves to 28 before the 29-entry adapter goes in.
							if(day.getCurrentItem()>28)
							{
								day.setCurrentItem(28);
							}
							int d=day.getCurrentItem();
							day.setCurrentItem(d);
							dayAdapter = new NumericWheelAdapter(context, 1, 29, "%02d");
							dayAdapter.setItemResource(R.layout.wheel_text_centered);
							dayAdapter.setItemTextResource(R.id.text);
							day.setViewAdapter(dayAdapter);
						}
					});
				}
				else{
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							
							// A non-leap February ends at index 27, which is day 28, so index 29
							// (the 30th) drops to 27.
							if(day.getCurrentItem()>27)
							{
								day.setCurrentItem(27);
							}
							int d=day.getCurrentItem();
							day.setCurrentItem(d);
							dayAdapter = new NumericWheelAdapter(context, 1, 28, "%02d");
							dayAdapter.setItemResource(R.layout.wheel_text_centered);
							dayAdapter.setItemTextResource(R.id.text);
							day.setViewAdapter(dayAdapter);
					
						}
					});
				}
			}
			
			if(m==0||m==2||m==4||m==6||m==7||m==9||m==11)
			{	
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							// Index 30 is day 31, the last entry of a 31-day month; a higher day
							// is clamped to it.
							if(day.getCurrentItem()>30)
							{
								day.setCurrentItem(30);
							}

							int d=day.getCurrentItem();
							day.setCurrentItem(d);
							dayAdapter = new NumericWheelAdapter(context, 1, 31, "%02d");
							dayAdapter.setItemResource(R.layout.wheel_text_centered);
							dayAdapter.setItemTextResource(R.id.text);
							
							day.setViewAdapter(dayAdapter);
						
						}
					});
			
			}
			if(m==3||m==5||m==8||m==10)
			{	
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							dayAdapter = new NumericWheelAdapter(context, 1, 30, "%02d");
							dayAdapter.setItemResource(R.layout.wheel_text_centered);
							dayAdapter.setItemTextResource(R.id.text);
							day.setViewAdapter(dayAdapter);
					
						}
					});
					
			}
			
			
	}
	/**
	 * Gregorian rule: 2024 and 2000 are leap years and 1900 is not, since a century year must also
	 * divide by 400.
	 */
	private boolean isLeapYear(int year) {
		
		return ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0));
	}
	
	/**
	 * 设置标题
	 */
	public void setTittle(int resid) {
		// The string id is resolved through the context's resources, so app string ids work here.
		if (!context.getResources().getString(resid).equals("")) {
			re_tittle.setVisibility(View.VISIBLE);
			tittle.setText(resid);
		}
	}
	
	/**
	 * 设置标题
	 */
	public void setTittle(String string) {
		// string must be non-null; an empty one leaves the title row as it was.
		if (!string.equals("")) {
			re_tittle.setVisibility(View.VISIBLE);
			tittle.setText(string);
		}
	}
	/**
	 * 取得dialog  年月日的数值
	 * 0-11月
	 */
	public  int  getYear()
	{	int y=0;
		// The getters return indexes and only the year's index equals its value, so 29 February
		// 2024 reads as 2024, 1 and 28.
		y=year.getCurrentItem();
		return y;
	}
	public  int  getMonth()
	{	
		int m=0;
		m=month.getCurrentItem();
		return m;
	}
	public  int  getDay()
	{	
		int d=0;
		d=day.getCurrentItem();
		return d;
	}
	public void setYear(int mYear){
		year.setCurrentItem(mYear);	
		setDayAccordMonth();
	}
	/**
	 * Takes a 0-based index, such as 1 for February, then refits the day range, which may clamp
	 * the current day.
	 */
	public void setMonth(int mMonth){
		month.setCurrentItem(mMonth);
		setDayAccordMonth();
	}
	/**
	 * Index 0 selects day 1; no refit happens here.
	 */
	public void setDay(int mDay){
		day.setCurrentItem(mDay);
	}
	
	/**
	 * 确定按钮
	 * @param text
	 * @param listener
	 */
	public void setPositiveButton(String text,View.OnClickListener listener)
	{
		// text only decides whether the OK row is shown and wired; it is not written to any view.
		if(text!=null&&!text.equals("")){
			re_btn_ok.setVisibility(View.VISIBLE);
			re_btn_ok.setOnClickListener(listener);
		}
	}
	
	public void dismiss() {
		alertdialog.dismiss();
	}
	
	public void show() {
		alertdialog.show();
		initView();
		
	}
	
	public void setCancelable(Boolean bool) {
		alertdialog.setCancelable(bool);
	
	}
	public boolean isShowing() {
		return alertdialog.isShowing();
	}
}
