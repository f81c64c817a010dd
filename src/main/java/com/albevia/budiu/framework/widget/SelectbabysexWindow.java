/*
 * Full-screen transparent popup with girl, boy and cancel choices, built like ImageCropPopupWindow
 * and reusing its PopupWindowCallback. Girl and boy taps pass this popup and the tapped view to
 * the callback, which tells them apart by view id. Cancel, or a release above the panel, calls the
 * CancelCallback and then dismisses.
 */
package com.albevia.budiu.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.albevia.budiu.R;

public class SelectbabysexWindow  extends PopupWindow implements View.OnClickListener {
	private View mMenuView;
	private LinearLayout btn_girl,btn_boy,btn_cancel;
	private ImageCropPopupWindow.PopupWindowCallback mPopWinCB;
	private CancelCallback mCancelCB;
	public SelectbabysexWindow(Activity context,ImageCropPopupWindow.PopupWindowCallback itemsOnClick,CancelCallback cancel_cb) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Either callback may be null; each call site checks before invoking, so a null one just
		// skips that notification.
		mCancelCB=cancel_cb;
		mPopWinCB = itemsOnClick;
		mMenuView = inflater.inflate(R.layout.popup_babysex, null);
		btn_girl = (LinearLayout) mMenuView.findViewById(R.id.btn_girl);
		btn_boy = (LinearLayout) mMenuView.findViewById(R.id.btn_boy);
		btn_cancel = (LinearLayout) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				if(mCancelCB!=null)mCancelCB.cancel();
				dismiss();
			}
		});
		// 设置按钮监听
		btn_girl.setOnClickListener(this);
		btn_boy.setOnClickListener(this);
		/* 设置弹出窗口特征 */
		// 设置视图
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽和高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可获得焦点
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);

		// 实例化一个colordrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0x00000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加onTouch监听，点击弹出框以外区域时销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A release whose y lies above the panel's top counts as a tap outside, so y 400
				// with the top at 1100 dismisses; releases at or below the top are ignored.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if(mCancelCB!=null)mCancelCB.cancel();
						dismiss();
					}
				}
				// Consuming the down event is what lets this listener receive the matching
				// ACTION_UP.
				return true;
			}

		});

	}
	@Override
	public void onClick(View v) {
		if(mPopWinCB!=null)mPopWinCB.onClick(this,v);
	}

}
