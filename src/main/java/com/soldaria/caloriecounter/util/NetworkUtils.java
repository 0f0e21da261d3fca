/*
 * Reports connectivity by asking the system connectivity service for its active network.
 */
package com.soldaria.caloriecounter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

	/**
	 * true when a network is connected (or connecting).
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the info is null, which counts as offline. A network
		// that is still connecting already counts as available.
		return info != null && info.isConnectedOrConnecting();
	}
}
