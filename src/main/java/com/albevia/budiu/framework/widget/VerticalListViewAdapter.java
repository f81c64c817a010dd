/*
 * Adapts a list of BabyItem records into vertical rows, each with an icon, a name and a selection
 * marker. An item whose icon path is the placeholder string becomes an "add" row with a fixed icon
 * and green label. Other items take their icon from an image file, or from a default drawable
 * chosen by age and sex when the file cannot be decoded. Either bitmap is passed through
 * ImageUtils.getRoundedBitmap before it is shown. Recycled rows keep their child views in a
 * ViewHolder stored as the row's tag.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 竖向ListView的Adapter，用于切换宝贝功能内定义
 */
public class VerticalListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	/**
	 * The adapter keeps the caller's list itself, so later changes show only after the adapter is
	 * notified.
	 */
	private ArrayList<BabyItem> mDatas;
	private Context context;

	public VerticalListViewAdapter(Context context, ArrayList<BabyItem> mDatas) {
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * get item id
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move when items are inserted or removed.
		return position;
	}

	/**
	 * 宝贝图标初始化
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with false applies its layout params without attaching the row.
			convertView = mInflater.inflate(R.layout.babyicon_item, parent,false);
			viewHolder.mImg = (ImageView) convertView.findViewById(R.id.baby_item_image);
			viewHolder.mText = (TextView) convertView.findViewById(R.id.baby_item_text);
			viewHolder.mimg_select = (ImageView) convertView.findViewById(R.id.baby_img_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BabyItem item = mDatas.get(position);
		// Set on every bind, because a recycled row keeps its last visibility.
		if(item.flag){
			viewHolder.mimg_select.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mimg_select.setVisibility(View.GONE);
		}
		// "+++++" 表示添加宝贝的占位项
		if("+++++".equals(item.mIconPath)){
			if(null != viewHolder.mImg){
				viewHolder.mImg.setImageResource(R.drawable.babylist_add);
				int color = 0;
				// The colour stays 0 when there is no current activity.
				if (AppContext.getInstance().getCurAct() != null) {
					color = AppContext.getInstance().getCurAct().getResources().getColor(R.color.color_green1);
				}
				viewHolder.mText.setTextColor(color);
				viewHolder.mText.setText(R.string.add_baby);
				
			}
		}else{
			int color = 0;
            if (AppContext.getInstance().getCurAct() != null) {
                    color = AppContext.getInstance().getCurAct().getResources().getColor(R.color.color_text_description_02);
            }
			viewHolder.mText.setText(item.mName);

			if (null != viewHolder.mImg) {
				// Returns null when the file cannot be decoded, which leads to the default icons.
				Bitmap avatar = BitmapFactory.decodeFile(item.mIconPath);
				if (null != avatar) {
					// Passes half the width plus the full size, so a 200×200 avatar gives 100,
					// 200, 200.
					Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth() / 2, avatar.getWidth(), avatar.getHeight());
					RelativeLayout.LayoutParams padding = new RelativeLayout.
					 LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					padding.addRule(RelativeLayout.CENTER_IN_PARENT);
					viewHolder.mImg.setLayoutParams(padding);
					viewHolder.mImg.setImageBitmap(bitmap);
				} else {
					Bitmap src_bitmap = null;
					// 无头像时按年龄和性别选择默认图标
					if(item.mAge >= 6){
						if("1".equals(item.mSex)){
							src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.boy_over_6, -1, -1);
						}else{
							src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.girl_over_6, -1, -1);
						}
					}else if(item.mAge <6){
						if("1".equals(item.mSex)){
							src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.boy_6, -1, -1);
						}else{
							src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.girl_6, -1, -1);
						}
					}
					
					
					// When this is null the row's image is left unchanged.
					if (null != src_bitmap) {
						Bitmap bitmap = ImageUtils.getRoundedBitmap(src_bitmap, src_bitmap.getWidth() / 2, src_bitmap.getWidth(), src_bitmap.getHeight());
						
						RelativeLayout.LayoutParams padding = new RelativeLayout.
						LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						padding.addRule(RelativeLayout.CENTER_IN_PARENT);
						viewHolder.mImg.setLayoutParams(padding);
						viewHolder.mImg.setImageBitmap(bitmap);
					}
				}
			}
		}
		viewHolder.mText.setSingleLine();//超过宽的文字会被截掉加..
		return convertView;
	}

	private class ViewHolder {

		ImageView mImg;
		TextView mText;
		ImageView mimg_select;
	}
	
	/**
	 * The placeholder string in mIconPath marks the add row, and flag shows the selection marker.
	 */
	public static class BabyItem{
		public String mName, mIconPath, mSex, mGsm, mMac, mBluetooth;
		public boolean flag;
		public int mAge;
	}
} // end class Adapter
