/*
 * Sends serialized MobileServiceParameter objects to the server's MobileService.do and reads one
 * serialized MobileServiceParameter back. executePost first writes the parameter over a connection
 * chosen by whether the inherited m_strServerUrl is https, using DataService's ports and settings.
 * It then sets the scheme of this class's own strServerUrl from the static s_bSSL flag and sends
 * the same parameter a second time through executeSSLUrlConnection or executePostUrlConnection.
 * MobileServiceResponseHandler deserializes the reply to that second send. Those requests carry
 * s_strSessionID, which LoginService sets after fetching its key.
 */
package com.bralador.pqbos.service;

import android.util.Log;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.model.ModelEvent;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.param.MobileServiceParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class MobileService extends InstantService {

	/**
	 * Not set in this class; executePost reads it to choose the second connection path and the
	 * scheme of strServerUrl.
	 */
	public static boolean s_bSSL = false;
	/**
	 * Session ID sent with every request from the two connection methods;
	 * LoginService.executeGetKey fills it.
	 */
	public static String s_strSessionID;
	/**
	 * Own copy of the server URL, whose scheme executePost rewrites on every call; the inherited
	 * m_strServerUrl is not changed.
	 */
	private String strServerUrl = "";
	private int nPostPort;
	private int nSSLPort;

	public MobileService(String strProjectCode, String strServerUrl, int nPPort, int nSPort) {
		super(strProjectCode, strServerUrl);
		this.strServerUrl = strServerUrl;
		nPostPort = nPPort;
		nSSLPort = nSPort;
	}

	/**
	 * Asks TransactionManagerForAndroid to open the document's model and returns its UID. If the
	 * reply has no UID, a LOGIN_AGAIN event is fired on the document and the reply object itself
	 * is posted once more; the UID of that second reply is returned without further checks. A null
	 * reply at either step yields null.
	 */
	public String executeModelInit(LightJDoc objDoc) throws PQRemoteException {
		MobileServiceParameter parameter = new MobileServiceParameter("TransactionManagerForAndroid");
		parameter.setModelName(objDoc.getFrameAttrib().getName());

		MobileServiceParameter resultParam = executePost(parameter);

		if(resultParam != null) {
			if(!StringLib.isEmpty(resultParam.getModelUID()))
				return resultParam.getModelUID();
			else {
				objDoc.fireModelEvent(new ModelEvent(new Object(), ModelEventType.LOGIN_AGAIN));
				MobileServiceParameter retryParam = executePost(resultParam);
				if(retryParam != null) {
					return retryParam.getModelUID();
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * A null reply becomes a PQRemoteException; otherwise the reply's result table is returned.
	 */
	public JBinDataTable getDepList()throws PQRemoteException {
		MobileServiceParameter objParam = executePost(new MobileServiceParameter("GetDepList"));

		if(objParam == null)
			throw PQRemoteException.create(this,
					ContextApplication.getInstance().getResources().getString(R.string.msg_mobileservice_1),
					ContextApplication.getInstance().getResources().getString(R.string.msg_mobileservice_2));

		return objParam.getResultTable();
	}

	/**
	 * Returns the deserialized reply, or null when it cannot be read as a MobileServiceParameter.
	 * IOException and IllegalStateException become PQRemoteException; any other exception is
	 * printed, and the caller's own objParam is returned unchanged.
	 */
	private MobileServiceParameter executePost(MobileServiceParameter objParam) throws PQRemoteException {
		HttpURLConnection httpURLConnection = null;
		HttpsURLConnection httpsURLConnection = null;

		try {
			// This first write targets m_strServerUrl with DataService's shared ports and property
			// setup; its response is never read.
			if(StringLib.isHttpSecure(m_strServerUrl)) {
				URL objURL = new URL(m_strServerUrl + "MobileService.do");
				httpsURLConnection = (HttpsURLConnection) DataService.createURLobj(objURL, DataService.s_nSSLPort).openConnection();
				javax.net.ssl.SSLSocketFactory sslSocketFac = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
				httpsURLConnection.setSSLSocketFactory(sslSocketFac);
				httpsURLConnection.setHostnameVerifier((hostname, sslSession) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession));
				DataService.setPropertyUrlConnection(httpsURLConnection, 0);
				httpsURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				httpsURLConnection.setRequestProperty("Content-Type", "application/octet-stream");

				ObjectOutputStream objOut = new ObjectOutputStream(httpsURLConnection.getOutputStream());
				objOut.writeObject(objParam);
				objOut.close();
				httpsURLConnection.disconnect();

			} else {
				URL objURL = new URL(m_strServerUrl + "MobileService.do");
				httpURLConnection = (HttpURLConnection) DataService.createURLobj(objURL, DataService.s_nPostPort).openConnection();

				DataService.setPropertyUrlConnection(httpURLConnection, 0);
				httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");

				ObjectOutputStream objOut = new ObjectOutputStream(httpURLConnection.getOutputStream());
				objOut.writeObject(objParam);
				objOut.close();
			}

			// Only the scheme of strServerUrl is rewritten to match s_bSSL before the second send.
			if(s_bSSL) {
				strServerUrl = strServerUrl.replace("http://", "https://");
			} else {
				strServerUrl = strServerUrl.replace("https://", "http://");
			}

			// The reply to this second send is what executePost returns.
			return s_bSSL ? executeSSLUrlConnection(objParam) : executePostUrlConnection(objParam);
		} catch(IOException e) {
			throw PQRemoteException.create(this,
					ContextApplication.getInstance().getResources().getString(R.string.msg_mobileservice_1),
					"IOException");
		} catch (IllegalStateException e) {
			throw PQRemoteException.create(this,
					ContextApplication.getInstance().getResources().getString(R.string.msg_mobileservice_1),
					"IllegalStateException");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return objParam;
	}

	/**
	 * Turns a response into a MobileServiceParameter and returns null on any read failure instead
	 * of throwing.
	 */
	private class MobileServiceResponseHandler {

		/**
		 * Entity-based variant; any exception, including a failed cast, is swallowed and null
		 * returned.
		 */
		public MobileServiceParameter handleResponse(HttpResponse response) {
			HttpEntity entity = response.getEntity();

			MobileServiceParameter objParam = null;

			try {
				InputStream is = entity.getContent();
				ObjectInputStream objIn = openInputStream(is);
				objParam = (MobileServiceParameter) objIn.readObject();
			} catch (Exception e) {
			}

			return objParam;
		}

		public MobileServiceParameter handleResponse(InputStream inputStream) {
			MobileServiceParameter objParam = null;

			try {
				ObjectInputStream ois = openInputStream(inputStream);
				Object obj = ois.readObject();

				// Exact class check: a subclass or any other object type is ignored, and null is
				// returned.
				if(obj.getClass() == MobileServiceParameter.class) {
					objParam = (MobileServiceParameter) obj;
				}
			} catch (StreamCorruptedException e2) {
				// Logs the cause when there is one, otherwise a fixed message; objParam stays
				// null.
				Log.e("DataServiceResponseHandler", e2.getCause() != null ? e2.getCause().toString() : "Stream Corrupted Exception");
			} catch(Exception e) {
				Log.e("DataServiceResponseHandler", e.getCause() != null ? e.getCause().toString() : "Exception occured");
			}

			return objParam;
		}
	}
	
	/**
	 * Sends objParam as an octet stream with s_strSessionID and returns the handler's result,
	 * which is null when the reply is not a MobileServiceParameter; IO failures are printed and
	 * rethrown.
	 */
	private MobileServiceParameter executeSSLUrlConnection(MobileServiceParameter objParam) throws IOException {
		try {
			// The URL built from strServerUrl and nSSLPort is passed through createURLobj a second
			// time with the same port.
			URL objURL = createURLobj(createURLobj(strServerUrl, "MobileService.do", nSSLPort), nSSLPort);
			
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection) objURL.openConnection();
			
			SSLSocketFactory sslSocketFac = (SSLSocketFactory)SSLSocketFactory.getDefault();
			httpsURLConnection.setSSLSocketFactory(sslSocketFac);
			httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
				                @Override
				                public boolean verify(String host, SSLSession sslSession) {
				                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
				                }
			});
			
			setPropertyUrlConnection(httpsURLConnection, s_strSessionID, "application/octet-stream");
			sendRequest(httpsURLConnection, objParam);
			InputStream is = httpsURLConnection.getInputStream();
			objParam = new MobileServiceResponseHandler().handleResponse(is);
			is.close();
			httpsURLConnection.disconnect();
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		return objParam;
	}
	
	/**
	 * Plain-HTTP counterpart using nPostPort and an explicit POST method, with the same null and
	 * exception behaviour as the SSL path.
	 */
	private MobileServiceParameter executePostUrlConnection(MobileServiceParameter objParam) throws IOException {
		try {
			URL objURL = createURLobj(strServerUrl, "MobileService.do", nPostPort);
			
			HttpURLConnection httpURLConnection = (HttpURLConnection) objURL.openConnection();
			httpURLConnection.setRequestMethod("POST");
			
			setPropertyUrlConnection(httpURLConnection, s_strSessionID, "application/octet-stream");
			sendRequest(httpURLConnection, objParam);
			InputStream is = httpURLConnection.getInputStream();
			objParam = new MobileServiceResponseHandler().handleResponse(is);
			is.close();
			httpURLConnection.disconnect();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		return objParam;
	}
}
