/*
 * Performs a two-step login over HTTP or HTTPS. It first requests a numeric key from the server
 * under the current session, XOR-encrypts and Base64-encodes the password with that key, and in
 * cloud mode the user ID too, then sends the login request as a query string. executeUrlConnection
 * picks the plain or SSL port from the static s_bSSL flag, reads the body as text and stores the
 * response headers in objMap. executeGetKey reads those headers right after its call to pick up a
 * new JSESSIONID and copy it to the other services' static session fields. executeLogin calls
 * executeGetKey first, so the login request carries the session the key was issued under.
 */
package com.bralador.pqbos.service;

import com.bralador.lib.library.SecurityLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.library.LogWriterLib;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.conn.ConnectTimeoutException;

public class LoginService extends InstantService {
	
	/**
	 * Static, so each constructor call overwrites it for every LoginService instance;
	 * executeUrlConnection reads it on each request.
	 */
	public static boolean s_bSSL = false;	//SSL 접속 사용여부
	
	/**
	 * Response headers of the last successful executeUrlConnection call; executeGetKey looks up a
	 * JSESSIONID entry in them and then sets this back to null.
	 */
	private Map<String, List<String>> objMap;
	private String m_strProjectCode = "";
	private boolean isTest = false;
	/**
	 * Port for plain requests; nSSLPort is used instead when s_bSSL is set.
	 */
	private int nPostPort;
	private int nSSLPort;
	
