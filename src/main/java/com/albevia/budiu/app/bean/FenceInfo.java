/*
 * Describes one circular geofence: a named center point with a radius, tied to a phone number and
 * wristband. It implements Parcelable so it can cross Android component boundaries. writeToParcel
 * flattens the ten fields in a fixed order, and the private constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.albevia.budiu.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevia.budiu.framework.map.ParcelableUtils;

public class FenceInfo implements Parcelable {
	// 唯一标识
	public String fence_id;
	// 手机号
	public String phone;
	// 电子围栏名 如工作单位,家,学校
	public String fence_name;
	// 手环MAC
	public String mac;
	// 半径(单位米) 默认半径1000M 即 1km
	public String r;
	// 是否启用围栏 0不启,1启用默认是启用
	public String status;
	// 创建时间戳
	public String create_time;
	// 更新时间戳
	public String update_time;
	// 中心点经度
	public String lng;
	// 中心点纬度
	public String lat;
	
	/**
	 * Android locates this public static field by name to rebuild instances from a Parcel;
	 * newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<FenceInfo> CREATOR = new Parcelable.Creator<FenceInfo>(){
		@Override
		public FenceInfo createFromParcel(Parcel source) {
			return new FenceInfo(source);
		}

		@Override
		public FenceInfo[] newArray(int size) {
			return new FenceInfo[size];
		}
	};

	@Override
	public String toString() {
		return "{fence_id=" + fence_id + ";bluetooth_phone=" + phone
				+ ";fence_name=" + fence_name + ";mac=" + mac + ";r=" + r
				+ ";status=" + status + ";create_time=" + create_time
				+ ";update_time=" + update_time + ";lng=" + lng + ";lat=" + lat
				+ "}";
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
	 * reordering a field on one side only would shift every later value into the wrong field.
	 */
	private FenceInfo(Parcel source) {
		fence_id = ParcelableUtils.readString(source);
		phone = ParcelableUtils.readString(source);
		fence_name = ParcelableUtils.readString(source);
		mac = ParcelableUtils.readString(source);
		r = ParcelableUtils.readString(source);
		status = ParcelableUtils.readString(source);
		create_time = ParcelableUtils.readString(source);
		update_time = ParcelableUtils.readString(source);
		lng = ParcelableUtils.readString(source);
		lat = ParcelableUtils.readString(source);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.write(dest, fence_id);
		ParcelableUtils.write(dest, phone);
		ParcelableUtils.write(dest, fence_name);
		ParcelableUtils.write(dest, mac);
		ParcelableUtils.write(dest, r);
		ParcelableUtils.write(dest, status);
		ParcelableUtils.write(dest, create_time);
		ParcelableUtils.write(dest, update_time);
		ParcelableUtils.write(dest, lng);
		ParcelableUtils.write(dest, lat);
	}
}
