/*
 * Returns true only when a ConnectivityManager exists and its active network is connected. A
 * missing service or no active network gives false.
 */
package com.pridavio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screens whether the device has a connected network before they call the server.
 */
public class DetectNetwork {

	public static boolean hasConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
