/*
 * Reads and writes three property files in a caller-given directory: pqandroid.properties (keys
 * prefixed "com.bralador.pqandroid."), project.properties (prefixed
 * "com.bralador.pqandroid.project.") and store.properties (keyed by package name). Each public
 * init or save method first stores the given EnvironmentInfo in the one field, and the helpers
 * then copy values between a PropertyLib and that object, the static UserInfo values and
 * LauncherDefine flags. When security or Hexa is set, values are hex-decoded and then decrypted on
 * read, and encrypted and then hex-encoded on write. The envCode save overloads write only one
 * group of keys, chosen by a switch. Every file operation loads, updates and stores the whole
 * file, and only logs on failure.
 */
package com.bralador.pqandroid.environment;

import android.content.Context;
import android.util.Log;

import com.bralador.lib.exception.PropertyLibException;
import com.bralador.lib.library.PropertyLib;
import com.bralador.lib.library.SecurityLib;
import com.bralador.pqandroid.application.LauncherDefine;
import com.bralador.pqandroid.store.entity.StoreProduct;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;

import java.io.File;
import java.io.IOException;

/**
 * Keeps no state but the EnvironmentInfo passed to the last init or save call. readProperties and
 * both saveProperties overloads read or write that field directly, so it must first be set through
 * one of the public init or save methods.
 */
public class EnvManager {

	/**
	 * Target of every read and source of every save. Each public init or save call replaces it,
	 * and nothing here sets it back to null.
	 */
	private EnvironmentInfo m_objEnvironmentInfo;
	
	public EnvManager(){		
	}
	
	/**
	 * The common file is read with bGlobalProperty true, so the global block (gmail, update check,
	 * market, developer, display and license keys) is parsed as well as the shared keys.
	 */
	public void initCommonProperties(Context objContext, File objPath, EnvironmentInfo objEnvironmentInfo) {
		m_objEnvironmentInfo = objEnvironmentInfo;
		readProperties(objContext, objPath, "pqandroid.properties", "com.bralador.pqandroid.", true);
	}

	/**
	 * A null project name selects the common branch of saveProperties: gmail id and pass, IMEI,
	 * usessl and mos.datechecke, plus user.depinfo, which is written for both files.
	 */
	public void saveCommonProperties(File objPath, EnvironmentInfo objEnvironmentInfo) {
		m_objEnvironmentInfo = objEnvironmentInfo;
		saveProperties(objPath, "pqandroid.properties", null, "com.bralador.pqandroid.");
	}
	
	/**
	 * With a null project name, codes 0 to 5 and 7 each write one group of keys. Any other code, 6
	 * included, reloads and stores the file without changing a key.
	 */
	public void saveCommonProperties(File objPath, EnvironmentInfo objEnvironmentInfo, int envCode) {
		m_objEnvironmentInfo = objEnvironmentInfo;
		saveProperties(objPath, "pqandroid.properties", null, "com.bralador.pqandroid.", envCode);
	}
	
	/**
	 * The project file is read with bGlobalProperty false, so from the global block only
	 * market.uri is taken, and it is stored through setAppMarket.
	 */
	public void initProjectProperties(Context objContext, File objPath, EnvironmentInfo objEnvironmentInfo) {
		m_objEnvironmentInfo = objEnvironmentInfo;
		readProperties(objContext, objPath, "project.properties", "com.bralador.pqandroid.project.", false);
	}

	/**
	 * A non-null project name selects the project branch of saveProperties: security, Hexa, name
	 * and appupdatecheck.date, plus user.depinfo.
	 */
	public void saveProjectProperties(File objPath, EnvironmentInfo objEnvironmentInfo) {
		m_objEnvironmentInfo = objEnvironmentInfo;
		saveProperties(objPath, "project.properties", objEnvironmentInfo.getProjectName(), "com.bralador.pqandroid.project.");
	}
	
	/**
	 * With a project name, only codes 3 (database with per-file encoding) and 6 (user login) write
	 * keys; every other code stores the file unchanged.
	 */
	public void saveProjectProperties(File objPath, EnvironmentInfo objEnvironmentInfo, int envCode) {
		m_objEnvironmentInfo = objEnvironmentInfo;
		saveProperties(objPath, "project.properties", objEnvironmentInfo.getProjectName(), "com.bralador.pqandroid.project.", envCode);
	}
	
