// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

/** A circle of a radius in metres around a centre, filled and outlined. */
public final class Circle extends Overlay {
	LatLng center;
	int radius;
	int fillColor;
	Stroke stroke;

	@Override
	void draw(Canvas canvas, MapProjection projection, Paint paint, float density) {
		if (center == null) return;
		PointF p = projection.toScreen(center);
		float r = projection.metersToPixels(radius, center.latitude);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawCircle(p.x, p.y, r, paint);
		if (stroke != null && stroke.strokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawCircle(p.x, p.y, r, paint);
		}
	}
}
