/*
 * Reads the active network once per call and maps it to a coarse class. isNetworkAvailable only
 * asks whether a network is connected; getNetworkType sorts mobile connections by radio subtype.
 */
package com.jalsaria.cosmetics.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * Returns null when no network is active, which both callers treat as offline.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型：0 无网络，2 2G，3 3G，4 4G，5 WiFi（可以播放高清）
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Anything that is not mobile, such as WiFi or ethernet, counts as 5, the class that
		// allows high-definition playback.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 5;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		// Every subtype not listed, including unknown ones and 3G families such as UMTS or HSPA,
		// falls to 3.
		default:
			return 3;
		}
	}
}