	/**
	 * The key is APP_ROOT_PACKAGE_NAME followed by the product's package name; for example,
	 * package "x" gives root+"x" holding the version. A test app also gets root+"x_test" holding
	 * "0". Each inner call reopens and rewrites the file, so a test app causes two writes.
	 */
	public void saveStoreProperties(File objPath, StoreProduct objStoreProduct, boolean bTestApp) {
		String strVersion		= objStoreProduct.getVersion();
		String strPackageName	= LauncherDefine.APP_ROOT_PACKAGE_NAME + objStoreProduct.getPackageName();
		saveStoreProperties(objPath, "store.properties", strPackageName, strVersion);
		if (bTestApp) {
			saveStoreProperties(objPath, "store.properties", strPackageName+"_test", "0");
		}
	}
	
	/**
	 * The lookup key uses the same root prefix that the save path prepends, so strPackageName is
	 * the bare product package name. The result is "-1" when the file is missing or unreadable, or
	 * when the key is empty.
	 */
	public String initStoreProperties(File objPath, String strPackageName) {
		return readStoreProperties(objPath, "store.properties", strPackageName, LauncherDefine.APP_ROOT_PACKAGE_NAME);
	}
	
	/**
	 * Nothing on the EnvironmentInfo changes if the file is missing or cannot be parsed. security
	 * and Hexa are parsed first because they decide how later values are decoded. Decoding runs
	 * hex-to-string before decrypt, the reverse of the save helpers, which encrypt first and
	 * hex-encode second.
	 */
	public void readProperties(Context objContext, File objPath, String strFileName, String strPrefix, boolean bGlobalProperty) {
		File objFile = new File(objPath, strFileName);
		PropertyLib objProperties = null;
		if (objFile.exists()) {
			try {
				objProperties = new PropertyLib(objFile);
			}
			catch(PropertyLibException objException) {
				// The message names project.properties whichever strFileName was passed.
				Log.e("EvnManager", "Can't read project.properties file.");
			}
		}
		
		if (objProperties != null) {
			// 우선 사용 환경 Parsing
			String strSecurity = objProperties.getString(strPrefix+"security");
			// This is an exact, case-sensitive match, so "True" yields false. updatecheck.enable
			// below is the only flag read with equalsIgnoreCase.
			boolean bSecurity = strSecurity.equals("true");
			m_objEnvironmentInfo.setSecurity(bSecurity);
			
			String strHexa = objProperties.getString(strPrefix+"Hexa");
			boolean bHexa = strHexa.equals("true");
			m_objEnvironmentInfo.setHexa(bHexa);
			
			// 전역적 환경설정 Parsing
			if (bGlobalProperty) {
				String strGmailID = objProperties.getString(strPrefix+"user.gmail.id");
				String strGmailPass = objProperties.getString(strPrefix+"user.gmail.pass");
				String strUpdateDateCheck = objProperties.getString(strPrefix+"updatecheck.date");
				String strDeveloperAddress = objProperties.getString(strPrefix+"developer.uri");
				String strUpdateEnable = objProperties.getString(strPrefix+"updatecheck.enable");
				String strDeveloperMode = objProperties.getString(strPrefix+"developer.mode");
				String strReportEnable = objProperties.getString(strPrefix+"report.enable");
				
				String strMarketAddress = objProperties.getString(strPrefix+"market.uri");
				String strMarketLicense = objProperties.getString(strPrefix+"market.license");
				String strFixedEnable = objProperties.getString(strPrefix+"fixedsize.enable");
				String strDisplayEnable = objProperties.getString(strPrefix+"displaymode.enable");
				
				String strLicenseNumber = objProperties.getString(strPrefix+"mos.licensenumber");
				String strMOSDateCheck = objProperties.getString(strPrefix+"mos.datechecke");
				
				String strDisplayMode = objProperties.getString(strPrefix+"display.mode");
				
				// Market values are decrypted when security is on or when either value contains a
				// brace, even with security off. They are hex-decoded first only when Hexa is
				// true.
				if ((true == bSecurity) || (strMarketLicense.contains("{")) || (strMarketLicense.contains("}")) || (strMarketAddress.contains("{")) || (strMarketAddress.contains("}"))) {
					if (bHexa) {
						strMarketAddress = SecurityLib.convertHexToString(strMarketAddress);
						strMarketLicense = SecurityLib.convertHexToString(strMarketLicense);
					}
					
					// The key string matches the one saveDatabaseSetting and saveStoreSetting pass
					// to encrypt. Those helpers also force security and Hexa to "true", so their
					// output round-trips through this branch.
					strMarketAddress = SecurityLib.decrypt(strMarketAddress, "property-key-placeholder");
					strMarketLicense = SecurityLib.decrypt(strMarketLicense, "property-key-placeholder");
				}
				// Gmail 설정
				if (false == StringLib.isEmpty(strGmailID)) {
					UserInfo.setGmailId(strGmailID);
				}
				
				if (false == StringLib.isEmpty(strGmailPass)) {
					UserInfo.setGmailPass(strGmailPass);
				}
				
				if (!StringLib.isEmpty(strDeveloperAddress)) {
					m_objEnvironmentInfo.setDeveloperAddress(strDeveloperAddress);
				}
				
				if (!StringLib.isEmpty(strUpdateDateCheck)) {
					m_objEnvironmentInfo.setUpdateDateCheck(strUpdateDateCheck);
				}
				
				if (!StringLib.isEmpty(strLicenseNumber)) {
					m_objEnvironmentInfo.setMOSLicenseNumber(strLicenseNumber);
				}
				
				if (!StringLib.isEmpty(strMOSDateCheck)) {
					m_objEnvironmentInfo.setMOSDateCheck(strMOSDateCheck);
				}
				
				if ((!StringLib.isEmpty(strDisplayMode))) {
					// display.mode must hold a decimal integer; otherwise Integer.parseInt throws
					// NumberFormatException, nothing here catches it, and readProperties stops at
					// this point.
					m_objEnvironmentInfo.setDispalyMode(Integer.parseInt(strDisplayMode));
				}
				
				// report.enable counts as on unless it is exactly "false", so an empty or other
				// value enables reports. Developer mode and fixed size need exactly "true".
				m_objEnvironmentInfo.setUpdateEnable(strUpdateEnable.equalsIgnoreCase("true"));
				m_objEnvironmentInfo.setDeveloperMode(strDeveloperMode.equals("true"));
				m_objEnvironmentInfo.setEnableReport(!strReportEnable.equals("false"));
				m_objEnvironmentInfo.setFixedSize(strFixedEnable.equals("true"));
				
				// An empty displaymode.enable keeps the previous display flag rather than
				// resetting it.
				if (!StringLib.isEmpty(strDisplayEnable)) {
					m_objEnvironmentInfo.setDisplayMode(strDisplayEnable.equals("true"));
				}
				
				// The market values are set after decoding, so the EnvironmentInfo holds decoded
				// text that saveDatabaseSetting and saveStoreSetting re-encode on write.
				if (false == StringLib.isEmpty(strMarketAddress)) {
					m_objEnvironmentInfo.setMarketAddress(strMarketAddress);
				}
				
				if (false == StringLib.isEmpty(strMarketLicense)) {
					m_objEnvironmentInfo.setMarketLicense(strMarketLicense);
				}
			
			} else {
				// For the project file, only market.uri is decoded, using the same
				// brace-or-security rule as the global block. It is passed to setAppMarket even
				// when empty.
				String strMarketURI = objProperties.getString(strPrefix+"market.uri");
				if ((true == bSecurity) || (strMarketURI.contains("{")) || (strMarketURI.contains("}"))) {
					if (bHexa) {
						strMarketURI = SecurityLib.convertHexToString(strMarketURI);
					}
					strMarketURI = SecurityLib.decrypt(strMarketURI, "property-key-placeholder");
				}
				m_objEnvironmentInfo.setAppMarket(strMarketURI);
			}
			
			// The remaining keys are read for both files before any decoding, under the same
			// prefix.
			String strLabel			= objProperties.getString(strPrefix+"label");
			String strName 			= objProperties.getString(strPrefix+"name");
			String strLocalTopcomm 	= objProperties.getString(strPrefix+"local.topcomm");
			String strMultiDB 		= objProperties.getString(strPrefix+"multidb");
			String strAutoLogin 	= objProperties.getString(strPrefix+"autologin");
			String strServerURI 	= objProperties.getString(strPrefix+"server.uri");
			String strDepinfo 		= objProperties.getString(strPrefix+"user.depinfo");
			String strUserID 		= objProperties.getString(strPrefix+"user.id");
			String strUserPassword 	= objProperties.getString(strPrefix+"user.password");
			String strCreateDate 	= objProperties.getString(strPrefix+"createdate");
			String strPackageName 	= objProperties.getString(strPrefix+"package");
			String strAppUpdateCheckDate = objProperties.getString(strPrefix+"appupdatecheck.date");
			String strAppIMEICheckIMEI = objProperties.getString(strPrefix+"appimeicheck.imei");
			
			String strStoreID = objProperties.getString(strPrefix+"store.id");
			String strStorePassword = objProperties.getString(strPrefix+"store.password");
			String strStoreLoginType = objProperties.getString(strPrefix+"store.logintype");
			String strSSLPortNumber = objProperties.getString(strPrefix+"sslportnumber");
			String strUseSSL = objProperties.getString(strPrefix+"usessl");
			String strMDMapp = objProperties.getString(strPrefix+"mdmapp");
			
			String strMapType = objProperties.getString(strPrefix+"maptype");
			String strTimeOut = objProperties.getString(strPrefix+"timeout");
			String strClosedoor = objProperties.getString(strPrefix+"closedoor"); 
			String strAdApp = objProperties.getString(strPrefix+"adapp");
			String strUserSecurityPass = objProperties.getString(strPrefix+"user.securitypass");
			
			String strShowMarket = objProperties.getString(strPrefix+"show.market");
			String strShowStartLogo = objProperties.getString(strPrefix+"show.startlogo");
			String strShowEndLogo = objProperties.getString(strPrefix+"show.endlogo");
			String strShowAdvertise = objProperties.getString(strPrefix+"show.advertise");

			String strEnableStore = objProperties.getString(strPrefix+"enablestore");
			
			String strViewAlignment = objProperties.getString(strPrefix+"ViewAlignment");
			String strViewColor = objProperties.getString(strPrefix+"ViewColor");
			
			String strFirebaseProjectID = objProperties.getString(strPrefix+"firebase");
			String strNaverGeocodeClientID = objProperties.getString(strPrefix+"navergeocode.ClientID");
			String strNaverGeocodeClientSecret = objProperties.getString(strPrefix+"navergeocode.ClientSecret");
			
			String strLocalDbBackup = objProperties.getString(strPrefix+"localdbbackup");
			String strLicenseURI = objProperties.getString(strPrefix+"license.uri");
			// 가져온 property 정보 decoding
			if (true == bSecurity) {
				if (bHexa) {
					strServerURI = SecurityLib.convertHexToString(strServerURI);
					strUserID = SecurityLib.convertHexToString(strUserID);
					strUserPassword = SecurityLib.convertHexToString(strUserPassword);
					strSSLPortNumber = SecurityLib.convertHexToString(strSSLPortNumber);
					strUserSecurityPass = SecurityLib.convertHexToString(strUserSecurityPass);
				}
				
				strServerURI = SecurityLib.decrypt(strServerURI, "property-key-placeholder");
				strUserID = SecurityLib.decrypt(strUserID, "property-key-placeholder");
				strUserPassword = SecurityLib.decrypt(strUserPassword, "property-key-placeholder");
				strSSLPortNumber = SecurityLib.decrypt(strSSLPortNumber, "property-key-placeholder");
				strUserSecurityPass = SecurityLib.decrypt(strUserSecurityPass, "property-key-placeholder");
			}
			
			// This and the unguarded setters below run even when the key is empty, so they replace
			// any earlier value.
			m_objEnvironmentInfo.setAppUpdateDateCheck(strAppUpdateCheckDate);
			
			m_objEnvironmentInfo.setLocalTopComm(strLocalTopcomm.equals("true"));
			m_objEnvironmentInfo.setUseMultiDB(strMultiDB.equals("true"));
			m_objEnvironmentInfo.setAutoLogin(strAutoLogin.equals("true"));
			m_objEnvironmentInfo.setCreateDate(strCreateDate);
			m_objEnvironmentInfo.setPackageName(strPackageName);

			m_objEnvironmentInfo.setStoreId(strStoreID);
			m_objEnvironmentInfo.setStorePwd(strStorePassword);
			m_objEnvironmentInfo.setStoreLoginType(strStoreLoginType);
			// The store login flag is true only when the login type is exactly "0".
			m_objEnvironmentInfo.setStoreLogin(strStoreLoginType.equals("0"));
			// isSSL with a boolean argument acts as the setter here; saveProperties reads the flag
			// back through isSSL() to write usessl.
			m_objEnvironmentInfo.isSSL(strUseSSL.equals("true"));
			m_objEnvironmentInfo.setMDMapp(strMDMapp.equals("true"));
			m_objEnvironmentInfo.setClosedoor(strClosedoor.equals("true"));
			m_objEnvironmentInfo.setAdApp(strAdApp.equals("true"));
			m_objEnvironmentInfo.setSecurityPass(strUserSecurityPass);
			
			m_objEnvironmentInfo.setFirebaseProjectID(strFirebaseProjectID);
			m_objEnvironmentInfo.setNaverGeocodeClientID(strNaverGeocodeClientID);
			m_objEnvironmentInfo.setNaverGeocodeClientSecret(strNaverGeocodeClientSecret);
			m_objEnvironmentInfo.setLocalBAckup(strLocalDbBackup.equals("true"));
			// the holiday service (HolidayManager); none keeps its own
			m_objEnvironmentInfo.setHolidayAddress(objProperties.getString(strPrefix+"holiday.uri"));
			m_objEnvironmentInfo.setHolidayKey(objProperties.getString(strPrefix+"holiday.key"));
			
			if (!StringLib.isEmpty(strViewAlignment)) {
				// ViewAlignment and ViewColor must be decimal integers when present, since
				// Integer.parseInt throws on other text.
				m_objEnvironmentInfo.setViewAlignment(Integer.parseInt(strViewAlignment));
			}
			
			if (!StringLib.isEmpty(strViewColor)) {
				m_objEnvironmentInfo.setViewColor(Integer.parseInt(strViewColor));
			}
			
			// Environment정보를 환경설정에 설정
			if (false == StringLib.isEmpty(strServerURI)) {
				String strAppServerURI = (strServerURI.trim().startsWith("http://") || strServerURI.trim().startsWith("https://"))
										? strServerURI
										: "http://"+strServerURI;
				m_objEnvironmentInfo.setServerAddress(strAppServerURI);
			}

			if (false == StringLib.isEmpty(strLicenseURI)) {
				m_objEnvironmentInfo.setLicenseAddress(strLicenseURI);
			}

			// label becomes the project name and name becomes the start QPM name; each is applied
			// only when non-empty.
			if (false == StringLib.isEmpty(strLabel)) {
				m_objEnvironmentInfo.setProjectName(strLabel);
			}

			if (false == StringLib.isEmpty(strName)) {
				m_objEnvironmentInfo.setStartQpmName(strName);
			}
			
			// 부서 설정
			if (false == StringLib.isEmpty(strDepinfo)) {
				UserInfo.setDepInfo(strDepinfo);
				m_objEnvironmentInfo.setDepInfo(strDepinfo);
			}
			
			// User 정보 설정			
			UserInfo.deleteSharedPreferences(objContext, "MbizInfo"); // 저장되어진 MbizInfo 값이 있으면 삭제
			// After the "MbizInfo" shared preferences are deleted, user id and password are set
			// even when empty, replacing earlier values. saveUserLogin later falls back from the
			// EnvironmentInfo to UserInfo when either is empty.
			UserInfo.setUserId(strUserID);
			m_objEnvironmentInfo.setUserId(strUserID);
			UserInfo.setUserPwd(strUserPassword);
			m_objEnvironmentInfo.setUserPwd(strUserPassword);
			
			if (false == StringLib.isEmpty(strAppIMEICheckIMEI)) {
				m_objEnvironmentInfo.setIMEI(strAppIMEICheckIMEI);
			}
			
			if (!StringLib.isEmpty(strMapType)) {
				m_objEnvironmentInfo.setMapType(TypeX.toInt(strMapType));
			}
			
			if (!StringLib.isEmpty(strTimeOut)) {
				// The stored value is the file's number times 1000; for example, "30" becomes
				// 30000.
				m_objEnvironmentInfo.setTimeOut(TypeX.toInt(strTimeOut)*1000);
			}
			
			// A port of "0" is handled like an empty one, so setSSL is not called.
			if (false == StringLib.isEmpty(strSSLPortNumber) && !strSSLPortNumber.equals("0")) {
				m_objEnvironmentInfo.setSSL(strSSLPortNumber);
			}
			
			// Each show flag is applied only when present and is true only for exactly "true".
			if (!StringLib.isEmpty(strShowMarket)) {
				m_objEnvironmentInfo.setShowMarket(strShowMarket.equals("true"));
			}
			
			if (!StringLib.isEmpty(strShowStartLogo)) {
				m_objEnvironmentInfo.setShowStartLogo(strShowStartLogo.equals("true"));
			}
			
			if (!StringLib.isEmpty(strShowEndLogo)) {
				m_objEnvironmentInfo.setShowEndLogo(strShowEndLogo.equals("true"));
			}
			
			if (!StringLib.isEmpty(strShowAdvertise)) {
				m_objEnvironmentInfo.setShowAdvertise(strShowAdvertise.equals("true"));
			}
			
			// These static flags are set unconditionally. A missing show.endlogo or show.market
			// sets them false even though the EnvironmentInfo flags above keep their old values.
			// The store stays enabled unless enablestore is exactly "false".
			LauncherDefine.isShowEndLogo = strShowEndLogo.equals("true");
			LauncherDefine.isEnableShortcut = strShowMarket.equals("true");
			LauncherDefine.isEnableGoogleStore = !strEnableStore.equals("false"); // Default : true
			
		}
	}
	
