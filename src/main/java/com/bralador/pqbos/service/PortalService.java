/*
 * Tells the server to close a model by posting ServiceName=executeCloseModel with the model UID to
 * PortalService.do. executePost first writes that body over a connection chosen by whether the
 * inherited m_strServerUrl is https, using DataService's ports and settings. It then sends the
 * body again through executeUrlConnection, which picks port and scheme from the static m_bIsSSL
 * flag and attaches the inherited m_strJSESSION as the session. Both steps print and swallow their
 * errors, and no response content is read, so the caller gets no result.
 */
package com.bralador.pqbos.service;

import com.bralador.pqcore.library.StringLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class PortalService extends InstantService {

	/**
	 * Static, so each constructor call overwrites it for all instances.
	 */
	public static boolean m_bIsSSL = false;	//SSL 접속 사용여부

	private int nPostPort;
	private int nSSLPort;
	/**
	 * URL copy passed to executeUrlConnection; unlike MobileService, this class does not rewrite
	 * it.
	 */
	private String strServerUrl;
	/**
	 * LoginService.executeGetKey sets this; nothing in this class reads it.
	 */
	public static String s_strJSessionKey;

	public PortalService(String strProjectCode, String strServerUrl, int nPPort, int nSPort, boolean isSSL) {
		super(strProjectCode, strServerUrl);
		this.strServerUrl = strServerUrl;
		nPostPort = nPPort;
		nSSLPort = nSPort;
		m_bIsSSL = isSSL;
	}

	/**
	 * Returns nothing and reports failures only by printing stack traces.
	 */
	public void executePost(String strModelUID) {
		String strParameter = "ServiceName=executeCloseModel&ModelUID=" + strModelUID;

		HttpURLConnection httpURLConnection = null;
		HttpsURLConnection httpsURLConnection = null;

		try {
			if(StringLib.isHttpSecure(m_strServerUrl)) {	//https
				URL objURL = new URL(m_strServerUrl + "PortalService.do");
				httpsURLConnection = (HttpsURLConnection) DataService.createURLobj(objURL, DataService.s_nSSLPort).openConnection();
				javax.net.ssl.SSLSocketFactory sslSocketFac = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
				httpsURLConnection.setSSLSocketFactory(sslSocketFac);
				httpsURLConnection.setHostnameVerifier((hostname, sslSession) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession));
				DataService.setPropertyUrlConnection(httpsURLConnection, 0);
				httpsURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				httpsURLConnection.setRequestProperty("Content-Type", "application/octet-stream");

				OutputStream os = httpsURLConnection.getOutputStream();
				// The body is the form-style parameter string encoded as UTF-8.
				os.write(strParameter.getBytes(StandardCharsets.UTF_8));
				os.close();
				httpsURLConnection.disconnect();

			} else {	//http
				URL objURL = new URL(m_strServerUrl + "PortalService.do");
				httpURLConnection = (HttpURLConnection) DataService.createURLobj(objURL, DataService.s_nPostPort).openConnection();

				DataService.setPropertyUrlConnection(httpURLConnection, 0);
				httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");

				OutputStream os = httpURLConnection.getOutputStream();
				os.write(strParameter.getBytes(StandardCharsets.UTF_8));
				os.close();
				httpURLConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failure in the first write does not stop this second send, since each step has its own
		// catch.
		try {
			executeUrlConnection(strServerUrl, "PortalService.do", strParameter);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Here strParameter carries the path segment PortalService.do, and strData carries the form
	 * body.
	 */
	private void executeUrlConnection(String strServerUrl, String strParameter, String strData) {
		try {
			URL objURL = createURLobj(strServerUrl, strParameter, nPostPort);

			if(m_bIsSSL) {
				objURL = createURLobj(strServerUrl.replace("http://", "https://"), strParameter, nSSLPort);
			}

			HttpURLConnection httpURLConnection = (HttpURLConnection) objURL.openConnection();
			// With SSL on, the same connection object is cast to HttpsURLConnection, so both
			// variables refer to one connection.
			HttpsURLConnection httpsURLConnection = m_bIsSSL ? (HttpsURLConnection) httpURLConnection : null;

			if(m_bIsSSL) {
				SSLSocketFactory sslSocketFac = (SSLSocketFactory)SSLSocketFactory.getDefault();
				httpsURLConnection.setSSLSocketFactory(sslSocketFac);
				httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
					                @Override
					                public boolean verify(String host, SSLSession sslSession) {
					                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
					                }
				});

				setPropertyUrlConnection(httpsURLConnection, m_strJSESSION, "application/x-www-form-urlencoded");
			} else {
				setPropertyUrlConnection(httpURLConnection, m_strJSESSION, "application/x-www-form-urlencoded");
			}

			InputStream is;
			if (!m_bIsSSL) {
				sendRequest(httpURLConnection, strData.getBytes());
				is = httpURLConnection.getInputStream();
			} else {
				sendRequest(httpsURLConnection, strData.getBytes());
				is = httpsURLConnection.getInputStream();
			}
			// The input stream is opened only to complete the exchange, and it is closed unread.
			is.close();
			httpURLConnection.disconnect();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
