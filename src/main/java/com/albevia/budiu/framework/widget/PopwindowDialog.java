/*
 * Bottom-anchored dialog at 90% of the stored screen width with optional sections: a title, two
 * text rows that can act as buttons, a row of four share buttons and a cancel row. show() opens
 * the dialog and only then does initView() inflate the layout and look up every section, so the
 * setters must run after show(). The text setters reveal their section only when given non-empty
 * content, while the cancel and share setters reveal theirs on every call. The caller's listeners
 * decide when to dismiss.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.Constants;

public class PopwindowDialog {
	LinearLayout tittle_ly,text1_ly,text2_ly,share_ly,cancel_ly;
	View line1,line2;
	TextView tittle_text,tv1_text,tv2_text;
	RelativeLayout re_share1,re_share2,re_share3,re_share4;
	Context context;
	AlertDialog alertdialog;
	public PopwindowDialog(Context context){
		this.context=context;
		
		alertdialog=new AlertDialog.Builder(context).create();
		
	}
	
	/**
	 * Each call inflates the layout again, so calling show() twice drops all earlier section
	 * setup. Width example: a 1080 px screen gives 972 px.
	 */
	public void initView()
	{	
		Window window=alertdialog.getWindow();
		int screen_w = Constants.getInt("screenwidth");
		Constants.getInt("screenheight");
        WindowManager.LayoutParams lp= window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogstyle); 
        lp.width=(int) (screen_w*0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha=1f;
        window.setAttributes(lp);
        window.setContentView(R.layout.popup_dialog);  
        tittle_ly=(LinearLayout) window.findViewById(R.id.ly_tittle);
        text1_ly=(LinearLayout) window.findViewById(R.id.ly_text1);
        text2_ly=(LinearLayout) window.findViewById(R.id.ly_text2);
        tittle_text=(TextView) window.findViewById(R.id.tv_tittle);
        tv1_text=(TextView) window.findViewById(R.id.tv_text1);
        tv2_text=(TextView) window.findViewById(R.id.tv_text2);
        share_ly=(LinearLayout) window.findViewById(R.id.share_layout);
        re_share1=(RelativeLayout) window.findViewById(R.id.btn_share1);
        re_share2=(RelativeLayout) window.findViewById(R.id.btn_share2);
        re_share3=(RelativeLayout) window.findViewById(R.id.btn_share3);
        re_share4=(RelativeLayout) window.findViewById(R.id.btn_share4);
        cancel_ly=(LinearLayout) window.findViewById(R.id.btn_cancel);
        line1=window.findViewById(R.id.line_one);
        line2=window.findViewById(R.id.line_two);
	}
	
	/**
	 * 设置标题
	 */
	public void setTittle(int resid) {
		// String ids resolve through the context's resources, so app ids resolve as well.
		if (!context.getResources().getString(resid).equals("")) {
			tittle_ly.setVisibility(View.VISIBLE);
			tittle_text.setText(resid);
		}
	}
	
	/**
	 * 设置标题
	 */
	public void setTittle(String string) {
		// string must be non-null; an empty string leaves the title row as it is.
		if (!string.equals("")) {
			tittle_ly.setVisibility(View.VISIBLE);
			tittle_text.setText(string);
		}
	}
	
	/**
	 * 设置内容1
	 */
	public void setText1(int resid) {
		// Both setText1 forms and setText1Button share the same row, so whichever runs last sets
		// its text, and only setText1Button attaches a click listener.
		if (!context.getResources().getString(resid).equals("")) {
			text1_ly.setVisibility(View.VISIBLE);
			tv1_text.setText(resid);
		}
	}
	
	/**
	 * 设置内容1
	 */
	public void setText1(String string) {
		if (!string.equals("")) {
			text1_ly.setVisibility(View.VISIBLE);
			tv1_text.setText(string);
		}
	}
	
	/**
	 * 设置内容2
	 */
	public void setText2(int resid) {
		// Row 2 is shared the same way with setText2Button.
		if (!context.getResources().getString(resid).equals("")) {
			text2_ly.setVisibility(View.VISIBLE);
			tv2_text.setText(resid);
		}
	}
	
	/**
	 * 设置内容2
	 */
	public void setText2(String string) {
		if (!string.equals("")) {
			text2_ly.setVisibility(View.VISIBLE);
			tv2_text.setText(string);
		}
	}
	
	/**
	 * 设置按钮1
	 * @param text
	 * @param listener
	 */
	public void setText1Button(String text,View.OnClickListener listener)
	{
		// Null or empty text leaves the row untouched and the listener unattached.
		if(text!=null&&!text.equals("")){
			text1_ly.setVisibility(View.VISIBLE);
			tv1_text.setText(text);
			text1_ly.setOnClickListener(listener);
		}
	}
	/**
	 * 设置按钮2
	 * @param text
	 * @param listener
	 */
	public void setText2Button(String text, View.OnClickListener listener) {
		if (text != null && !text.equals("")) {
			text2_ly.setVisibility(View.VISIBLE);
			tv2_text.setText(text);
			text2_ly.setOnClickListener(listener);
		}
	}
	/**
	 * 设置取消按钮
	 * @param listener
	 */
	public void setCancleButton(View.OnClickListener listener)
	{
			// The row is shown on every call; a null listener leaves it visible but with no click
			// action.
			cancel_ly.setVisibility(View.VISIBLE);
			cancel_ly.setOnClickListener(listener);
	}
	
	/**
	 * 设置share1
	 * @param listener
	 */
	public void setShare1Button(View.OnClickListener listener)
	{
		    // Only this share setter hides the two divider lines. INVISIBLE keeps their space, so
		    // the layout does not shift.
		    line1.setVisibility(View.INVISIBLE);
		    line2.setVisibility(View.INVISIBLE);
			share_ly.setVisibility(View.VISIBLE);
			re_share1.setOnClickListener(listener);
	}
	
	/**
	 * 设置share2
	 * @param listener
	 */
	public void setShare2Button(View.OnClickListener listener)
	{
			// Reveals the same share row as the other share setters; each one binds its listener
			// to its own button of the four.
			share_ly.setVisibility(View.VISIBLE);
			re_share2.setOnClickListener(listener);
	}
	
	/**
	 * 设置share3
	 * @param listener
	 */
	public void setShare3Button(View.OnClickListener listener)
	{
			share_ly.setVisibility(View.VISIBLE);
			re_share3.setOnClickListener(listener);
	}
	
	/**
	 * 设置share4
	 * @param listener
	 */
	public void setShare4Button(View.OnClickListener listener)
	{
			share_ly.setVisibility(View.VISIBLE);
			re_share4.setOnClickListener(listener);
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