	/**
	 * Creates the file if it is absent, loads it, updates one group of keys chosen by whether
	 * strProjectName is null, and then stores the whole file back.
	 */
	public void saveProperties(File objPath, String strFileName, String strProjectName, String strPrefix) {
		File objFile = new File(objPath, strFileName);
		// A failed createNewFile is only logged; the exists check below then fails and the method
		// does nothing more.
		if (false == objFile.exists()) {
			try {
				objFile.createNewFile();
			}
			catch(IOException objException) {
				Log.e("EvnManager", "Can't create properties file.");
			}
		}

		PropertyLib objProperties = null;
		if (objFile.exists()) {
			try {
				objProperties = new PropertyLib(objFile);
			}
			catch(PropertyLibException objException) {
				Log.e("EvnManager", "Can't read properties file.");
			}
		}

		if (objProperties != null) {
			if (strProjectName == null) {
				objProperties.update(strPrefix+"user.gmail.id", UserInfo.getGmailId());
				
				objProperties.update(strPrefix+"user.gmail.pass", UserInfo.getGmailPass());
				
				// IMEI
				objProperties.update(strPrefix+"appimeicheck.imei", m_objEnvironmentInfo.getIMEI());
				
				// usessl is written for the common file, but readProperties reads it from the
				// shared block of either file.
				objProperties.update(strPrefix+"usessl", m_objEnvironmentInfo.isSSL() ? "true" : "false");
				
				objProperties.update(strPrefix+"mos.datechecke", m_objEnvironmentInfo.getMOSDateCheck());
			}
			
			if (strProjectName != null) {
				objProperties.update(strPrefix+"security", m_objEnvironmentInfo.getSecurity() ? "true" : "false");
				objProperties.update(strPrefix+"Hexa", m_objEnvironmentInfo.getHexa() ? "true" : "false");
				// name and user.depinfo go through updateEnc with an "iso-8859-1" charset name;
				// the other keys use plain update.
				objProperties.updateEnc(strPrefix+"name", m_objEnvironmentInfo.getStartQpmName(), "iso-8859-1");
				objProperties.update(strPrefix+"appupdatecheck.date", m_objEnvironmentInfo.getAppUpdateDateCheck());
			}
			
			// 부서정보는 저장
			objProperties.updateEnc(strPrefix+"user.depinfo", UserInfo.getDepInfo(), "iso-8859-1");
			
			// If store fails, it is only logged and the updates exist only in this PropertyLib
			// instance.
			try {
				objProperties.store(objFile);
			}
			catch(IOException objException) {
				Log.e("EvnManager", "Can't store properties file.");
			}
		}
	}
	
