/*
 * Logs a user in over two GET requests to Login.do. executeGetKey fetches a numeric key and stores
 * the JSESSIONID response header in the shared DataService.s_strJSessionKey. executeLogin then
 * XORs the password with that key, Base64-encodes it and sends it with the user fields in the
 * query string, carrying that session as a cookie. The order matters: executeLogin always calls
 * executeGetKey first, so the key and session belong to one exchange. A reply of exactly "Y" means
 * success; any other non-empty reply is stored through UserInfo.setLoginResult.
 */
package com.bralador.pqbos.enterprise;

import com.bralador.lib.library.SecurityLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;

/**
 *<pre>
 * 모듈명 : 로그인처리
 * 처리개요 : 로그인 처리
 *</pre>
 */

public class LoginService extends BaseService {
	/**
	 * Appended after projectLicenseCode= in the login query.
	 */
	private String m_strProjectCode = "";
	/**
	 * Base for both requests; "Login.do..." is concatenated directly, so it must end with a path
	 * separator.
	 */
	private String m_strServerUrl = "";
	
	public LoginService(String strProjectCode, String strServerUrl) {
		m_strProjectCode = strProjectCode;
		m_strServerUrl = strServerUrl;
	}

	/**
	 * The body of the reply is the key text that executeLogin converts to an int.
	 */
	private String executeGetKey() throws PQRemoteException {
		
		String responseBody = "";

		try {
			//웹의 Url을 만든다.
			URL url = new URL(m_strServerUrl + "Login.do?ServiceName=getKey");

			if (StringLib.isHttpSecure(m_strServerUrl) == true) { //https

				HttpsURLConnection  webConnection = (HttpsURLConnection) url.openConnection();

				  webConnection.setSSLSocketFactory( (javax.net.ssl.SSLSocketFactory) SSLSocketFactory.getDefault());

				  webConnection.setHostnameVerifier(new HostnameVerifier() {                         // the platform's host name check
					  @Override
					  public boolean verify(String hostname, SSLSession session) {

						  return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					  }
				  });

				// init http connection

				webConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				webConnection.setRequestProperty("Content-Type", "text/html");

				InputStream in = webConnection.getInputStream();

				ByteArrayOutputStream result = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024 * 16];
				int length = 0;
				while ((length = in.read(buffer)) != -1) {
					result.write(buffer, 0, length);
				}
				result.flush();


				responseBody = result.toString();
				// The session comes from a header literally named JSESSIONID. It is overwritten
				// only when non-empty, so an earlier value survives a reply without one.
				if (!StringLib.isEmpty(webConnection.getHeaderField("JSESSIONID")))
					DataService.s_strJSessionKey = webConnection.getHeaderField("JSESSIONID");
				in.close();
				webConnection.disconnect();

			} else {
				HttpURLConnection webConnection = (HttpURLConnection) url.openConnection();

				// init http connection
				webConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				webConnection.setRequestProperty("Content-Type", "text/html");

				InputStream in = webConnection.getInputStream();

				ByteArrayOutputStream result = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024 * 16];
				int length = 0;
				while ((length = in.read(buffer)) != -1) {
					result.write(buffer, 0, length);
				}
				result.flush();


				responseBody = result.toString();
				if (!StringLib.isEmpty(webConnection.getHeaderField("JSESSIONID")))
					DataService.s_strJSessionKey = webConnection.getHeaderField("JSESSIONID");
				in.close();
				webConnection.disconnect();
			}

		} catch (Exception ex) {
			// Every failure, including a malformed URL, is rethrown as a PQRemoteException
			// carrying the msg_loginservice_1 text.
			throw PQRemoteException.create(this, ex.getMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_loginservice_1));
		}
		
		return responseBody;
	}
	
	public boolean executeLogin(String strId, String strPWD, String strProject, String strDepCode, String strLogInfo) throws PQRemoteException {

		String response = "";
	
		// This call sits outside the try below, so its PQRemoteException reaches the caller
		// directly.
		String strKey = this.executeGetKey();
		
		int nKey = TypeX.toInt(strKey);
	
		// The key must already be an int, because the password is XORed with the value TypeX
		// produced from the reply text.
		String encPWD = SecurityLib.xorEncrypt(strPWD, nKey);
		
		try {
			
			// getBytes() uses the platform default charset. The Base64 output is ASCII, so reading
			// it back as UTF-8 gives the same characters.
			byte[] encodedBytes = Base64.encodeBase64(encPWD.getBytes());

			encPWD = new String(encodedBytes, "utf-8");
			
			// Each '+' becomes '-' so it is not read as a space in the query string. For example,
			// bytes FB EF encode to "++8=" and are sent as "--8=". userId and depCode go in
			// exactly as given.
			String strParams = "?ServiceName=login&pn=android&clk=android&userId="+strId+"&password="+encPWD.replaceAll("[+]","-")+"&depCode="+strDepCode+"&loginType=1&projectLicenseCode=";	
			
			// strLogInfo follows the license code immediately, so any extra parameters it carries
			// need their own leading '&'.
			strParams += m_strProjectCode + strLogInfo;
			  
			String connPage = "Login.do" + strParams;
			
			URL url = new URL(m_strServerUrl + connPage);
	
			if (StringLib.isHttpSecure(m_strServerUrl) == true) { //https

				HttpsURLConnection  webConnection = (HttpsURLConnection) url.openConnection();
				
	            webConnection.setSSLSocketFactory( (javax.net.ssl.SSLSocketFactory) SSLSocketFactory.getDefault());

	            webConnection.setHostnameVerifier(new HostnameVerifier() {                         // the platform's host name check
	                @Override
	                public boolean verify(String hostname, SSLSession session) {

	                	return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	                }
	            });
				    
				// init http connection
				webConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				webConnection.setRequestProperty("Content-Type", "text/html");
				// Sends the session captured by executeGetKey, so this login runs in the session
				// in which the key was issued.
				webConnection.setRequestProperty("Cookie", "JSESSIONID=" + DataService.s_strJSessionKey);
	
				InputStream in = webConnection.getInputStream();
	
				ByteArrayOutputStream result = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024 * 16];
				int length = 0;
				while ((length = in.read(buffer)) != -1) {
					result.write(buffer, 0, length);
				}
				result.flush();
				response = result.toString();
				
				in.close();
				webConnection.disconnect();
			} else {
				HttpURLConnection webConnection = (HttpURLConnection) url.openConnection();

				// init http connection
				webConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				webConnection.setRequestProperty("Content-Type", "text/html");
				webConnection.setRequestProperty("Cookie", "JSESSIONID=" + DataService.s_strJSessionKey);

				InputStream in = webConnection.getInputStream();

				ByteArrayOutputStream result = new ByteArrayOutputStream();
				
				byte[] buffer = new byte[1024 * 16];
				int length = 0;
				while ((length = in.read(buffer)) != -1) {
					result.write(buffer, 0, length);
				}
				result.flush();

				response = result.toString();
				in.close();
				webConnection.disconnect();

			}

		} catch (Exception ex) {
			// Failures in the login request itself are wrapped with the msg_loginservice_2 text,
			// which tells them apart from key-fetch failures.
			throw PQRemoteException.create(this, ex.getMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_loginservice_2));
		}
		
		// Only an exact "Y" succeeds. Any other non-empty text is kept as the login result before
		// returning false, and an empty reply returns false without storing anything.
		if( response != null && response.equals("Y") ) {
			
			return true;
			
		} else {
			
			if( StringLib.isEmpty(response) == false ) {
				
				UserInfo.setLoginResult(response);
			}
			
			return false;
		}
	}
}
