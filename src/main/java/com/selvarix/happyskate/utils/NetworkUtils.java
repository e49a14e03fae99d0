package com.selvarix.happyskate.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network utils
 */
public class NetworkUtils {

	/**
	 * reading the network state
	 * 
	 * @return A string of current network status: wifi, mobile or off
	 */
	public static String getNetType(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) { // not connected
			return "off";
		} else { // connected
			if (info.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
				return "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { // mobile
				return "mobile";
			} else { // other network types are reported as off
				return "off";
			}
		}
	}

	/**
	 * True is off network status
	 */
	public static boolean isColseConnect(Context context) {
		return "off".equals(getNetType(context));
	}
}