	// envCode에 해당하는 설정만 저장
	private void saveProperties(File objPath, String strFileName, String strProjectName, String strPrefix, int envCode) {
		// Uses the same create, load and store sequence as the four-argument overload; only the
		// choice of keys differs.
		File objFile = new File(objPath, strFileName);
		if (false == objFile.exists()) {
			try {
				objFile.createNewFile();
			}
			catch(IOException objException) {
				Log.e("EvnManager", "Can't create properties file.");
			}
		}

		PropertyLib objProperties = null;
		if (objFile.exists()) {
			try {
				objProperties = new PropertyLib(objFile);
			}
			catch(PropertyLibException objException) {
				Log.e("EvnManager", "Can't read properties file.");
			}
		}

		if (objProperties != null) {
			if (strProjectName == null) {
				// Common-file codes: 0 update check, 1 license number, 2 store login, 3 database
				// settings with forced encoding, 4 developer settings, 5 store settings, 7 display
				// mode.
				switch (envCode) {
					case 0:
						saveUpdateCheck(objProperties, strPrefix);
						break;
					case 1:
						saveMOSLicenseNumber(objProperties, strPrefix);
						break;
					case 2:
						saveStoreLogin(objProperties, strPrefix);
						break;
					case 3:
						saveDatabaseSetting(objProperties, strPrefix, null);
						break;
					case 4:
						saveDeveloperSetting(objProperties, strPrefix);
						break;
					case 5:
						saveStoreSetting(objProperties, strPrefix);
						break;
					case 7:
						saveDisplaySetting(objProperties, strPrefix);
						break;
					default:
						break;
				}
			}
			
			if (strProjectName != null) {

				// Project-file codes: 3 database settings, encoded only as the security and Hexa
				// flags allow, and 6 user login.
				switch (envCode) {
					case 3:
						saveDatabaseSetting(objProperties, strPrefix, strProjectName);
						break;
					case 6:
						saveUserLogin(objProperties, strPrefix);
						break;
					default:
						break;
				}
			}
			
			try {
				objProperties.store(objFile);
			}
			catch(IOException objException) {
				Log.e("EvnManager", "Can't store properties file.");
			}
		}
	}
	
