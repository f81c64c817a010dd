/*
 * Full-screen, transparent popup with one scan row and one cancel row. A tap on the scan row goes
 * to the supplied PopupWindowCallback, together with this popup and the tapped view. A tap on the
 * cancel row, or a touch elsewhere on the content, reports cancel to the CancelCallback when one
 * was given, then dismisses the popup. Both callbacks may be null; they are then skipped.
 */
package com.albevia.budiu.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.albevia.budiu.R;

public class BRScanPopupWindow extends PopupWindow implements View.OnClickListener {

	   private ImageCropPopupWindow.PopupWindowCallback mPopWinCB;
	   private LinearLayout 		btn_brscan;
	   private CancelCallback mCancelCB;
	   private View mMenuView;
	    private LinearLayout btn_cancel;
	    /**
	     * 实现cancel cb callback
	     */
	    public BRScanPopupWindow(Activity context,ImageCropPopupWindow.PopupWindowCallback itemsOnClick, CancelCallback cancel_cb){
	        super(context);

	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mCancelCB = cancel_cb;
	        mPopWinCB = itemsOnClick;
	        // The layout is inflated with a null parent, so its root layout params are dropped,
	        // and the size comes from the MATCH_PARENT width and height set below.
	        mMenuView = inflater.inflate(R.layout.popup_brscan, null);

	        btn_brscan = (LinearLayout) mMenuView.findViewById(R.id.btn_brscan);
	        btn_cancel = (LinearLayout) mMenuView.findViewById(R.id.btn_cancel);
	        //取消按钮
	        btn_cancel.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if(mCancelCB!=null){
	            		mCancelCB.cancel();
	            		
	            	}
	                //销毁弹出框
	                dismiss();
	            }
	        });
	        btn_brscan.setOnClickListener(this);
	        setContentView(mMenuView);
	        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	        // Being focusable lets the popup take key events such as back, which the platform can
	        // use to dismiss it; that path does not call the cancel callback.
	        setFocusable(true);
	        setAnimationStyle(R.style.mystyle);
	        // The background is a fully transparent drawable, alpha 0.
	        ColorDrawable dw = new ColorDrawable(0x00000000);
	        setBackgroundDrawable(dw);
	        mMenuView.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                if(mCancelCB!=null){
	            		mCancelCB.cancel();
	                }
	            	dismiss();
	            	// Returning true consumes the touch, so the first event, the down, already
	            	// cancels and dismisses.
	            	return true;
	            }
	        });

	    }
		@Override
		public void onClick(View v) {
			if (mPopWinCB != null) {
				// The popup itself is passed along, so the callback can dismiss it or tell it
				// apart from other popups that share the callback.
				mPopWinCB.onClick(this, v);
			}
		}
}
