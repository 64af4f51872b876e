/*
 * Checks connectivity through the system ConnectivityManager.
 */
package com.bralador.pqbos.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkLib {

	/** True when the device has a connected network. */
	public static boolean isEnableNetworkService(Context objContext) {
		ConnectivityManager objManager = (ConnectivityManager) objContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both give false rather than a
		// NullPointerException.
		NetworkInfo objInfo = objManager == null ? null : objManager.getActiveNetworkInfo();
		return objInfo != null && objInfo.isConnected();
	}
}
