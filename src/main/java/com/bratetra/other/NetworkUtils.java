/*
 * Answers connectivity questions from the ConnectivityManager's active network. Each public method
 * counts a missing network, a network that is not connected, or any failure to reach the service
 * as offline.
 */
package com.bratetra.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	private static NetworkInfo getActiveInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The ConnectivityManager type of the active connection (0 mobile, 1 wifi), or -1 without one.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
