package com.albevia.budiu.framework.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.albevia.budiu.framework.log.Log;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own position, from Android's LocationManager (GPS and network providers). Fixes are
 * handed out on the main thread as COMMON (GCJ02) {lat, lng}, the coordinates AppMap takes, with
 * the fix's accuracy in metres as the radius.
 */
public class AppLocation {
	public static final String TAG = AppLocation.class.getSimpleName();
	/** Least time between two updates from a provider. */
	private static final long MIN_TIME_MS = 10 * 1000;

	public interface OnAppLocationListener {
		void onAppLocation(Double[] latlng, double radius);
	}

	private static AppLocation sInstance;

	private LocationManager mLocationManager;
	private Handler mHandler;
	private boolean mStarted = false;
	private Double[] mLatLng = null;
	private double mRadius = 0;
	private OnAppLocationListener mListener = null;
	private final List<OnAppLocationListener> mRequests = new ArrayList<OnAppLocationListener>();

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}
	};

	private AppLocation() {
	}

	public static synchronized AppLocation getInstance() {
		if (sInstance == null) sInstance = new AppLocation();
		return sInstance;
	}

	public void init(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Asks the GPS and network providers for updates, and takes the newest last known fix as the
	 * first position.
	 */
	public void startLocation() {
		if (mLocationManager == null || mStarted) return;
		mStarted = true;
		Location newest = null;
		String[] providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String provider : providers) {
			try {
				if (!mLocationManager.getAllProviders().contains(provider)) continue;
				mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, mLocationListener, Looper.getMainLooper());
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
			} catch (SecurityException e) {
				Log.printStackTrace(e);
			} catch (IllegalArgumentException e) {
				Log.printStackTrace(e);
			}
		}
		if (newest != null) onFix(newest);
	}

	public void stopLocation() {
		if (mLocationManager != null && mStarted) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		mStarted = false;
	}

	/**
	 * The listener gets every fix from now on, starting with the last one if there is one. null
	 * stops the updates to the previous listener.
	 */
	public void setLocationListener(final OnAppLocationListener listener) {
		mListener = listener;
		if (listener != null && mLatLng != null) {
			final Double[] latlng = mLatLng;
			final double radius = mRadius;
			post(new Runnable() {
				@Override
				public void run() {
					if (mListener == listener) listener.onAppLocation(latlng, radius);
				}
			});
		}
	}

	/**
	 * One position for this listener: the last fix, or the next one when there is none yet.
	 */
	public void requestLocation(final OnAppLocationListener listener) {
		if (listener == null) return;
		if (mLatLng != null) {
			final Double[] latlng = mLatLng;
			final double radius = mRadius;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onAppLocation(latlng, radius);
				}
			});
		} else {
			mRequests.add(listener);
		}
	}

	private void onFix(Location location) {
		// The providers give GPS (WGS84) degrees; the app's maps take COMMON (GCJ02) ones.
		LatLng bd09 = new CoordinateConverter().from(CoordType.GPS)
				.coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
		final Double[] latlng = AppMap.Convert_BD09_To_GCJ02(bd09.latitude, bd09.longitude);
		final double radius = location.getAccuracy();
		mLatLng = latlng;
		mRadius = radius;
		final OnAppLocationListener listener = mListener;
		final List<OnAppLocationListener> requests = new ArrayList<OnAppLocationListener>(mRequests);
		mRequests.clear();
		post(new Runnable() {
			@Override
			public void run() {
				for (OnAppLocationListener request : requests) {
					request.onAppLocation(latlng, radius);
				}
				if (listener != null && mListener == listener) listener.onAppLocation(latlng, radius);
			}
		});
	}

	private void post(Runnable runnable) {
		if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(runnable);
	}
}
