/*
 * Reports whether the device has an active network that is both available and connected; no active
 * network means false.
 */
package com.sf.android.musicplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		boolean retval;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = mConnectivityManager
				.getActiveNetworkInfo();
		if (activeNetwork == null) {
			retval = false;
		} else {
			// The non-short-circuit & still requires both flags to be true.
			retval = activeNetwork.isAvailable() & activeNetwork.isConnected();
		}
		return retval;
	}
	
}
