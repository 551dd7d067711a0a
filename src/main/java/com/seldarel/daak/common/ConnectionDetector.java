/*
 * Answers whether the device has a connected active network, asking the system connectivity
 * service again on every call.
 */
package com.seldarel.daak.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
