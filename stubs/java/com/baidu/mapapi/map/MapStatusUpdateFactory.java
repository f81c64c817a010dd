// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	/** Moves the centre, keeping the zoom. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(null, latLng, null, false);
	}

	/** Applies the status' target and zoom where they are set. */
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null, null, false);
	}

	/** Centres on the bounds and zooms so they fit the view. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, null, bounds, true);
	}
}
