/*
 * Configurable dialog with an optional title, icon, content text, progress rows and up to three
 * buttons on a custom layout. The constructor only creates the AlertDialog; show() displays it and
 * then calls initView, which installs the layout and looks up every view. Setters therefore must
 * come after show(), because before it the view fields are still null. Each text setter reveals
 * its section only for non-empty text.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.Constants;

public class CustomDialog {
	AlertDialog alertdialog;
	Context context;
	TextView tittle, content, tv_progress_text,
			 btn1_text, btn2_text, btn3_text;
	RelativeLayout re_tittle, re_content, re_progress_horizontal,
			re_progress, re_btn1, re_btn2, re_btn3;
	ImageView tittle_icon;
	LinearLayout ly_btns;

	public CustomDialog(Context context) {
		this.context = context;
		alertdialog = new AlertDialog.Builder(context).create();
	}
	/**
	 * This runs only after alertdialog.show(), so the layout set here is not replaced when the
	 * dialog is first shown.
	 */
	public void initView() {
		Window window = alertdialog.getWindow();// 得到对话框
		int screen_w = Constants.getInt("screenwidth");
		Constants.getInt("screenheight");
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The width is 80% of the stored screen width, e.g. 720 gives 576, and alpha 1.0 keeps the
		// dialog opaque.
		lp.width = (int) (screen_w * 0.8);

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		window.setContentView(R.layout.customdialog);
		re_tittle = (RelativeLayout) window.findViewById(R.id.re_tittle);
		tittle_icon = (ImageView) window.findViewById(R.id.img_tittle_icon);
		tittle = (TextView) window.findViewById(R.id.tv_tittle_text);
		re_content = (RelativeLayout) window.findViewById(R.id.re_content);
		content = (TextView) window
				.findViewById(R.id.tv_content_text);
		re_progress = (RelativeLayout) window.findViewById(R.id.re_progress);
		tv_progress_text = (TextView) window.findViewById(R.id.tv_progress_text);
		
		re_progress_horizontal = (RelativeLayout) window.findViewById(R.id.re_progress_horizontal);
		ly_btns = (LinearLayout) window.findViewById(R.id.ly_btns);
		re_btn1 = (RelativeLayout) window.findViewById(R.id.re_btn1);
		re_btn2 = (RelativeLayout) window.findViewById(R.id.re_btn2);
		re_btn3 = (RelativeLayout) window.findViewById(R.id.re_btn3);
		btn1_text = (TextView) window
				.findViewById(R.id.tv_btn1_text);
		btn2_text = (TextView) window
				.findViewById(R.id.tv_btn2_text);
		btn3_text = (TextView) window
				.findViewById(R.id.tv_btn3_text);
		tittle.getPaint().setFakeBoldText(true);
	}
	public void setTittleIcon(int resid)
	{
		if(context.getResources().getDrawable(resid)!=null)
		{
			// The icon row is made visible here only; until then it keeps the visibility the
			// layout gives it.
			tittle_icon.setVisibility(View.VISIBLE);
			tittle_icon.setImageResource(resid);
		}
	}
	public void setTittle(int resid) {
		// The resource is resolved first, so an empty string leaves the title row and its text
		// unchanged.
		if(!context.getResources().getString(resid).equals(""))
		{
			re_tittle.setVisibility(View.VISIBLE);
			tittle.setText(resid);
		}
		
	}

	public void setTittle(String string) {
		// Precondition: string must be non-null; an empty string is ignored.
		if(!string.equals(""))
		{
			re_tittle.setVisibility(View.VISIBLE);
			tittle.setText(string);
		}
		
	}
	public void setContent(int resid) {
		if(!context.getResources().getString(resid).equals(""))
		{
			re_content.setVisibility(View.VISIBLE);
			content.setText(resid);
		}
	}

	public void setContent(String string) {
		if(!string.equals(""))
		{
			re_content.setVisibility(View.VISIBLE);
			content.setText(string);
		}
	}
	public void setProgress(String string) {
		if(!string.equals(""))
		{
			re_progress.setVisibility(View.VISIBLE);
			tv_progress_text.setText(string);
		}
	}
	public void setProgress(int resid) {
		if(!context.getResources().getString(resid).equals(""))
		{
			re_progress.setVisibility(View.VISIBLE);
			tv_progress_text.setText(resid);
		}
	}
	public void setProgressHorizontal()
	{
		// Only shows the horizontal progress row; this class never hides it again.
		re_progress_horizontal.setVisibility(View.VISIBLE);
	}
	/**
	 * Null or empty text leaves the button bar and button 1 unchanged; the listener covers the
	 * whole row.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		if(text!=null&&!text.equals(""))
		{
			ly_btns.setVisibility(View.VISIBLE);
			re_btn1.setVisibility(View.VISIBLE);
			btn1_text.setText(text);
			re_btn1.setOnClickListener(listener);
		}
	}
	/**
	 * Same rule for button 2.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener) {
		if(text!=null&&!text.equals(""))
		{
			ly_btns.setVisibility(View.VISIBLE);
			re_btn2.setVisibility(View.VISIBLE);
			btn2_text.setText(text);
			re_btn2.setOnClickListener(listener);
		}
	}
	/**
	 * Same rule for button 3.
	 */
	public void setNeutralButton(String text, View.OnClickListener listener) {
		if(text!=null&&!text.equals(""))
		{
			ly_btns.setVisibility(View.VISIBLE);
			re_btn3.setVisibility(View.VISIBLE);
			btn3_text.setText(text);
			re_btn3.setOnClickListener(listener);
		}
	}

	public void dismiss() {
		alertdialog.dismiss();
	}
	/**
	 * The listener fires on every dismissal, whether through dismiss() or through cancelling.
	 */
	public void dismissLisener(DialogInterface.OnDismissListener lisener)
	{
		alertdialog.setOnDismissListener(lisener);
	}
	/**
	 * The order matters: showing first and then running initView applies the custom layout and
	 * width to the live window.
	 */
	public void show() {
		alertdialog.show();
		initView();
	}
	/**
	 * The Boolean is auto-unboxed, so passing null throws NullPointerException.
	 */
	public void setCancelable(Boolean bool)
	{
		alertdialog.setCancelable(bool);
	}
	public boolean isShowing(){
		return alertdialog.isShowing();
	}
}
