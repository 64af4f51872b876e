/*
 * Holds the project's settings as plain fields behind setters and getters, most of which only
 * store or return the value. A few getters derive their answer: getServerUrl and getDeveloperUrl
 * add a trailing slash through withSlash, getServerPort takes the port out of the server address,
 * and getSSL parses the SSL port text. Those two parsers answer 0 rather than throw on a missing
 * or malformed value. Strings start empty and numbers and flags start at fixed defaults, so a
 * freshly constructed object is usable before any setter runs.
 */
package com.bralador.pqbos.environment;

import java.io.Serializable;
import java.net.URL;

/**
 * The settings of the running project, filled by EnvManager from pqandroid.properties and
 * project.properties. Plain fields only, so the services can pass it as Serializable and
 * LocationWorker can read it back with Gson.
 */
public class EnvironmentInfo implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding a field alone does not make earlier serialized settings unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private boolean m_bSecurity			= false;
	private boolean m_bHexa				= false;

	/**
	 * Kept as written: getServerAddress returns it raw, while getServerUrl and getServerPort
	 * derive from it.
	 */
	private String m_strServerAddress	= "";
	private String m_strDeveloperAddress = "";
	private String m_strMarketAddress	= "";
	private String m_strMarketLicense	= "";
	private String m_strAppMarket		= "";
	private String m_strLicenseAddress	= "";	// license.uri, the licence server
	private String m_strSSL				= "";	// sslportnumber
	private boolean m_bSSL				= false;	// usessl
	/**
	 * Default of 5000 ms when no setter runs.
	 */
	private int m_nTimeOut				= 5000;	// ms

	private String m_strProjectName		= "";	// label
	private String m_strStartQpmName	= "";	// name
	private String m_strPackageName		= "";
	private String m_strDepInfo			= "";
	private String m_strUserId			= "";
	private String m_strUserPwd			= "";
	private String m_strSecurityPass	= "";
	private String m_strCreateDate		= "";
	private String m_strIMEI			= "";

	private String m_strUpdateDateCheck	= "";
	private String m_strAppUpdateDateCheck = "";
	private boolean m_bUpdateEnable		= false;
	private String m_strMOSLicenseNumber = "";
	private String m_strMOSDateCheck	= "";

	private boolean m_bDeveloperMode	= false;
	private boolean m_bEnableReport		= true;
	private boolean m_bFixedSize		= false;
	/**
	 * These are two separate display settings, the flag of setDisplayMode and the number of
	 * setDispalyMode; neither setter touches the other field.
	 */
	private boolean m_bDisplayMode		= false;
	private int m_nDispalyMode			= 0;

	/**
	 * Read through isLocalTopcomm; MapModelActivity uses it to give DataService the project's
	 * local database.
	 */
	private boolean m_bLocalTopComm		= false;
	private boolean m_bUseMultiDB		= false;
	private boolean m_bAutoLogin		= false;

	private String m_strStoreId			= "";
	private String m_strStorePwd		= "";
	private String m_strStoreLoginType	= "";
	private boolean m_bStoreLogin		= false;

	private boolean m_bMDMapp			= false;
	private boolean m_bClosedoor		= false;
	private boolean m_bAdApp			= false;
	private int m_nMapType				= 0;

	private boolean m_bShowMarket		= false;
	private boolean m_bShowStartLogo	= false;
	private boolean m_bShowEndLogo		= false;
	private boolean m_bShowAdvertise	= false;

	private String m_strFirebaseProjectID = "";
	private String m_strNaverGeocodeClientID = "";
	private String m_strNaverGeocodeClientSecret = "";
	private boolean m_bLocalBackup		= false;
	private String m_strHolidayAddress	= "";	// holiday.uri, "" the service's own
	private String m_strHolidayKey		= "";	// holiday.key
	private int m_nViewAlignment		= 0;
	private int m_nViewColor			= 0;

	public EnvironmentInfo() {
	}

	public void setSecurity(boolean bSecurity) { m_bSecurity = bSecurity; }
	public boolean getSecurity() { return m_bSecurity; }
	public void setHexa(boolean bHexa) { m_bHexa = bHexa; }
	public boolean getHexa() { return m_bHexa; }

	/** server.uri as read, e.g. http://127.0.0.1:8080/pq/ */
	public void setServerAddress(String strAddress) { m_strServerAddress = strAddress; }
	public String getServerAddress() { return m_strServerAddress; }

	/** The server address as the service clients append "Login.do", "DataService.do?" ... to it. */
	public String getServerUrl() {
		return withSlash(m_strServerAddress);
	}

	/** The port of server.uri; 0 (keep the URL's own) when it names none. */
	public int getServerPort() {
		try {
			int nPort = new URL(m_strServerAddress.trim()).getPort();
			return nPort < 0 ? 0 : nPort;
		}
		catch(Exception e) {
			// A malformed or empty address makes the URL constructor throw, which also answers 0.
			return 0;
		}
	}

	/** sslportnumber */
	public void setSSL(String strPort) { m_strSSL = strPort; }
	public String getStrSSL() { return m_strSSL; }

	/** sslportnumber as a number; 0 when it is not set. */
	public int getSSL() {
		try {
			// Trimmed first, so " 443 " parses as 443; an empty or non-numeric value throws
			// NumberFormatException and answers 0.
			return Integer.parseInt(m_strSSL.trim());
		}
		catch(Exception e) {
			return 0;
		}
	}

	/** usessl: the setter and the getter share the name. */
	public void isSSL(boolean bSSL) { m_bSSL = bSSL; }
	public boolean isSSL() { return m_bSSL; }

	/** timeout, in milliseconds (the file gives seconds). */
	public void setTimeOut(int nTimeOut) { m_nTimeOut = nTimeOut; }
	/**
	 * Returns whatever the setter stored; no conversion from seconds happens in this class.
	 */
	public int getTimeOut() { return m_nTimeOut; }

	public void setDeveloperAddress(String strAddress) { m_strDeveloperAddress = strAddress; }
	public String getDeveloperAddress() { return m_strDeveloperAddress; }

	/** developer.uri as DeveloperService appends "Emulate.do?..." to it. */
	public String getDeveloperUrl() {
		// Same slash rule as getServerUrl, so "Emulate.do?..." lands under the developer path.
		return withSlash(m_strDeveloperAddress);
	}

	public void setMarketAddress(String str) { m_strMarketAddress = str; }
	public String getMarketAddress() { return m_strMarketAddress; }
	public void setMarketLicense(String str) { m_strMarketLicense = str; }
	public String getMarketLicense() { return m_strMarketLicense; }
	public void setAppMarket(String str) { m_strAppMarket = str; }
	public void setLicenseAddress(String str) { m_strLicenseAddress = str; }
	public String getLicenseAddress() { return m_strLicenseAddress; }

	public void setProjectName(String str) { m_strProjectName = str; }
	public String getProjectName() { return m_strProjectName; }
	public void setStartQpmName(String str) { m_strStartQpmName = str; }
	public String getStartQpmName() { return m_strStartQpmName; }
	public void setPackageName(String str) { m_strPackageName = str; }
	public String getPackageName() { return m_strPackageName; }
	public void setDepInfo(String str) { m_strDepInfo = str; }
	public String getDepInfo() { return m_strDepInfo; }
	public void setUserId(String str) { m_strUserId = str; }
	public String getUserId() { return m_strUserId; }
	public void setUserPwd(String str) { m_strUserPwd = str; }
	public String getUserPwd() { return m_strUserPwd; }
	public void setSecurityPass(String str) { m_strSecurityPass = str; }
	public void setCreateDate(String str) { m_strCreateDate = str; }
	public void setIMEI(String str) { m_strIMEI = str; }
	public String getIMEI() { return m_strIMEI; }

	public void setUpdateDateCheck(String str) { m_strUpdateDateCheck = str; }
	public String getUpdateDateCheck() { return m_strUpdateDateCheck; }
	public void setAppUpdateDateCheck(String str) { m_strAppUpdateDateCheck = str; }
	public String getAppUpdateDateCheck() { return m_strAppUpdateDateCheck; }
	public void setUpdateEnable(boolean b) { m_bUpdateEnable = b; }
	public boolean isUpdateEnable() { return m_bUpdateEnable; }
	public void setMOSLicenseNumber(String str) { m_strMOSLicenseNumber = str; }
	/**
	 * The service clients shown here (login, global info, model init, portal) all take this as
	 * their first argument.
	 */
	public String getMOSLicenseNumber() { return m_strMOSLicenseNumber; }
	public void setMOSDateCheck(String str) { m_strMOSDateCheck = str; }
	public String getMOSDateCheck() { return m_strMOSDateCheck; }

	public void setDeveloperMode(boolean b) { m_bDeveloperMode = b; }
	/**
	 * MapModelActivity checks this to decide whether the start model may come from the emulation.
	 */
	public boolean isDeveloperMode() { return m_bDeveloperMode; }
	public void setEnableReport(boolean b) { m_bEnableReport = b; }
	public boolean isEnableReport() { return m_bEnableReport; }
	public void setFixedSize(boolean b) { m_bFixedSize = b; }
	public boolean isFixedSize() { return m_bFixedSize; }
	public void setDisplayMode(boolean b) { m_bDisplayMode = b; }
	public boolean isDisplayMode() { return m_bDisplayMode; }
	public void setDispalyMode(int n) { m_nDispalyMode = n; }
	public int getDispalyMode() { return m_nDispalyMode; }

	public void setLocalTopComm(boolean b) { m_bLocalTopComm = b; }
	public boolean isLocalTopcomm() { return m_bLocalTopComm; }
	public void setUseMultiDB(boolean b) { m_bUseMultiDB = b; }
	public boolean isUseMultiDB() { return m_bUseMultiDB; }
	public void setAutoLogin(boolean b) { m_bAutoLogin = b; }
	public boolean getAutoLogin() { return m_bAutoLogin; }

	public void setStoreId(String str) { m_strStoreId = str; }
	public String getStoreId() { return m_strStoreId; }
	public void setStorePwd(String str) { m_strStorePwd = str; }
	public String getStorePwd() { return m_strStorePwd; }
	public void setStoreLoginType(String str) { m_strStoreLoginType = str; }
	public String getStoreLoginType() { return m_strStoreLoginType; }
	public void setStoreLogin(boolean b) { m_bStoreLogin = b; }

	public void setMDMapp(boolean b) { m_bMDMapp = b; }
	public void setClosedoor(boolean b) { m_bClosedoor = b; }
	public void setAdApp(boolean b) { m_bAdApp = b; }
	public void setMapType(int n) { m_nMapType = n; }

	public void setShowMarket(boolean b) { m_bShowMarket = b; }
	public void setShowStartLogo(boolean b) { m_bShowStartLogo = b; }
	public void setShowEndLogo(boolean b) { m_bShowEndLogo = b; }
	public void setShowAdvertise(boolean b) { m_bShowAdvertise = b; }

	public void setFirebaseProjectID(String str) { m_strFirebaseProjectID = str; }
	public void setNaverGeocodeClientID(String str) { m_strNaverGeocodeClientID = str; }
	public void setNaverGeocodeClientSecret(String str) { m_strNaverGeocodeClientSecret = str; }
	/**
	 * Sets m_bLocalBackup; the setter is spelled setLocalBAckup, and callers must use that exact
	 * case.
	 */
	public void setLocalBAckup(boolean b) { m_bLocalBackup = b; }
	public void setHolidayAddress(String str) { m_strHolidayAddress = str; }
	public String getHolidayAddress() { return m_strHolidayAddress; }
	public void setHolidayKey(String str) { m_strHolidayKey = str; }
	public String getHolidayKey() { return m_strHolidayKey; }
	public void setViewAlignment(int n) { m_nViewAlignment = n; }
	public void setViewColor(int n) { m_nViewColor = n; }

	/**
	 * Shared by both URL getters, and it never adds a second slash.
	 */
	private static String withSlash(String strUrl) {
		// null and "" come back unchanged, as does any URL that already ends in "/".
		if (strUrl == null || strUrl.isEmpty() || strUrl.endsWith("/"))
			return strUrl;
		return strUrl + "/";
	}
}
