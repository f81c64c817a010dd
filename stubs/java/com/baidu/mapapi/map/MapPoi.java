// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A named place on the base map. The stand-in's plain base map has none to tap. */
public final class MapPoi {
	private final String mName;
	private final LatLng mPosition;

	MapPoi(String name, LatLng position) {
		mName = name;
		mPosition = position;
	}

	public String getName() {
		return mName;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
