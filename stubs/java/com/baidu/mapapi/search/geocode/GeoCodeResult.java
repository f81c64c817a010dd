// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** The point of an address. */
public class GeoCodeResult extends SearchResult {
	LatLng location;
	String address;

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
