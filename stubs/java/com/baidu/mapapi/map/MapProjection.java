// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Web-Mercator projection of a view of width x height pixels centred on the map status target:
 * the world is 256 * 2^zoom pixels wide.
 */
final class MapProjection {
	static final double MAX_LAT = 85.05112878;

	final int width;
	final int height;
	final double scale;
	private final double mCenterX;
	private final double mCenterY;

	MapProjection(LatLng target, float zoom, int width, int height) {
		this.width = width;
		this.height = height;
		this.scale = 256.0 * Math.pow(2.0, zoom);
		mCenterX = worldX(target.longitude);
		mCenterY = worldY(target.latitude);
	}

	static double worldX(double lng) {
		return (lng + 180.0) / 360.0;
	}

	static double worldY(double lat) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	PointF toScreen(LatLng point) {
		return new PointF((float) ((worldX(point.longitude) - mCenterX) * scale + width / 2.0),
				(float) ((worldY(point.latitude) - mCenterY) * scale + height / 2.0));
	}

	LatLng fromScreen(float x, float y) {
		double wx = mCenterX + (x - width / 2.0) / scale;
		double wy = mCenterY + (y - height / 2.0) / scale;
		double lng = wx * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
		return new LatLng(lat, lng);
	}

	/** Length in pixels of a distance in metres at a latitude. */
	float metersToPixels(double meters, double lat) {
		double metersPerPixel = 40075016.686 * Math.cos(Math.toRadians(lat)) / scale;
		return (float) (meters / metersPerPixel);
	}

	/** The zoom at which bounds fill 80% of a view, or NaN for a single point. */
	static float fitZoom(LatLngBounds bounds, int width, int height) {
		double dx = Math.abs(worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude));
		double dy = Math.abs(worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude));
		if (dx <= 0 && dy <= 0) return Float.NaN;
		double fit = Double.MAX_VALUE;
		if (dx > 0) fit = Math.min(fit, width * 0.8 / (256.0 * dx));
		if (dy > 0) fit = Math.min(fit, height * 0.8 / (256.0 * dy));
		return (float) (Math.log(fit) / Math.log(2));
	}
}
