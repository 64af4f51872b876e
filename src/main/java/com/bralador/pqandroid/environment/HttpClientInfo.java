package com.bralador.pqandroid.environment;

import com.bralador.lib.library.HttpLib;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.DeveloperService;
import com.bralador.pqbos.service.MobileService;
import com.bralador.pqbos.service.PortalService;

/**
 * Hands the application server's address, ports, SSL use and time-out to the HTTP clients.
 */
public class HttpClientInfo {

	/**
	 * strServerUrl ends with "/" (EnvironmentInfo.getServerUrl); the data server is its
	 * "DataService.do?". A port of 0 keeps the URL's own. The time-out (ms) is read by DataService
	 * from objEnvironmentInfo.
	 */
	public static void initEnvironmentInfo(EnvironmentInfo objEnvironmentInfo, String strServerUrl, boolean bEnableReport,
										   int nServerPort, int nSSLPort, int nTimeOut) {
		objEnvironmentInfo.setTimeOut(nTimeOut);
		DataService.initDataService(objEnvironmentInfo, strServerUrl + "DataService.do?", nServerPort, nSSLPort, bEnableReport);

		boolean bSSL = objEnvironmentInfo.isSSL();
		DataService.s_bSSL = bSSL;
		MobileService.s_bSSL = bSSL;
		PortalService.m_bIsSSL = bSSL;

		HttpLib.bIsSSL = bSSL;
		HttpLib.m_nPostPort = nServerPort;
		HttpLib.m_nSSLPort = nSSLPort;

		DeveloperService.initDeveloperService(objEnvironmentInfo);
	}
}
