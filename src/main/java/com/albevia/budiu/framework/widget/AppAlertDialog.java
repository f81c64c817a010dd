/*
 * Wraps an AlertDialog that is shown at once on construction and filled with a custom layout
 * holding a title, one button label and a clickable button area. Callers then set the texts and
 * the click listener through the setters, and close the dialog with dismiss.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.config.Constants;

public class AppAlertDialog {
	AlertDialog alertdialog;
	Context context;
	TextView tittle,btn;
	RelativeLayout btn_ly;
	public AppAlertDialog(Context context) {
		this.context = context;
		alertdialog = new AlertDialog.Builder(context).create();
		// Showing comes before setContentView so that the layout set next is not replaced by the
		// content the AlertDialog installs when it is first shown.
		alertdialog.show(); 
		Window window = alertdialog.getWindow();// 得到对话框 
		window.setContentView(R.layout.pwdresetdialog); 
		int screen_w = Constants.getInt("screenwidth");
		Constants.getInt("screenheight");
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The width is 80% of the stored screen width, e.g. 1080 gives 864 px, and the height
		// wraps the content.
		lp.width = (int) (screen_w*0.8); 
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha=0.8f; 
		window.setAttributes(lp);
		tittle = (TextView)window.findViewById(R.id.pwdreset_tittle_text);
		btn = (TextView)window.findViewById(R.id.pwdreset_bt_text);
		btn_ly = (RelativeLayout)window.findViewById(R.id.pwdreset_bt);
	}
	public void setTittle(int resid)
	{
		tittle.setText(resid);
	}
	public void setTittle(String string)
	{
		tittle.setText(string);
	}
	public void setBtn(int resid)
	{
		btn.setText(resid);
	}
	public void setBtn(String string)
	{
		btn.setText(string);
	}
	/**
	 * The listener goes on the surrounding layout, so a tap anywhere in the button area fires it,
	 * not only a tap on the text.
	 */
	public void setPositiveButton(String text,View.OnClickListener listener)
	{
		btn.setText(text);
		btn_ly.setOnClickListener(listener);
	}
	public void dismiss()
	{
		alertdialog.dismiss();
	}
}
