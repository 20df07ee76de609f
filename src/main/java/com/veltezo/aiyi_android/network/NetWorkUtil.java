/*
 * Tells whether the device currently has a connected network by asking the connectivity service
 * for its active network.
 */
package com.veltezo.aiyi_android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetWorkUtil {

	public enum NetType {
		WIFI, CMNET, CMWAP, NONE
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which yields false
		// here.
		return info != null && info.isConnected();
	}
}
