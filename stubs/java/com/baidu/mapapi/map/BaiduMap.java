// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: its status (centre, zoom), overlays, info window, location layer and
 * listeners. A MapView draws it; it may be called from any thread, and what it posts (the loaded
 * callback, snapshots) runs on the main thread.
 */
public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	/** Centre used when the options give no target (Tian'anmen, BD09). */
	static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
	static final float DEFAULT_ZOOM = 12f;
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;
	/** View size assumed for fitting bounds before the view is laid out. */
	static final int DEFAULT_WIDTH = 480;
	static final int DEFAULT_HEIGHT = 800;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private LatLng mTarget = DEFAULT_TARGET;
	private float mZoom = DEFAULT_ZOOM;
	private LatLngBounds mPendingBounds;
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private MyLocationData mLocationData;
	private MyLocationConfiguration mLocationConfig;
	private boolean mLoaded;
	private MapView mView;

	OnMapClickListener mapClickListener;
	OnMarkerClickListener markerClickListener;
	OnMarkerDragListener markerDragListener;
	private OnMapLoadedCallback mLoadedCallback;

	BaiduMap(BaiduMapOptions options) {
		MapStatus status = options == null ? null : options.mapStatus;
		if (status != null) {
			if (status.target != null) mTarget = status.target;
			if (!Float.isNaN(status.zoom)) mZoom = clampZoom(status.zoom);
		}
	}

	public final Overlay addOverlay(OverlayOptions options) {
		if (options == null) return null;
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		synchronized (mOverlays) {
			mOverlays.add(overlay);
		}
		changed(false);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		synchronized (mOverlays) {
			mOverlays.remove(overlay);
		}
		changed(false);
	}

	/** Removes every overlay and the info window. */
	public final void clear() {
		synchronized (mOverlays) {
			for (Overlay overlay : mOverlays) overlay.map = null;
			mOverlays.clear();
		}
		hideInfoWindow();
		changed(false);
	}

	/** Overlays in drawing order (rising zIndex, then the order they were added). */
	List<Overlay> overlays() {
		List<Overlay> copy;
		synchronized (mOverlays) {
			copy = new ArrayList<Overlay>(mOverlays);
		}
		java.util.Collections.sort(copy, new java.util.Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return copy;
	}

	public final void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/** The stand-in moves at once rather than animating. */
	public final void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/**
	 * durationMs is ignored and the move is instant; the real BaiduMap animates over that time.
	 */
	public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
		apply(update);
	}

	private void apply(MapStatusUpdate update) {
		if (update == null) return;
		synchronized (this) {
			if (update.fitBounds) {
				if (update.bounds == null) return;
				mTarget = update.bounds.getCenter();
				MapView view = mView;
				if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
					fitBounds(update.bounds, view.getWidth(), view.getHeight());
					mPendingBounds = null;
				} else {
					// Fitted again once the view knows its size.
					fitBounds(update.bounds, DEFAULT_WIDTH, DEFAULT_HEIGHT);
					mPendingBounds = update.bounds;
				}
			} else {
				mPendingBounds = null;
				if (update.target != null) mTarget = update.target;
				if (update.status != null) {
					if (update.status.target != null) mTarget = update.status.target;
					if (!Float.isNaN(update.status.zoom)) mZoom = clampZoom(update.status.zoom);
				}
			}
		}
		changed(true);
	}

	private void fitBounds(LatLngBounds bounds, int width, int height) {
		float zoom = MapProjection.fitZoom(bounds, width, height);
		mZoom = Float.isNaN(zoom) ? 19f : clampZoom(zoom);
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** Current centre and zoom. */
	synchronized MapStatus status() {
		return new MapStatus(mTarget, mZoom);
	}

	synchronized void moveTo(LatLng target) {
		mTarget = target;
		mPendingBounds = null;
	}

	/** Called by the view when it learns its size. */
	void onViewSized(int width, int height) {
		synchronized (this) {
			if (mPendingBounds == null) return;
			fitBounds(mPendingBounds, width, height);
			mPendingBounds = null;
		}
		changed(true);
	}

	public final void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		changed(false);
	}

	public final void setMyLocationData(MyLocationData data) {
		mLocationData = data;
		changed(false);
	}

	public final void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config;
		changed(false);
	}

	/** The location layer to draw, or null when it is off or has no data. */
	MyLocationData locationData() {
		return mMyLocationEnabled ? mLocationData : null;
	}

	MyLocationConfiguration locationConfig() {
		return mLocationConfig;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	/** Called once, on the main thread, after the map's view is first attached. */
	public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
	}

	void onViewAttached() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoaded) return;
				mLoaded = true;
				OnMapLoadedCallback callback = mLoadedCallback;
				if (callback != null) callback.onMapLoaded();
			}
		});
	}

	/** Shows the window's view over the map, replacing the one shown before. */
	public final void showInfoWindow(final InfoWindow infoWindow) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (mInfoWindow != null && mView != null) mView.removeView(mInfoWindow.view);
				mInfoWindow = infoWindow;
				if (infoWindow != null && infoWindow.view != null && mView != null) mView.showInfoWindow(infoWindow);
			}
		});
	}

	public final void hideInfoWindow() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (mInfoWindow != null && mView != null) mView.removeView(mInfoWindow.view);
				mInfoWindow = null;
			}
		});
	}

	/** Draws the map into a bitmap and hands it over on the main thread. */
	public final void snapshot(final SnapshotReadyCallback callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) return;
				MapView view = mView;
				int width = view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
				int height = view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
				if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
					view.draw(canvas);
				} else {
					MapView.drawMap(canvas, BaiduMap.this, width, height, view == null ? 1f : view.getResources().getDisplayMetrics().density);
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	void attach(MapView view) {
		mView = view;
		if (view != null && mInfoWindow != null && mInfoWindow.view != null) view.showInfoWindow(mInfoWindow);
	}

	void detach(MapView view) {
		if (mView == view) mView = null;
	}

	private void changed(boolean statusChanged) {
		MapView view = mView;
		if (view != null) view.mapChanged(statusChanged);
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
		else mMainHandler.post(runnable);
	}
}
