/*
 * Reports whether the device has a connected Wi-Fi or mobile network, asking ConnectivityManager
 * about each type and returning true if either one is connected.
 */
package com.sf.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DownloadUtils {

	/**
	 * Other network types, such as Ethernet, are not checked, so a device connected only that way
	 * gets false.
	 */
	public static boolean CheckInternet(Context mContext) {

		ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// either network type may be absent on devices without that radio
		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			return true;
		} else
			return false;

	}
}
