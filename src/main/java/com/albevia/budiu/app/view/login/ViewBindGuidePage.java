/*
 * Builds one of three pages of a device-binding guide inside a vertical LinearLayout. The
 * constructor must run before init, which inflates guide_bindview into this view, looks up its
 * children and then, by page number, shows one hand image, loads its skinned drawable, sets texts
 * and attaches the caller's listener to the buttons in use. The static delSkin takes the same page
 * index and a view holding that layout, and repeats that page's skin lookup with the last flag
 * false. Page numbers outside 0 to 2 leave the inflated layout unchanged and set no listeners.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.skin.SkinTools;

public class ViewBindGuidePage extends LinearLayout {
	private Context mContext;
	private boolean flag;
	private Button mbotton_next;
	private Button mbotton_next_left;
	private ImageView mImgView;
	private ImageView mImgView2;
	private ImageView mImgView3;
	private RelativeLayout mRl_imgbind;
	private TextView mTv_toptitle,mTv_topcontent;
	private Button mBtn_adddevice;
	/**
	 * Inflating with attachToRoot true returns the root, so this holds this layout itself.
	 */
	View view;

	public ViewBindGuidePage(Context context) {
		super(context);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Each call inflates and attaches another copy of the layout, and findViewById returns the
	 * first matching child.
	 */
	public void init(int page_num,final View.OnClickListener listener) {
	    view = LayoutInflater.from(mContext).inflate(
				R.layout.guide_bindview, this, true);
		mRl_imgbind = (RelativeLayout) findViewById(R.id.rl_img_bindgif);
		mImgView = (ImageView) findViewById(R.id.img_hand1);
		mImgView2 = (ImageView) findViewById(R.id.img_hand2);
		mImgView3 = (ImageView) findViewById(R.id.img_hand3);
		
		mbotton_next = (Button) findViewById(R.id.btn_next);
		mbotton_next_left =(Button)findViewById(R.id.btn_next_left);
		mTv_toptitle = (TextView) findViewById(R.id.tv_open);
		mTv_topcontent = (TextView) findViewById(R.id.tv_contest);
		mBtn_adddevice = (Button) findViewById(R.id.btn_adddevice);

		// Page 0 keeps the title and content texts from the layout and only wires the next and
		// add-device buttons.
		if (page_num == 0) {
		    mImgView2.setVisibility(View.GONE);
		    mImgView.setVisibility(View.VISIBLE);
		    mImgView3.setVisibility(View.GONE);
		    SkinTools.getSkinDrawable(mImgView, "viewbindguidepage_bind_anim1", 1, true);
			
		    // INVISIBLE rather than GONE keeps the left button's space, so the next button stays
		    // in place.
		    mbotton_next_left.setVisibility(View.INVISIBLE);
			mbotton_next.setOnClickListener(listener);
			mBtn_adddevice.setOnClickListener(listener);
			
		} else if (page_num == 1) {
		    mImgView.setVisibility(View.GONE);
		    mImgView2.setVisibility(View.VISIBLE);
		    mImgView3.setVisibility(View.GONE);
		    SkinTools.getSkinDrawable(mImgView2, "viewbindguidepage_bind_anim2", 1, true);
		    
			mTv_toptitle.setText(R.string.guide_bing);
			mTv_topcontent.setText(R.string.guide_bing1);
			mbotton_next_left.setVisibility(View.VISIBLE);
			mbotton_next_left.setOnClickListener(listener);
			mbotton_next.setOnClickListener(listener);
			mBtn_adddevice.setOnClickListener(listener);
			
		} else if (page_num == 2) {
		    
		    mImgView2.setVisibility(View.GONE);
			mImgView.setVisibility(View.GONE);
			mImgView3.setVisibility(View.VISIBLE);
			SkinTools.getSkinDrawable(mImgView3, "viewbindguidepage_bind_anim3", 1, true);
			
			mTv_toptitle.setText(R.string.guide_bing2);
			// The last page clears the content text, hides the next button and relabels the
			// add-device button.
			mTv_topcontent.setText("");
			mbotton_next.setVisibility(View.INVISIBLE);
			mbotton_next_left.setVisibility(View.VISIBLE);
			mbotton_next_left.setOnClickListener(listener);
			mBtn_adddevice.setText(R.string.guide_bing3);
			
			mBtn_adddevice.setOnClickListener(listener);
		}
	}
	
	/**
	 * Uses the same drawable name as init for each index, 0 to hand1, 1 to hand2 and 2 to hand3,
	 * but with the last flag false; any other index does nothing.
	 */
	public static void delSkin(int pos, View view) {
	    if (pos == 0) {
            SkinTools.getSkinDrawable(view.findViewById(R.id.img_hand1), "viewbindguidepage_bind_anim1", 1, false);
        }
	    
	    if (pos == 1) {
	        SkinTools.getSkinDrawable(view.findViewById(R.id.img_hand2), "viewbindguidepage_bind_anim2", 1, false);
	    }
	    
	    if (pos == 2) {
            SkinTools.getSkinDrawable(view.findViewById(R.id.img_hand3), "viewbindguidepage_bind_anim3", 1, false);
        }
    }

}
