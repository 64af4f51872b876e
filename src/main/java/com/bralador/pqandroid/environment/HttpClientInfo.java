package com.bralador.pqandroid.environment;

import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.service.DataService;

/**
 * The HTTP settings of the data service, for code that runs without the app's start (a background
 * service reading its model).
 */
public class HttpClientInfo {

	/**
	 * Points DataService at the server; the time-out is the one of the settings, which DataService
	 * reads from objEnvironmentInfo itself.
	 */
	public static void initEnvironmentInfo(EnvironmentInfo objEnvironmentInfo, String strServerUrl, boolean bEnableReport,
			int nPostPort, int nSSLPort, int nTimeOut) {
		DataService.initDataService(objEnvironmentInfo, strServerUrl + "DataService.do?", nPostPort, nSSLPort, bEnableReport);
	}
}
