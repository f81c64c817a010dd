/*
 * Holds one entry of a run display as eleven text fields, among them a coordinate string, icon,
 * color string, subtitle, type and times. copy clones it into another instance, and it implements
 * Parcelable. writeToParcel and the private Parcel constructor must list the fields in the same
 * order, since values are matched by position, not by name.
 */
package com.albevia.budiu.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevia.budiu.framework.map.ParcelableUtils;

public class Run implements Parcelable {
	public String lnglat;
	public String icon;
	public String type;
	public String title;
	public String otherInfo;
	public String colorstring;
	public String subtitle;
	public String time;
	public String behavior;
	public String subtype;
	public String subtime;
	
	/**
	 * 复制对象
	 * 
	 * @param run
	 */
	public void copy(Run run) {
		// Assigns all eleven fields to the non-null target; a field added to the class must be
		// added here too, or copies will keep the target's old value for it.
		run.lnglat = lnglat;
		run.icon = icon;
		run.type = type;
		run.title = title;
		run.otherInfo = otherInfo;
		run.colorstring = colorstring;
		run.subtitle = subtitle;
		run.time = time;
		run.behavior = behavior;
		run.subtype = subtype;
		run.subtime = subtime;
	}
	
	/**
	 * Android finds this public static field by name when unparcelling a Run; newArray gives a
	 * null-filled array.
	 */
	public static final Parcelable.Creator<Run> CREATOR = new Parcelable.Creator<Run>() {
		@Override
		public Run createFromParcel(Parcel source) {
			return new Run(source);
		}

		@Override
		public Run[] newArray(int size) {
			return new Run[size];
		}
	};
	
	/**
	 * Eleven reads, lnglat through subtime, mirroring writeToParcel one for one.
	 */
	private Run(Parcel source) {
		lnglat = ParcelableUtils.readString(source);
		icon = ParcelableUtils.readString(source);
		type = ParcelableUtils.readString(source);
		title = ParcelableUtils.readString(source);
		otherInfo = ParcelableUtils.readString(source);
		colorstring = ParcelableUtils.readString(source);
		subtitle = ParcelableUtils.readString(source);
		time = ParcelableUtils.readString(source);
		behavior = ParcelableUtils.readString(source);
		subtype = ParcelableUtils.readString(source);
		subtime = ParcelableUtils.readString(source);
	}
	
	@Override
	public String toString() {
		return "{lnglat=" + lnglat + ";icon=" + icon + ";type=" + type
				+ ";title=" + title + ";otherInfo=" + otherInfo
				+ ";colorstring=" + colorstring + ";subtitle=" + subtitle
				+ ";time=" + time + ";behavior=" + behavior + ";subtype="
				+ subtype + ";subtime=" + subtime + "}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.write(dest, lnglat);
		ParcelableUtils.write(dest, icon);
		ParcelableUtils.write(dest, type);
		ParcelableUtils.write(dest, title);
		ParcelableUtils.write(dest, otherInfo);
		ParcelableUtils.write(dest, colorstring);
		ParcelableUtils.write(dest, subtitle);
		ParcelableUtils.write(dest, time);
		ParcelableUtils.write(dest, behavior);
		ParcelableUtils.write(dest, subtype);
		ParcelableUtils.write(dest, subtime);
	}
}
