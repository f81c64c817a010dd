// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public final class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;
	ArrayList<BitmapDescriptor> icons;
	float anchorX = 0.5f;
	float anchorY = 1f;
	boolean draggable;
	boolean flat;
	boolean perspective;
	boolean visible = true;
	int period = 20;
	int zIndex;
	float rotate;
	String title;
	Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Frames of an animated icon; the stand-in shows the first. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	/**
	 * flat and perspective are stored but never passed to the Marker, so this stub always draws
	 * markers upright and unscaled, while the Baidu SDK lays flat markers on the map and scales
	 * perspective ones by distance.
	 */
	@Override
	Overlay newOverlay() {
		Marker marker = new Marker(this);
		marker.zIndex = zIndex;
		marker.visible = visible;
		marker.extraInfo = extraInfo;
		return marker;
	}
}
