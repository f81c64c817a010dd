/*
 * Fills a list row for each bound relation with an avatar, a phone number and a relation label.
 * Each item is a map read for "path", "bluetooth_phone" and "relation". The avatar is decoded from
 * the file at "path", and when that yields nothing the bundled default icon is shown.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.widget.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

class BindAdapter extends BaseAdapter{  
		private Context context;
		private ArrayList<HashMap<String, Object>> data;  
		/**
		 * Static and overwritten by each new instance, so all instances use the latest context's
		 * inflater.
		 */
		private static LayoutInflater inflater=null;  
		  

	public BindAdapter(Context ctx, ArrayList<HashMap<String, Object>> items) {  
		context = ctx;		  
		data = items;  
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}  
	  
	public int getCount() {  
		return data.size();  
	}  
	  
	public Object getItem(int position) {  
		// Gives back the position rather than the map, and the same value serves as the id.
		return position;  
	}  
	  
	public long getItemId(int position) {  
		return position;  
	}  
	  
	public View getView(int position, View convertView, ViewGroup parent) {  
		View vi=convertView;
		if(convertView == null)  
		vi = inflater.inflate(R.layout.item_bindrelation, null);  
		
		TextView bindrelation = (TextView)vi.findViewById(R.id.tv_bindrelation); 
		CircularImageView bindicon = (CircularImageView)vi.findViewById(R.id.img_bindicon); 
		TextView bindphone = (TextView)vi.findViewById(R.id.tv_bindphone); 
		RelativeLayout baby_layout = (RelativeLayout)vi.findViewById(R.id.re_line);
		
		HashMap<String, Object> itemList = new HashMap<String, Object>();
		// 取当前位置的数据
		itemList = data.get(position);
		
		
		// The cast needs "path" to be a String. A missing or unreadable file makes decodeFile
		// return null, so the default icon is used.
		Bitmap avatar = BitmapFactory.decodeFile((String)itemList.get("path"));
		if(avatar != null && !avatar.isRecycled()){
			bindicon.setImageBitmap(avatar); 
		}else{
			bindicon.setImageResource(R.drawable.common_default_use);
		}

		// toString throws NullPointerException if either key is absent from the map.
		bindphone.setText(itemList.get("bluetooth_phone").toString());
		bindrelation.setText(itemList.get("relation").toString());

		
		return vi;//返回视图对象  
	}  
}
