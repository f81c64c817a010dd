/*
 * Describes a map polyline as a chainable builder: setters store a value and return the same
 * object, and getters expose the values to the map layer. getOverlayOptions delegates to
 * AppMap.getMapPolylineOptions. Points are a list of Double arrays that writeToParcel flattens by
 * hand, writing the list size and then each array's length before its values.
 */
package com.albevia.budiu.framework.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppPolylineOptions extends AppOverlayOptions{
	public static final String TAG = AppPolylineOptions.class.getSimpleName();

	/**
	 * Defaults: solid line, color 0, zIndex 1, visible, width 5, no texture, no points.
	 */
	private boolean dottedLine = false;
	private int color = 0;
	private Bundle extraInfo = null;
	private int zIndex = 1;
	private boolean visible = true;
	private int width = 5;

	private Bitmap customTexture = null;

	/**
	 * Each entry is a coordinate pair. It is written to the parcel and restored on unparceling.
	 */
	private List<Double[]> latlngs = null;

	public AppPolylineOptions() {

	}

	public AppPolylineOptions color (int color) {
		this.color = color;
		return this;
	}

	public AppPolylineOptions customTexture(Bitmap texture) {
		this.customTexture = texture;
		return this;
	}

	public AppPolylineOptions dottedLine (boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public AppPolylineOptions extraInfo (Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public int getColor () {
		return color;
	}

	public Bitmap getCustomTexture () {
		return customTexture;
	}

	public Bundle getExtraInfo () {
		return extraInfo;
	}

	public List<Double[]> getPoints () {
		return latlngs;
	}

	public int getWidth () {
		return width;
	}

	public int getZIndex () {
		return zIndex;
	}

	public boolean isDottedLine () {
		return dottedLine;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Keeps the caller's list itself, so points added to it afterwards change this polyline too.
	 */
	public AppPolylineOptions points (List<Double[]> points) {
		this.latlngs = points;
		return this;
	}

	public AppPolylineOptions visible (boolean visible) {
		this.visible = visible;
		return this;
	}

	public AppPolylineOptions width (int width) {
		this.width = width;
		return this;
	}

	public AppPolylineOptions zIndex (int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	protected Object getOverlayOptions() {
		return AppMap.getMapPolylineOptions(this);
	}

	public static final Parcelable.Creator<AppPolylineOptions> CREATOR = new Creator<AppPolylineOptions>() {
		@Override
		public AppPolylineOptions createFromParcel(Parcel source) {
			return new AppPolylineOptions(source);
		}

		@Override
		public AppPolylineOptions[] newArray(int size) {
			return new AppPolylineOptions[size];
		}
	};

	/**
	 * Fields are read back in the order writeToParcel writes them, including width and points.
	 */
	private AppPolylineOptions(Parcel source) {
		dottedLine = ParcelableUtils.readBoolean(source);
		color = source.readInt();
		extraInfo = ParcelableUtils.readParcelable(source);
		zIndex = source.readInt();
		visible = ParcelableUtils.readBoolean(source);
		customTexture = ParcelableUtils.readParcelable(source);
		width = source.readInt();
		// A count of -1 marks a null list and leaves latlngs null; 0 gives an empty list, so null
		// and empty stay distinct after a round trip.
		int count = source.readInt();
		if (count >= 0) {
			latlngs = new ArrayList<Double[]>(count);
			for (int i = 0; i < count; i++) {
				// Each entry's length comes before its values, so arrays are rebuilt at their
				// written length rather than assumed to be pairs.
				Double[] latlng = new Double[source.readInt()];
				for (int j = 0; j < latlng.length; j++) {
					// writeValue and readValue carry a type tag with each value, so a null element
					// comes back as null and the cast to Double holds.
					latlng[j] = (Double) source.readValue(null);
				}
				latlngs.add(latlng);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.write(dest, dottedLine);
		dest.writeInt(color);
		ParcelableUtils.write(dest, extraInfo, null==extraInfo? -1: extraInfo.describeContents());
		dest.writeInt(zIndex);
		ParcelableUtils.write(dest, visible);
		// -1 when there is no texture, otherwise the bitmap's describeContents value.
		ParcelableUtils.write(dest, customTexture, null!=customTexture? customTexture.describeContents(): -1);
		dest.writeInt(width);
		// Two points {30.1, 120.2} and {30.3, 120.4} are written as 2, then 2, 30.1, 120.2, then
		// 2, 30.3, 120.4; a null list is written as the single int -1.
		dest.writeInt(null == latlngs ? -1 : latlngs.size());
		if (null != latlngs) {
			for (Double[] latlng : latlngs) {
				dest.writeInt(latlng.length);
				for (Double value : latlng) {
					dest.writeValue(value);
				}
			}
		}
	}

}
