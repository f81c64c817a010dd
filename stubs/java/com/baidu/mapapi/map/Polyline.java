// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A line through points, solid or dotted, in one colour. */
public final class Polyline extends Overlay {
	List<LatLng> points;
	int color;
	int width;
	boolean dottedLine;

	@Override
	void draw(Canvas canvas, MapProjection projection, Paint paint, float density) {
		if (points == null || points.size() < 2) return;
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			PointF p = projection.toScreen(points.get(i));
			if (i == 0) path.moveTo(p.x, p.y);
			else path.lineTo(p.x, p.y);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
		if (dottedLine) paint.setPathEffect(new DashPathEffect(new float[] { width * 2f, width * 2f }, 0));
		canvas.drawPath(path, paint);
		paint.setPathEffect(null);
	}
}
