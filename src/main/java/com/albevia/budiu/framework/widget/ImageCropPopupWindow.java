/*
 * Full-screen transparent popup offering camera, gallery and cancel choices. Camera and gallery
 * taps go to the PopupWindowCallback together with this popup and the tapped view, so the caller
 * tells them apart by view id and decides when to dismiss. Cancel, or a release above the panel,
 * calls the CancelCallback first and then dismisses.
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

public class ImageCropPopupWindow extends PopupWindow implements View.OnClickListener {
	public interface PopupWindowCallback{
		public void onClick(PopupWindow pop,View view );
	}
	
	private View mMenuView;
	private LinearLayout camera,gallery,cancel;
	private PopupWindowCallback mPopWinCB;
	private CancelCallback mCancelCB;
	
	public ImageCropPopupWindow(Activity context,PopupWindowCallback itemsOnClick,CancelCallback cancel_cb) {
		super(context);
		
		mCancelCB=cancel_cb;
		mPopWinCB = itemsOnClick;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_imagecrop, null);
		camera = (LinearLayout) mMenuView.findViewById(R.id.btn_camera);
		gallery = (LinearLayout) mMenuView.findViewById(R.id.btn_gallery);
		cancel = (LinearLayout) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				if(mCancelCB!=null)mCancelCB.cancel();
				dismiss();
			}
		});
		// 设置按钮监听
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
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

				// The panel's top edge is the dismiss line. With the top at 1200 px, a release at
				// y 500 cancels and a release at 1300 does nothing.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if(mCancelCB!=null)mCancelCB.cancel();
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including the down event
				// that must be taken for the later ACTION_UP to arrive here.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		if(mPopWinCB!=null)mPopWinCB.onClick(this,v);
	}
}
