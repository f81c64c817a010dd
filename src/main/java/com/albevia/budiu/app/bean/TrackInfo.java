/*
 * Holds one point of a device's location track: battery level, timestamp, radius, center point,
 * type and time-line level, all as text. It is Parcelable, with writeToParcel and the private
 * constructor moving the six fields in the same fixed order.
 */
package com.albevia.budiu.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevia.budiu.framework.map.ParcelableUtils;

public class TrackInfo implements Parcelable {
	// 电池电量
	public String power;
	// 创建时间戳
	public String create_time;
	// 半径(单位米)
	public String r;
	// point 中心点的经纬度 2位小数 ,格式 (xxx.xx,xxx.xx)
	public String point;
	// 类型,2:点,3:圆,4:聚合
	public String type;
	// timelevel :时间线等级
	public String timelevel;
	
	public static final Parcelable.Creator<TrackInfo> CREATOR = new Parcelable.Creator<TrackInfo>(){
		@Override
		public TrackInfo createFromParcel(Parcel source) {
			return new TrackInfo(source);
		}
		
		@Override
		public TrackInfo[] newArray(int size) {
			return new TrackInfo[size];
		}
	};
	
	@Override
	public String toString() {
		return "{power=" + power + ";create_time=" + create_time + ";r=" + r
				+ ";point=" + point + ";type=" + type + ";timelevel="
				+ timelevel + "}";
	}
	
	/**
	 * Reads power first and timelevel last; this sequence must stay in step with writeToParcel
	 * below.
	 */
	private TrackInfo(Parcel source) {
		power = ParcelableUtils.readString(source);
		create_time = ParcelableUtils.readString(source);
		r = ParcelableUtils.readString(source);
		point = ParcelableUtils.readString(source);
		type = ParcelableUtils.readString(source);
		timelevel = ParcelableUtils.readString(source);
	}
	
	/**
	 * Returns 0 since the parcel carries only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.write(dest, power);
		ParcelableUtils.write(dest, create_time);
		ParcelableUtils.write(dest, r);
		ParcelableUtils.write(dest, point);
		ParcelableUtils.write(dest, type);
		ParcelableUtils.write(dest, timelevel);
	}
}
