// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A point drawn as its (first) icon at its anchor, or as a red dot when it has no icon.
 */
public final class Marker extends Overlay {
	LatLng position;
	Bitmap icon;
	float anchorX;
	float anchorY;
	float rotate;
	boolean draggable;
	String title;

	Marker(MarkerOptions options) {
		position = options.position;
		anchorX = options.anchorX;
		anchorY = options.anchorY;
		rotate = options.rotate;
		draggable = options.draggable;
		title = options.title;
		if (options.icon != null) {
			icon = options.icon.bitmap;
		} else if (options.icons != null) {
			List<BitmapDescriptor> icons = options.icons;
			for (BitmapDescriptor descriptor : icons) {
				if (descriptor != null) {
					icon = descriptor.bitmap;
					break;
				}
			}
		}
	}

	public LatLng getPosition() {
		return position;
	}

	/** Screen box of the marker; a dot without an icon is 24 dp across. */
	RectF bounds(MapProjection projection, float density) {
		PointF p = projection.toScreen(position);
		if (icon != null) {
			float left = p.x - anchorX * icon.getWidth();
			float top = p.y - anchorY * icon.getHeight();
			return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
		}
		float r = 12 * density;
		return new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
	}

	@Override
	void draw(Canvas canvas, MapProjection projection, Paint paint, float density) {
		if (position == null) return;
		PointF p = projection.toScreen(position);
		if (icon != null && !icon.isRecycled()) {
			canvas.save();
			canvas.rotate(-rotate, p.x, p.y);
			canvas.drawBitmap(icon, p.x - anchorX * icon.getWidth(), p.y - anchorY * icon.getHeight(), paint);
			canvas.restore();
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFE53935);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
		}
	}
}
