/*
 * Shows a full-screen, focusable popup built from the share layout, with four share rows, a cancel
 * row and a transparent background. Clicks on the share rows go to the PopupWindowCallback along
 * with the popup itself, and the popup does not close itself on those clicks. The cancel row, and
 * a finger lifted above the pop_layout panel, both call the CancelCallback if one was given and
 * then dismiss the popup.
 */
package com.albevia.budiu.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;

public class SharePopupWindow extends PopupWindow implements OnClickListener {

	private View mMenuView;
	private RelativeLayout btn_share1, btn_share2, btn_share3, btn_share4;
	private LinearLayout cancel;
	/**
	 * May be null, and then share-row clicks do nothing.
	 */
	private PopupWindowCallback mPopWinCB;
	private CancelCallback mCancelCB;
	/**
	 * Gets the popup as well as the clicked view, so the caller can dismiss it and can tell the
	 * rows apart by view id.
	 */
	public interface PopupWindowCallback {
		public void onClick(PopupWindow window, View view);
	};

	@SuppressWarnings("deprecation")
	public SharePopupWindow(Activity context,
			PopupWindowCallback itemsOnClick, CancelCallback cancel_cb) {
		super(context);
		mCancelCB = cancel_cb;
		mPopWinCB = itemsOnClick;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_share, null);
		btn_share1 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share1);
		btn_share2 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share2);
		btn_share3 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share3);
		btn_share4 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share4);
		cancel = (LinearLayout) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(null != mCancelCB){
					mCancelCB.cancel();
				}
				// The cancel callback runs first, while the popup is still showing.
				dismiss();
			}
		});
		// 设置按钮监听
		btn_share1.setOnClickListener(this);
		btn_share2.setOnClickListener(this);
		btn_share3.setOnClickListener(this);
		btn_share4.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// This is the panel's top edge in mMenuView coordinates. With a top of 800,
				// lifting the finger at y 500 cancels and dismisses the popup, while lifting it at
				// y 900 keeps it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if(null != mCancelCB){
							mCancelCB.cancel();
						}
						dismiss();
					}
				}
				// Returning true for ACTION_DOWN is what makes the matching ACTION_UP reach this
				// listener.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		if(null != mPopWinCB){
			mPopWinCB.onClick(this, v);
		}
	}
}