	public LoginService(String strProjectCode, String strServerUrl, int nPPort, int nSPort, boolean isSSL) {
		super(strProjectCode, strServerUrl);
		
		m_strProjectCode = strProjectCode;
		nPostPort = nPPort;
		nSSLPort = nSPort;
		s_bSSL = isSSL;
	}
	
	
	/**
	 * Returns the response body as the key text; any failure, including a timeout, is rethrown as
	 * PQRemoteException with the localized key-fetch message.
	 */
	private String executeGetKey() throws PQRemoteException, ConnectTimeoutException {
		try {
			String strResult 	= "";
			String strAddUrl 	= "Login.do" + "?ServiceName=getKey";
			String strSession 	= m_strJSESSION;
			
			strResult = executeUrlConnection(strAddUrl, strSession);
			
			String strCurSession = null;
			
			try {
				// Any exception here, such as a null objMap after a failed read or a missing
				// JSESSIONID entry, leaves strCurSession null, so the stored session is kept.
				strCurSession = objMap.get("JSESSIONID").get(0);
			} catch(Exception e){}
			
			if( !StringLib.isEmpty(strCurSession) ){
				// The new session goes to this instance and to the static session fields of
				// DataService, MobileService and PortalService, so their later requests share it.
				m_strJSESSION = strCurSession;
				DataService.s_strJSessionKey = strCurSession;
				MobileService.s_strSessionID = strCurSession;
				PortalService.s_strJSessionKey = strCurSession;
				LogWriterLib.writeQueryLog("Key Session ", "***");
			}
			
			// Cleared so a later call cannot read stale headers if its own request fails before
			// new headers are stored.
			objMap = null;
			
			return strResult;

		} catch(Exception e) {
			throw PQRemoteException.create(this, e.getMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_loginservice_1));
		}
	}

	/**
	 * Returns true only when the body is exactly "Y"; any other non-empty body is stored in
	 * UserInfo as the login result message, and false is returned.
	 */
	public boolean executeLogin(String strId, String strPWD, String strProject, String strDepCode, String strLogInfo) throws PQRemoteException {
		String strResult 	= "";
		
		try {
			String strAddUrl	= "";
			String strSession 	= "";
			String strEnPWD 		= null;
			String strParam 	= "";
			
			String strKey 		= executeGetKey();
			LogWriterLib.writeQueryLog("executeGetKey", "***");

			// TypeX.toInt turns the key body into the integer that SecurityLib uses as the XOR
			// key.
			strEnPWD = SecurityLib.xorEncrypt(strPWD, TypeX.toInt(strKey));
			strEnPWD = new String(Base64.encodeBase64(strEnPWD.getBytes()), "utf-8");

			// Plus signs from Base64 become '-', because an unescaped '+' in a query string is
			// read as a space.
			strEnPWD = strEnPWD.replaceAll("[+]", "-");
			// strLogInfo is appended as-is, so it must start with '&' to form parameters of its
			// own.
			strParam = "?ServiceName=login&pn=android&clk=android&userId=" + strId + "&password=" + strEnPWD + "&depCode=" + strDepCode + "&loginType=1" + "&projectLicenseCode=" + m_strProjectCode + strLogInfo;
			
			// In cloud mode the user ID is encrypted and encoded the same way, and encrypt=Y is
			// added to the query.
			if(UserInfo.getisCloud() == true) {	//Cloud
				String strCloudEnID = SecurityLib.xorEncrypt(strId, TypeX.toInt(strKey));
				String strCloudId = new String(Base64.encodeBase64(strCloudEnID.getBytes()), "utf-8");
				strCloudId = strCloudId.replaceAll("[+]", "-");
				
				strParam = "?ServiceName=login&pn=android&clk=android&userId=" + strCloudId + "&password=" + strEnPWD + "&depCode=" + strDepCode + "&loginType=1" + "&projectLicenseCode=" + m_strProjectCode + strLogInfo + "&encrypt=Y";
			}
			
			strAddUrl = "Login.do" + strParam;
			strSession = m_strJSESSION;
			
			strResult = executeUrlConnection(strAddUrl, strSession);
			
		} catch (SocketTimeoutException e) {
			// A timeout also records the localized timeout message in UserInfo before the
			// exception is rethrown.
			UserInfo.setLoginResult(ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_9));
			throw PQRemoteException.create(this, e.getMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_loginservice_2));
		} catch (Exception e) {
			throw PQRemoteException.create(this, e.getMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_loginservice_2));
		}
		
		if( strResult != null && strResult.equals("Y")) {
			return true;
		} else {
			if( !StringLib.isEmpty(strResult) )
				UserInfo.setLoginResult(strResult);
			
			return false;
		}
	}

	/**
	 * strParameter is the path and query appended to the server URL. Timeouts propagate; other IO
	 * errors are printed and yield an empty string, with objMap left unchanged.
	 */
	private String executeUrlConnection(String strParameter, String strSession) throws SocketTimeoutException {
		String strResult = "";
		
		try {
			URL objURL = createURLobj(getServerUrl(), strParameter, nPostPort);
			
			if(s_bSSL) {
				String strUrl = getServerUrl().replace("http://", "https://");
				objURL = createURLobj(strUrl, strParameter, nSSLPort);
			}
			
			if(s_bSSL) {
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) objURL.openConnection();
				
				SSLSocketFactory sslSocketFac = (SSLSocketFactory)SSLSocketFactory.getDefault();
				httpsURLConnection.setSSLSocketFactory(sslSocketFac);
				// The verifier passes every check on to the default hostname verifier.
				httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
					                @Override
					                public boolean verify(String host, SSLSession sslSession) {
					                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
					                }
				});

				setPropertyUrlConnection(httpsURLConnection, strSession, "text/html");
				InputStream is = httpsURLConnection.getInputStream();
				strResult = getStringFromInputStream(is);
				// Headers are captured after the body is read, for executeGetKey to inspect.
				objMap = httpsURLConnection.getHeaderFields();
				is.close();
				httpsURLConnection.disconnect();
			} else {
				HttpURLConnection httpURLConnection = (HttpURLConnection) objURL.openConnection();
				
				setPropertyUrlConnection(httpURLConnection, strSession, "text/html");
				InputStream is = httpURLConnection.getInputStream();
				strResult = getStringFromInputStream(is);
				objMap = httpURLConnection.getHeaderFields();
				is.close();
				httpURLConnection.disconnect();
			}

		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	private String getStringFromInputStream(InputStream objStream) {
		String strResult = "";
		
		try {
			ByteArrayOutputStream objOut = new ByteArrayOutputStream();
			
			// Reads in 16 KB chunks until end of stream; the collected bytes are decoded with the
			// platform default charset.
			byte[] byteBuf = new byte[16384];
			int nRead = 0;
			
			while( (nRead = objStream.read(byteBuf)) != -1 ) {
				objOut.write(byteBuf, 0, nRead);
			}

			objOut.flush();

			strResult = new String(objOut.toByteArray());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
}
