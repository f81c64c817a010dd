/*
 * Supplies list rows for children bound to the current account. Each row shows a rounded avatar, a
 * QR icon, a forward arrow and a name, read from a map with the keys "mac", "age", "sex" and
 * "name". getView looks for a per-account JPEG built from the stored phone number and the item's
 * MAC. When that file does not decode, it uses one of four bundled pictures picked by age and sex.
 */
package com.albevia.budiu.app.view.setting;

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
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class BabyAdapter extends BaseAdapter{  
	private Context context;
	private ArrayList<HashMap<String, Object>> data;  
	/**
	 * Static, so every instance shares one inflater, and each constructor replaces it with one
	 * from its own context.
	 */
	private static LayoutInflater inflater=null;  
	  

	public BabyAdapter(Context ctx, ArrayList<HashMap<String, Object>> items) {  
		context = ctx;		  
		data = items;  
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}  
	  
	public int getCount() {  
		return data.size();  
	}  
	  
	public Object getItem(int position) {  
		// Returns the position itself, not the map, so callers that need the item's data must
		// index their own list.
		return position;  
	}  
	  
	public long getItemId(int position) {  
		return position;  
	}  
	  
	public View getView(int position, View convertView, ViewGroup parent) {  
		View vi=convertView;
		// A recycled row is reused as it is, but its child views are still looked up on every
		// call.
		if(convertView == null)  
		vi = inflater.inflate(R.layout.item_baby_list, null);  
		
		TextView babyname = (TextView)vi.findViewById(R.id.tv_babyname); 
		ImageView baby_image = (ImageView)vi.findViewById(R.id.img_baby_icon); 
		ImageView goforward_image = (ImageView)vi.findViewById(R.id.img_goforward);
		ImageView qr_image = (ImageView)vi.findViewById(R.id.img_qr_default);
		
		HashMap<String, Object> itemList = new HashMap<String, Object>();
		// 取当前位置的数据
		itemList = data.get(position);
		
		// 用于存放该用户绑定的宝贝头像
		String img_path = null;
		
		// 获取当前帐户手机号
		String pid = AppData.getInstance().getString("user_phone");
		String mac = itemList.get("mac").toString();
		
		// The path is user dir / MD5(phone) / MD5(phone + mac).jpg, so the same MAC maps to a
		// different file under another account.
		img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid)
				+ File.separator + MD5Utils.getMD5(pid+mac) + ".jpg";
		
		// decodeFile yields null when the file is missing or cannot be decoded, which leads to the
		// fallback branch.
		Bitmap avatar = BitmapFactory.decodeFile(img_path);
		
		if(avatar != null && !avatar.isRecycled()){
			
			// Passes half the width together with the full size, so a 120x120 avatar gives 60,
			// 120, 120.
			Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(),avatar.getHeight());
			RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
			
			image_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			baby_image.setLayoutParams(image_layout);
			baby_image.setImageBitmap(bitmap); 
			
			
		}else{
			
			Bitmap src_bitmap = null;
			
			// The cast unboxes "age", so it must hold an Integer. The two tests together cover
			// every int, so ages 6 and up get the over-6 picture and all others the younger one.
			// "sex" equal to "1" picks the boy image, and any other value, null included, picks
			// the girl image.
			if((int)itemList.get("age")>=6){			
				if("1".equals(itemList.get("sex"))){
					src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.boy_over_6, -1, -1);
				}else{	
					src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.girl_over_6, -1, -1);
				}
			}else if((int)itemList.get("age")<6){
				if("1".equals(itemList.get("sex"))){
					src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.boy_6, -1, -1);
				}else{			
					src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.girl_6, -1, -1);
				}
			}
			
			// If decoding fails, the image view keeps whatever a recycled row showed last.
			if(null != src_bitmap){
				Bitmap bitmap = ImageUtils.getRoundedBitmap(src_bitmap, src_bitmap.getWidth()/2, src_bitmap.getWidth(),src_bitmap.getHeight());
				RelativeLayout.LayoutParams image_layout = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				
				image_layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				baby_image.setLayoutParams(image_layout);
				baby_image.setImageBitmap(bitmap); 
			}
		
		}
		
		
				
		qr_image.setImageResource(R.drawable.qr_icon);
		goforward_image.setImageResource(R.drawable.right_grey_icon);
		
		// Names over 15 characters become their first 12 plus "...", so a 20-character name shows
		// as 15 characters. Names of 13 to 15 characters stay whole.
		if(itemList.get("name").toString().length()>15){
			babyname.setText(itemList.get("name").toString().subSequence(0, 12)+"...");
		}else{
			babyname.setText(itemList.get("name").toString());
		}

		return vi;//返回视图对象  
	}  
}
