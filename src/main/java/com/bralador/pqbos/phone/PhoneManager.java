package com.bralador.pqbos.phone;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The device's phone number, Wi-Fi MAC and last logged location.
 */
public class PhoneManager {

	/** The last location the location service logged ("latitude,longitude"), sent with each data request. */
	public static String s_strLogLocation = "";

	public PhoneManager() {
	}

	/** Needs READ_PHONE_STATE/READ_PHONE_NUMBERS; throws SecurityException without them. */
	public String getPhoneNumber(Context objContext) {
		TelephonyManager objManager = (TelephonyManager) objContext.getSystemService(Context.TELEPHONY_SERVICE);
		String strNumber = objManager.getLine1Number();
		return strNumber == null ? "" : strNumber;
	}

	/** "" when there is no Wi-Fi or no permission. */
	public String getMacAddress(Context objContext) {
		try {
			WifiManager objManager = (WifiManager) objContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String strMac = objManager.getConnectionInfo().getMacAddress();
			return strMac == null ? "" : strMac;
		}
		catch(Exception e) {
			return "";
		}
	}
}