	/**
	 * The key is strPrefix followed by strPackageName. The result starts at "-1" and stays so when
	 * the file is missing or unreadable.
	 */
	public String readStoreProperties(File objPath, String strFileName, String strPackageName, String strPrefix) {
		File objFile = new File(objPath, strFileName);
		PropertyLib objProperties = null;
		if (objFile.exists()) {
			try {
				objProperties = new PropertyLib(objFile);
			}
			catch(PropertyLibException objException) {
				Log.e("EvnManager", "Can't read project.properties file.");
			}
		}
		
		String strVersion = "-1";
		if (objProperties != null) {	
			strVersion 	= objProperties.getString(strPrefix+strPackageName);
		}
		
		// An empty stored value also maps to "-1", so callers get one sentinel for both absent and
		// blank versions.
		if (StringLib.isEmpty(strVersion)) {
			strVersion = "-1";
		}
	
		return strVersion;
	}
	
	/**
	 * The key is written as given, with no prefix added here; the StoreProduct overload prepends
	 * APP_ROOT_PACKAGE_NAME beforehand.
	 */
	public void saveStoreProperties(File objPath, String strFileName, String strPackageName, String strVersion) {
		File objFile = new File(objPath, strFileName);
		if (false == objFile.exists()) {
			try {
				objFile.createNewFile();
			}
			catch(IOException objException) {
				Log.e("EvnManager", "Can't create properties file.");
			}
		}

		PropertyLib objProperties = null;
		if (objFile.exists()) {
			try {
				objProperties = new PropertyLib(objFile);
			}
			catch(PropertyLibException objException) {
				Log.e("EvnManager", "Can't read properties file.");
			}
		}

		if (objProperties != null) {
			objProperties.update(strPackageName, strVersion);
			
			try {
				objProperties.store(objFile);
			}
			catch(IOException objException) {
				Log.e("EvnManager", "Can't store properties file.");
			}
		}
	}
	
