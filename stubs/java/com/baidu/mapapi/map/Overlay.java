// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

/**
 * Something drawn on a BaiduMap: a marker, a circle or a polyline.
 */
public abstract class Overlay {
	BaiduMap map;
	int zIndex;
	boolean visible = true;
	Bundle extraInfo;

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	/** Takes the overlay off its map; later calls do nothing. */
	public void remove() {
		BaiduMap owner = map;
		map = null;
		if (owner != null) owner.removeOverlay(this);
	}

	abstract void draw(Canvas canvas, MapProjection projection, Paint paint, float density);
}
