/*
 * Describes a circle to draw on the map as a chainable builder: each setter stores one value and
 * returns the same object, and the getters expose the values to the map layer. getOverlayOptions
 * hands the whole object to AppMap.getMapCircleOptions for conversion. As a Parcelable,
 * writeToParcel and the private Parcel constructor must list the fields in the same order, so a
 * new field has to be added to both.
 */
package com.albevia.budiu.framework.map;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AppCircleOptions  extends AppOverlayOptions{
	public static final String TAG = AppCircleOptions.class.getSimpleName();

	/**
	 * Defaults: white fill and stroke, radius 1, stroke width 1, zIndex 1, centre at latitude 0
	 * and longitude 0, visible.
	 */
	private int color = Color.WHITE;
	private Bundle extraInfo = null;
	private int radius = 1;
	private int zIndex = 1;
	private double latitude = 0;
	private double longitude = 0;
	private boolean visible = true;
	private int stroke_color = Color.WHITE;
	private int stroke_width = 1;

	public AppCircleOptions () {

	}

	/**
	 * Latitude comes first; both values are stored without range checks.
	 */
	public AppCircleOptions center (double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		return this;
	}

	public AppCircleOptions extraInfo (Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public AppCircleOptions fillColor (int color) {
		this.color = color;
		return this;
	}

	public double getLatitude () {
		return latitude;
	}

	public double getLongitude () {
		return longitude;
	}

	public Bundle getExtraInfo () {
		return extraInfo;
	}

	public int getFillColor () {
		return color;
	}

	public int getRadius () {
		return radius;
	}

	public int getStrokeColor () {
		return stroke_color;
	}

	public int getStrokeWidth () {
		return stroke_width;
	}

	public int getZIndex () {
		return zIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Stored as given; zero or negative values are not rejected here.
	 */
	public AppCircleOptions radius (int radius) {
		this.radius = radius;
		return this;
	}


	public AppCircleOptions strokeColor (int color) {
		this.stroke_color = color;
		return this;
	}

	public AppCircleOptions strokeWidth (int width) {
		this.stroke_width = width;
		return this;
	}
	public AppCircleOptions visible (boolean visible) {
		this.visible = visible;
		return this;
	}

	public AppCircleOptions zIndex (int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/**
	 * Fulfils the AppOverlayOptions contract; the actual conversion lives in AppMap.
	 */
	protected Object getOverlayOptions() {
		return AppMap.getMapCircleOptions(this);
	}

	public static final Parcelable.Creator<AppCircleOptions> CREATOR = new Creator<AppCircleOptions>() {
		@Override
		public AppCircleOptions createFromParcel(Parcel source) {
			return new AppCircleOptions(source);
		}

		@Override
		public AppCircleOptions[] newArray(int size) {
			return new AppCircleOptions[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes; any mismatch shifts every later value, for
	 * example reading radius where color was written.
	 */
	private AppCircleOptions(Parcel source) {
		color = source.readInt();
		extraInfo = ParcelableUtils.readParcelable(source);
		radius = source.readInt();
		zIndex = source.readInt();
		latitude = source.readDouble();
		longitude = source.readDouble();
		visible = ParcelableUtils.readBoolean(source);
		stroke_color = source.readInt();
		stroke_width = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(color);
		// The third argument is -1 when there is no Bundle, otherwise the Bundle's own
		// describeContents value; the constructor reads it back with
		// ParcelableUtils.readParcelable.
		ParcelableUtils.write(dest, extraInfo, null==extraInfo? -1: extraInfo.describeContents());
		dest.writeInt(radius);
		dest.writeInt(zIndex);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		ParcelableUtils.write(dest, visible);
		dest.writeInt(stroke_color);
		dest.writeInt(stroke_width);
	}

}