	/**
	 * Writes the updatecheck.date and updatecheck.enable keys that the global block of
	 * readProperties parses, with enable as "true" or "false".
	 */
	private void saveUpdateCheck(PropertyLib objProperties, String strPrefix) {
		objProperties.update(strPrefix+"updatecheck.date", m_objEnvironmentInfo.getUpdateDateCheck());
		objProperties.update(strPrefix+"updatecheck.enable", m_objEnvironmentInfo.isUpdateEnable() ? "true" : "false");
	}

	private void saveDisplaySetting(PropertyLib objProperties, String strPrefix) {
		// The display mode is written as a decimal string, which readProperties parses back with
		// Integer.parseInt.
		objProperties.update(strPrefix+"display.mode", Integer.toString(m_objEnvironmentInfo.getDispalyMode()));
	}
	
	private void saveMOSLicenseNumber(PropertyLib objProperties, String strPrefix) {
		objProperties.update(strPrefix+"mos.licensenumber", m_objEnvironmentInfo.getMOSLicenseNumber());
	}
	
	private void saveStoreLogin(PropertyLib objProperties, String strPrefix) {
		objProperties.update(strPrefix+"store.id", m_objEnvironmentInfo.getStoreId());
		objProperties.update(strPrefix+"store.password", m_objEnvironmentInfo.getStorePwd());
		objProperties.update(strPrefix+"store.logintype", m_objEnvironmentInfo.getStoreLoginType());
	}
	
