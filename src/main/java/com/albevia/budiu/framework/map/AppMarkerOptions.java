/*
 * Describes a map marker as a chainable builder whose setters store a value and return the same
 * object, with getters read by the map layer. It holds a single icon bitmap plus an optional list
 * of icons, with period setting the multi-icon display cycle. getOverlayOptions hands the object
 * to AppMap.getMapMarkerOptions for conversion, and writeToParcel and the private Parcel
 * constructor must keep the same field order.
 */
package com.albevia.budiu.framework.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppMarkerOptions extends AppOverlayOptions{
	public static final String TAG = AppMarkerOptions.class.getSimpleName();

	/**
	 * Defaults: anchor (0.5, 1), not draggable, flat, period 1, zIndex 1, no rotation or title,
	 * position (0, 0), not perspective, visible.
	 */
	private float   anchorX   = 0.5f;
	private float   anchorY   = 1f;
	private boolean draggable = false;
	private boolean flat      = true;
	private Bundle  extraInfo = null;
	private int     period    = 1;
	private int zIndex = 1;
	private float   rotate    = 0f;
	private String  title     = null;
	private double latitude = 0;
	private double longitude = 0;
	private boolean perspective = false;
	private boolean visible   = true;

	private Bitmap icon      = null;
	private List<Bitmap> icons   = null;

	public AppMarkerOptions(){}

	public AppMarkerOptions anchor (float anchorX, float anchorY) {
		// Both values must lie strictly between 0 and 1, otherwise the call is ignored and both
		// anchors stay as they were; anchor(0.5f, 1.0f) changes nothing, while anchor(0.5f, 0.9f)
		// sets both.
		if (anchorX <= 0.0f || anchorX >= 1.0f || anchorY <= 0.0f || anchorY >= 1.0f) {
			return this;
		}
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	public AppMarkerOptions draggable (boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public AppMarkerOptions extraInfo (Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public AppMarkerOptions flat (boolean flat) {
		this.flat = flat;
		return this;
	}

	public float getAnchorX () {
		return anchorX;
	}

	public float getAnchorY () {
		return anchorY;
	}

	public Bundle getExtraInfo () {
		return extraInfo;
	}

	public int getPeriod () {
		return period;
	}

	public double getLatitude () {
		return latitude;
	}

	public double getLongitude () {
		return longitude;
	}

	public float getRotate () {
		return rotate;
	}

	public String getTitle () {
		return title;
	}

	public int getZIndex () {
		return zIndex;
	}

	/**
	 * Stores the bitmap reference itself; nothing is copied here.
	 */
	public AppMarkerOptions icon (Bitmap icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Takes an ArrayList but keeps that same list object, so later changes by the caller show up
	 * here.
	 */
	public AppMarkerOptions icons (ArrayList<Bitmap> icons) {
		this.icons = icons;
		return this;
	}

	public boolean isDraggable () {
		return draggable;
	}

	public boolean isFlat () {
		return flat;
	}

	public boolean isPerspective () {
		return perspective;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * 设置多图标显示周期
	 * */
	public AppMarkerOptions period (int period) {
		this.period = period;
		return this;
	}

	public AppMarkerOptions perspective (boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public AppMarkerOptions position (double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		return this;
	}

	public AppMarkerOptions rotate (float rotate) {
		this.rotate = rotate;
		return this;
	}

	public AppMarkerOptions title (String title) {
		this.title = title;
		return this;
	}

	public AppMarkerOptions visible (boolean visible) {
		this.visible = visible;
		return this;
	}

	public AppMarkerOptions zIndex (int zIndex) {
		this.zIndex = zIndex;
		return this;
	}


	public Bitmap getIcon () {
		return icon;
	}

	public List<Bitmap> getIcons () {
		return icons;
	}

	public void destroy() {

	}

	protected Object getOverlayOptions() {
		return AppMap.getMapMarkerOptions(this);
	}

	public static final Parcelable.Creator<AppMarkerOptions> CREATOR = new Creator<AppMarkerOptions>() {
		@Override
		public AppMarkerOptions createFromParcel(Parcel source) {
			return new AppMarkerOptions(source);
		}

		@Override
		public AppMarkerOptions[] newArray(int size) {
			return new AppMarkerOptions[size];
		}
	};

	/**
	 * Same order as writeToParcel; icon and icons come last and are read through ParcelableUtils.
	 */
	private AppMarkerOptions(Parcel source) {
		anchorX = source.readFloat();
		anchorY = source.readFloat();
		draggable = ParcelableUtils.readBoolean(source);
		flat = ParcelableUtils.readBoolean(source);
		extraInfo = ParcelableUtils.readParcelable(source);
		period = source.readInt();
		zIndex = source.readInt();
		rotate = source.readFloat();
		title = ParcelableUtils.readString(source);
		latitude = source.readDouble();
		longitude = source.readDouble();
		perspective = ParcelableUtils.readBoolean(source);
		visible = ParcelableUtils.readBoolean(source);
		icon = ParcelableUtils.readParcelable(source);
		icons = ParcelableUtils.readParcelableList(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(anchorX);
		dest.writeFloat(anchorY);
		ParcelableUtils.write(dest, draggable);
		ParcelableUtils.write(dest, flat);
		// The third argument is -1 when extraInfo is null, otherwise its describeContents value.
		ParcelableUtils.write(dest, extraInfo, null==extraInfo? -1: extraInfo.describeContents());
		dest.writeInt(period);
		dest.writeInt(zIndex);
		dest.writeFloat(rotate);
		ParcelableUtils.write(dest, title);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		ParcelableUtils.write(dest, perspective);
		ParcelableUtils.write(dest, visible);
		ParcelableUtils.write(dest, icon, null==icon? -1: icon.describeContents());
		// For the icon list the third argument comes from the first bitmap only, and is -1 when
		// the list is null or empty, so an empty list passes -1 just as null does.
		ParcelableUtils.write(dest, icons, null==icons || icons.size() <= 0 ? -1 : icons.get(0).describeContents());
	}

}
