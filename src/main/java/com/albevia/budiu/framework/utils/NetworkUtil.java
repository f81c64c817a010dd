package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device, read from ConnectivityManager.
 */
public class NetworkUtil {

	/** No usable network; AppContext treats 0 as offline. */
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	/** Connected through another transport (ethernet, bluetooth, ...). */
	public static final int NETWORK_OTHER = 3;

	/**
	 * True when a network is connected.
	 */
	public static boolean checkNetworkAvalible(Context context) {
		return getNetworkType(context) != NETWORK_NONE;
	}

	/**
	 * NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE or NETWORK_OTHER for the active network.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, the device counts as offline.
		if (cm == null) {
			return NETWORK_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as NETWORK_NONE.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Any type other than wifi and mobile, such as ethernet, bluetooth or VPN, maps to
		// NETWORK_OTHER.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_MOBILE;
		default:
			return NETWORK_OTHER;
		}
	}
}