	/**
	 * For the common file (null project name), the server address and SSL port are always
	 * encrypted and then hex-encoded. For the project file, they are encrypted only when security
	 * is on and hex-encoded only when Hexa is also on; for example, security true with Hexa false
	 * gives encrypted, non-hex text.
	 */
	private void saveDatabaseSetting(PropertyLib objProperties, String strPrefix, String strProjectName) {
		String strServerAddress = m_objEnvironmentInfo.getServerAddress();
		String strSSLPort = m_objEnvironmentInfo.getStrSSL();
		
		if ((strProjectName == null) || (true == m_objEnvironmentInfo.getSecurity())) {
			strServerAddress = SecurityLib.encrypt(strServerAddress, "property-key-placeholder");
			strSSLPort = SecurityLib.encrypt(strSSLPort, "property-key-placeholder");
			
			if (m_objEnvironmentInfo.getHexa() || (strProjectName == null)) {
				strServerAddress = SecurityLib.convertStringToHex(strServerAddress);
				strSSLPort = SecurityLib.convertStringToHex(strSSLPort);
			}
		}

		// The encoded SSL port is written only for the project file; for the common file, the
		// computed value is not stored.
		if (strProjectName != null) {
			objProperties.update(strPrefix+"sslportnumber", strSSLPort);
		} else {
			// Market values are always encrypted and then hex-encoded, and security and Hexa are
			// forced to "true". readProperties' hex-then-decrypt path then restores them, along
			// with server.uri written below.
			String strMarketAddress = m_objEnvironmentInfo.getMarketAddress();
			String strMarketLicense = m_objEnvironmentInfo.getMarketLicense();

			strMarketAddress = SecurityLib.encrypt(strMarketAddress, "property-key-placeholder");
			strMarketLicense = SecurityLib.encrypt(strMarketLicense, "property-key-placeholder");
			
			strMarketAddress = SecurityLib.convertStringToHex(strMarketAddress);
			strMarketLicense = SecurityLib.convertStringToHex(strMarketLicense);
			objProperties.update(strPrefix+"market.uri", strMarketAddress);
			objProperties.update(strPrefix+"market.license", strMarketLicense);
			objProperties.update(strPrefix+"security", "true");
			objProperties.update(strPrefix+"Hexa", "true");
		}
		
		// These three flags and server.uri are written for both files, with server.uri in whatever
		// encoding was chosen above.
		objProperties.update(strPrefix+"local.topcomm", m_objEnvironmentInfo.isLocalTopcomm() ? "true" : "false");
		objProperties.update(strPrefix+"multidb", m_objEnvironmentInfo.isUseMultiDB() ? "true" : "false");
		objProperties.update(strPrefix+"autologin", m_objEnvironmentInfo.getAutoLogin() ? "true" : "false");
		objProperties.update(strPrefix+"server.uri", strServerAddress);
	}
	
