// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

/**
 * The first status of a map and the controls it shows. The stand-in draws no controls, so only
 * the status is used.
 */
public final class BaiduMapOptions {
	MapStatus mapStatus;
	boolean compassEnabled = true;
	boolean zoomControlsEnabled = true;
	boolean overlookingGesturesEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean scaleControlEnabled = true;

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}

	public BaiduMapOptions compassEnabled(boolean enabled) {
		compassEnabled = enabled;
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
		return this;
	}

	public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		scaleControlEnabled = enabled;
		return this;
	}
}
