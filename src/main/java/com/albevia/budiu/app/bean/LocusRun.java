/*
 * Holds one entry of a run trace: a coordinate string plus type, title, time, endtime, behavior
 * and subtype, all as text. copy clones it into another instance, and the Parcelable methods let
 * it travel through Android Parcels. Fields are matched by position, so the order in writeToParcel
 * and in the private Parcel constructor must stay identical.
 */
package com.albevia.budiu.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevia.budiu.framework.map.ParcelableUtils;

public class LocusRun implements Parcelable {
	public String lnglat;
	public String type;
	public String title;
	public String time;
	public String behavior;
	public String subtype;
	public String endtime;

	/**
	 * 复制对象
	 * 
	 * @param locusRun
	 */
	public void copy(LocusRun locusRun) {
		// Overwrites all seven fields of the non-null target; unlike the Parcel path, it creates
		// no new object.
		locusRun.lnglat = lnglat;
		locusRun.type = type;
		locusRun.title = title;
		locusRun.time = time;
		locusRun.behavior = behavior;
		locusRun.subtype = subtype;
		locusRun.endtime = endtime;
	}

	public static final Parcelable.Creator<LocusRun> CREATOR = new Parcelable.Creator<LocusRun>() {
		@Override
		public LocusRun createFromParcel(Parcel source) {
			return new LocusRun(source);
		}

		@Override
		public LocusRun[] newArray(int size) {
			return new LocusRun[size];
		}
	};

	/**
	 * Reads the seven strings in the same order writeToParcel emits them: lnglat first, endtime
	 * last.
	 */
	private LocusRun(Parcel source) {
		lnglat = ParcelableUtils.readString(source);
		type = ParcelableUtils.readString(source);
		title = ParcelableUtils.readString(source);
		time = ParcelableUtils.readString(source);
		behavior = ParcelableUtils.readString(source);
		subtype = ParcelableUtils.readString(source);
		endtime = ParcelableUtils.readString(source);
	}

	@Override
	public String toString() {
		return "{lnglat=" + lnglat + ";type=" + type + ";title=" + title
				+ ";time=" + time + ";behavior=" + behavior + ";subtype="
				+ subtype + ";endtime=" + endtime + "}";

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored; each field is handed to ParcelableUtils in declaration order, which the
	 * Parcel constructor mirrors.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.write(dest, lnglat);
		ParcelableUtils.write(dest, type);
		ParcelableUtils.write(dest, title);
		ParcelableUtils.write(dest, time);
		ParcelableUtils.write(dest, behavior);
		ParcelableUtils.write(dest, subtype);
		ParcelableUtils.write(dest, endtime);
	}
}
