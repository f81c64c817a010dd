// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served: written from the app's calls.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Address to point and point to address, worked out from the input by the stand-in's Places
 * arithmetic; results reach the listener later on the main thread.
 */
public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** false (and no callback) once destroyed or without an option. */
	public boolean geocode(GeoCodeOption option) {
		if (mDestroyed || option == null) return false;
		final GeoCodeResult result = new GeoCodeResult();
		result.address = option.address;
		result.location = Places.locate(option.city, option.address);
		if (result.location == null) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (mDestroyed || option == null) return false;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		LatLng location = option.location;
		result.location = location;
		if (location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			Places.Address name = Places.name(location);
			ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
			detail.province = name.province;
			detail.city = name.city;
			detail.district = name.district;
			detail.street = name.street;
			detail.streetNumber = name.streetNumber;
			result.addressDetail = detail;
			result.address = name.full();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	/** Requests made before are still answered. */
	public void destroy() {
		mDestroyed = true;
	}
}
