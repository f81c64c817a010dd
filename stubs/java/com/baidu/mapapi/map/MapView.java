// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Draws a BaiduMap plainly: a paper-coloured background with a grid that moves with the map,
 * circles, polylines, markers and the location layer, projected around the map status centre.
 * Child views (info windows, views added with MapViewLayoutParams) are placed on their map
 * points. A tap reports a marker click or a map click; dragging pans the map, or moves a
 * draggable marker.
 */
public final class MapView extends ViewGroup {
	private static final int BACKGROUND = 0xFFF3EFE6;
	private static final int GRID = 0xFFE0DACB;

	private final BaiduMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mMoved;
	private Marker mDragMarker;

	/**
	 * Package-private and built around a given BaiduMap, whereas the Baidu SDK's MapView has
	 * public constructors taking a Context; in this stub SupportMapFragment makes one.
	 */
	MapView(Context context, BaiduMap map) {
		super(context);
		mMap = map;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		setClickable(true);
		map.attach(this);
	}

	BaiduMap getMap() {
		return mMap;
	}

	void release() {
		mMap.detach(this);
	}

	void mapChanged(boolean statusChanged) {
		if (statusChanged) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
		postInvalidate();
	}

	void showInfoWindow(InfoWindow window) {
		MapViewLayoutParams params = new MapViewLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				MapViewLayoutParams.ELayoutMode.mapMode, window.position, 0, 0, window.yOffset);
		if (window.view.getParent() instanceof ViewGroup) ((ViewGroup) window.view.getParent()).removeView(window.view);
		addView(window.view, params);
	}

	private MapProjection projection() {
		MapStatus status = mMap.status();
		return new MapProjection(status.target, status.zoom, getWidth(), getHeight());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mMap.onViewAttached();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) mMap.onViewSized(w, h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(BaiduMap.DEFAULT_WIDTH, widthMeasureSpec);
		int height = getDefaultSize(BaiduMap.DEFAULT_HEIGHT, heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		MapProjection projection = projection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left;
			int top;
			LayoutParams lp = child.getLayoutParams();
			if (lp instanceof MapViewLayoutParams && ((MapViewLayoutParams) lp).layoutMode == MapViewLayoutParams.ELayoutMode.mapMode
					&& ((MapViewLayoutParams) lp).position != null) {
				MapViewLayoutParams params = (MapViewLayoutParams) lp;
				PointF p = projection.toScreen(params.position);
				left = Math.round(params.alignX == 3 ? p.x : (params.alignX == 5 ? p.x - w : p.x - w / 2f));
				top = Math.round((params.alignY == 16 ? p.y : (params.alignY == 32 ? p.y - h / 2f : p.y - h)) + params.yOffset);
			} else if (lp instanceof MapViewLayoutParams) {
				MapViewLayoutParams params = (MapViewLayoutParams) lp;
				left = params.x;
				top = params.y + params.yOffset;
			} else {
				left = 0;
				top = 0;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MapViewLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				MapViewLayoutParams.ELayoutMode.absoluteMode, null, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawMap(canvas, mMap, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
	}

	/** Draws the map's background and overlays on a canvas of the given size. */
	static void drawMap(Canvas canvas, BaiduMap map, int width, int height, float density) {
		MapStatus status = map.status();
		MapProjection projection = new MapProjection(status.target, status.zoom, width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawColor(BACKGROUND);
		drawGrid(canvas, projection, paint, density);
		for (Overlay overlay : map.overlays()) {
			if (!overlay.visible) continue;
			paint.reset();
			paint.setAntiAlias(true);
			overlay.draw(canvas, projection, paint, density);
		}
		MyLocationData location = map.locationData();
		if (location != null) {
			LatLng point = new LatLng(location.latitude, location.longitude);
			PointF p = projection.toScreen(point);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x303395FF);
			canvas.drawCircle(p.x, p.y, projection.metersToPixels(location.accuracy, point.latitude), paint);
			// Only the configuration's custom marker is used; the location mode and
			// enableDirection are ignored, so this layer never recentres the map or shows a
			// heading, as the Baidu SDK does in its following and compass modes.
			MyLocationConfiguration config = map.locationConfig();
			if (config != null && config.customMarker != null && config.customMarker.bitmap != null) {
				canvas.drawBitmap(config.customMarker.bitmap, p.x - config.customMarker.bitmap.getWidth() / 2f,
						p.y - config.customMarker.bitmap.getHeight() / 2f, null);
			} else {
				paint.setColor(0xFF3395FF);
				canvas.drawCircle(p.x, p.y, 6 * density, paint);
			}
		}
	}

	/** Grid lines every 128 px of the world at the current zoom, so panning shows. */
	private static void drawGrid(Canvas canvas, MapProjection projection, Paint paint, float density) {
		paint.setColor(GRID);
		paint.setStrokeWidth(density);
		LatLng topLeft = projection.fromScreen(0, 0);
		PointF origin = projection.toScreen(topLeft);
		double step = 128;
		double worldLeft = MapProjection.worldX(topLeft.longitude) * projection.scale;
		double worldTop = MapProjection.worldY(topLeft.latitude) * projection.scale;
		float x0 = (float) (origin.x - (worldLeft % step));
		float y0 = (float) (origin.y - (worldTop % step));
		for (float x = x0; x < projection.width; x += step) canvas.drawLine(x, 0, x, projection.height, paint);
		for (float y = y0; y < projection.height; y += step) canvas.drawLine(0, y, projection.width, y, paint);
	}

	private Marker markerAt(float x, float y) {
		MapProjection projection = projection();
		float density = getResources().getDisplayMetrics().density;
		List<Overlay> overlays = mMap.overlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && overlay.visible && ((Marker) overlay).position != null) {
				RectF box = ((Marker) overlay).bounds(projection, density);
				if (box.contains(x, y)) return (Marker) overlay;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only single-pointer gestures are handled, so this stub has no pinch zoom or two-finger
		// rotation, which the Baidu MapView offers by default.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mMoved = false;
			Marker hit = markerAt(mDownX, mDownY);
			mDragMarker = hit != null && hit.draggable ? hit : null;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A marker drag starts as soon as the finger moves past the touch slop, while the
			// Baidu SDK starts one on a long press.
			if (!mMoved && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
				if (mDragMarker != null && mMap.markerDragListener != null) mMap.markerDragListener.onMarkerDragStart(mDragMarker);
			}
			if (mMoved) {
				MapProjection projection = projection();
				if (mDragMarker != null) {
					mDragMarker.position = projection.fromScreen(event.getX(), event.getY());
					if (mMap.markerDragListener != null) mMap.markerDragListener.onMarkerDrag(mDragMarker);
					invalidate();
				} else {
					mMap.moveTo(projection.fromScreen(getWidth() / 2f - (event.getX() - mDownX), getHeight() / 2f - (event.getY() - mDownY)));
					mDownX = event.getX();
					mDownY = event.getY();
					requestLayout();
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mMoved) {
				if (mDragMarker != null && mMap.markerDragListener != null) mMap.markerDragListener.onMarkerDragEnd(mDragMarker);
			} else {
				Marker marker = markerAt(event.getX(), event.getY());
				if (marker != null && mMap.markerClickListener != null) {
					mMap.markerClickListener.onMarkerClick(marker);
				} else if (mMap.mapClickListener != null) {
					mMap.mapClickListener.onMapClick(projection().fromScreen(event.getX(), event.getY()));
				}
				performClick();
			}
			mDragMarker = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragMarker = null;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