	/**
	 * Writes the developer.uri, developer.mode, report.enable, fixedsize.enable and
	 * displaymode.enable keys that the global block of readProperties reads, with booleans as
	 * "true" or "false".
	 */
	private void saveDeveloperSetting(PropertyLib objProperties, String strPrefix) {
		objProperties.update(strPrefix+"developer.uri", m_objEnvironmentInfo.getDeveloperAddress());
		
		objProperties.update(strPrefix+"developer.mode", m_objEnvironmentInfo.isDeveloperMode() ? "true" : "false");
		objProperties.update(strPrefix+"report.enable", m_objEnvironmentInfo.isEnableReport() ? "true" : "false");
		objProperties.update(strPrefix+"fixedsize.enable", m_objEnvironmentInfo.isFixedSize() ? "true" : "false");
		objProperties.update(strPrefix+"displaymode.enable", m_objEnvironmentInfo.isDisplayMode() ? "true" : "false");
		
	}
	
	/**
	 * Market address, license and server address are always encrypted and then hex-encoded,
	 * whatever the current security flag, and security and Hexa are set to "true" so the next read
	 * decodes all three.
	 */
	private void saveStoreSetting(PropertyLib objProperties, String strPrefix) {
		String strMarketAddress = m_objEnvironmentInfo.getMarketAddress();
		String strMarketLicense = m_objEnvironmentInfo.getMarketLicense();
		String strServerAddress = m_objEnvironmentInfo.getServerAddress();
		

		strMarketAddress = SecurityLib.encrypt(strMarketAddress, "property-key-placeholder");
		strMarketLicense = SecurityLib.encrypt(strMarketLicense, "property-key-placeholder");
		strServerAddress = SecurityLib.encrypt(strServerAddress, "property-key-placeholder");
		
		strMarketAddress = SecurityLib.convertStringToHex(strMarketAddress);
		strMarketLicense = SecurityLib.convertStringToHex(strMarketLicense);
		strServerAddress = SecurityLib.convertStringToHex(strServerAddress);
		
		objProperties.update(strPrefix+"security", "true");
		objProperties.update(strPrefix+"Hexa", "true");
		objProperties.update(strPrefix+"market.uri", strMarketAddress);
		objProperties.update(strPrefix+"market.license", strMarketLicense);
		objProperties.update(strPrefix+"server.uri", strServerAddress);
	}

	/**
	 * An empty id or password in the EnvironmentInfo falls back to the UserInfo value. Encoding
	 * follows getSecurity() and getHexa(), in the reverse order of the decode block in
	 * readProperties.
	 */
	private void saveUserLogin(PropertyLib objProperties, String strPrefix) {
		// 로그인 정보 저장
		String strUserID = m_objEnvironmentInfo.getUserId();
		if (true == StringLib.isEmpty(strUserID)) {
			strUserID = UserInfo.getUserId();
		}

		String strUserPassword = m_objEnvironmentInfo.getUserPwd();
		if (true == StringLib.isEmpty(strUserPassword)) {
			strUserPassword = UserInfo.getUserPwd();
		}
		
		if (true == m_objEnvironmentInfo.getSecurity()) {

			strUserID = SecurityLib.encrypt(strUserID, "property-key-placeholder");
			strUserPassword = SecurityLib.encrypt(strUserPassword, "property-key-placeholder");
			
			if (m_objEnvironmentInfo.getHexa()) {
				strUserID = SecurityLib.convertStringToHex(strUserID);
				strUserPassword = SecurityLib.convertStringToHex(strUserPassword);
			}
		}
		objProperties.update(strPrefix+"user.id", strUserID);
		objProperties.update(strPrefix+"user.password", strUserPassword);
	}
	
}
