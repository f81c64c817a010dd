// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	List<LatLng> points;
	int color = 0xFF000000;
	int width = 5;
	boolean dottedLine;
	boolean visible = true;
	int zIndex;
	Bundle extraInfo;
	BitmapDescriptor customTexture;

	/** A line of fewer than two points is kept but draws nothing. */
	public PolylineOptions points(List<LatLng> points) {
		this.points = points == null ? null : new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions dottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolylineOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	/** The stand-in draws lines in their colour and ignores the texture. */
	public PolylineOptions customTexture(BitmapDescriptor texture) {
		this.customTexture = texture;
		return this;
	}

	@Override
	Overlay newOverlay() {
		Polyline line = new Polyline();
		line.points = points;
		line.color = color;
		line.width = width;
		line.dottedLine = dottedLine;
		line.zIndex = zIndex;
		line.visible = visible;
		line.extraInfo = extraInfo;
		return line;
	}
}
