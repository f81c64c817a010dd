// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support Fragment whose view is a MapView. Its BaiduMap exists from the start, so overlays and
 * listeners can be set before the view is made.
 */
public class SupportMapFragment extends Fragment {
	private BaiduMapOptions mOptions;
	private BaiduMap mMap;
	private MapView mMapView;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance(BaiduMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.mOptions = options;
		fragment.mMap = new BaiduMap(options);
		return fragment;
	}

	public synchronized BaiduMap getBaiduMap() {
		if (mMap == null) mMap = new BaiduMap(mOptions);
		return mMap;
	}

	public MapView getMapView() {
		return mMapView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(getActivity(), getBaiduMap());
		return mMapView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMapView != null) mMapView.release();
		mMapView = null;
	}
}
