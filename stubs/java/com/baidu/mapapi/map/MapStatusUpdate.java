// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * A change of the map status, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
public final class MapStatusUpdate {
	final MapStatus status;
	final LatLng target;
	final LatLngBounds bounds;
	final boolean fitBounds;

	MapStatusUpdate(MapStatus status, LatLng target, LatLngBounds bounds, boolean fitBounds) {
		this.status = status;
		this.target = target;
		this.bounds = bounds;
		this.fitBounds = fitBounds;
	}
}
