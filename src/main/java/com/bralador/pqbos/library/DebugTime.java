package com.bralador.pqbos.library;

import android.util.Log;

import com.bralador.pqcore.param.DataServiceParameter;

/**
 * Times the data server's requests and tells when the server session has likely expired: a
 * request that starts more than SESSION_TIMEOUT after the previous one.
 */
public class DebugTime {

	/** The application server's session time-out (30 minutes). */
	public static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	private static long s_lStartTime = 0L;
	private static long s_lLastTime = 0L;
	private static boolean s_bSessionTimepassed = false;

	/** bStart: a request begins; otherwise it has ended and its time is logged. */
	public static synchronized void processURLConnectCheck(boolean bStart, DataServiceParameter objParameter) {
		long lNow = System.currentTimeMillis();
		if (bStart) {
			s_bSessionTimepassed = (s_lLastTime != 0L) && (lNow - s_lLastTime > SESSION_TIMEOUT);
			s_lStartTime = lNow;
		} else {
			Log.d("DebugTime", "request " + objParameter.getUniqueID() + " took " + (lNow - s_lStartTime) + " ms");
		}
		s_lLastTime = lNow;
	}

	/** Whether the request that just started came after the session time-out. */
	public static synchronized boolean isSessionTimepassed() {
		return s_bSessionTimepassed;
	}
}
