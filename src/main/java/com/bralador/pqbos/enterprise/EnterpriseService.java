/*
 * Runs a server-side model as one XML-over-HTTP round trip. ExecuteService first stamps the
 * service and event names onto the ServiceParameter. MakeRequest then turns that parameter into a
 * Request/Model XML document by delegating each section to the service, atom and query helpers.
 * The document is POSTed to EnterpriseService.do under m_strServerAddress. The reply is either
 * parsed as XML and fed back through the same helpers, or, for OPENBLOB, handed to the query
 * helper as a raw stream. The three helper fields are shared by request building and response
 * handling, so a replaced helper affects both directions.
 */
package com.bralador.pqbos.enterprise;

import android.util.Log;

import com.bralador.pqbos.enterprise.define.QUERY_EVENT;
import com.bralador.pqbos.enterprise.define.SERVICE_DEFINE;
import com.bralador.pqbos.enterprise.define.SERVICE_EVENT_DEFINE;
import com.bralador.pqbos.enterprise.helper.AtomHelper;
import com.bralador.pqbos.enterprise.helper.QueryHelper;
import com.bralador.pqbos.enterprise.helper.ServiceHelper;
import com.bralador.pqbos.enterprise.library.XmlLib;
import com.bralador.pqbos.enterprise.param.ServiceParameter;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.toplight.DocQueryMgr.DocQueryMgr;
import com.bralador.pqcore.library.StringLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Enterprise ServiceFramework, ModelFramework 의 Model 를 실행 하기 위한 처리를 한다.
 * Model 실행을 위한 Request, Response 처리
 */
public class EnterpriseService extends BaseService {
	
	/**
	 * Builds the Service section of the request and reads the service part of each XML response.
	 */
	protected ServiceHelper m_serviceHelper = new ServiceHelper();
	/**
	 * Builds the Atom section of the request; it is not used when handling responses.
	 */
	protected AtomHelper m_atomHelper = new AtomHelper();
	/**
	 * Builds the optional WebQuery section and reads both XML replies and OPENBLOB streams, which
	 * is why it can be swapped in through setQueryHelper.
	 */
	protected QueryHelper m_queryHelper = new QueryHelper();

	/**
	 *
	 * @param queryHelper     the queryHelper to set
	*/
	public void setQueryHelper(QueryHelper queryHelper) {
		// Replaces the helper for later calls only; both MakeRequest and the response handlers
		// read this field on every call.
		this.m_queryHelper = queryHelper;
	}
	
	/**
	 * @return     the queryHelper
	 */
	public QueryHelper getQueryHelper() {
		return this.m_queryHelper;
	}
	
	/**
	 * @param param  :service parameter
	 * @param bLoadData  :data refresh
	 * @param nDBOperation   :operation type
	 * MakeRequest -> Call process -> ResponseResult
	 */
	public boolean ExecuteService(ServiceParameter param, boolean bLoadData, int nDBOperation) {
	
		// Both enum values are derived from the same pair of flags, so a load and a write with the
		// same nDBOperation map to different services.
		SERVICE_DEFINE name = ServiceHelper.GetServiceName(bLoadData, nDBOperation);
		SERVICE_EVENT_DEFINE eventName = ServiceHelper.GetServiceEventName(bLoadData, nDBOperation);
		
		// Writes (bLoadData false) are always sent as TRANSACTIONEX. This overrides any event the
		// caller set, and it decides later that the reply is parsed as XML rather than read as a
		// blob.
		if( bLoadData == false ) {
			param.setEventName(QUERY_EVENT.TRANSACTIONEX);
		}
		
		return this.ExecuteService(param, name, eventName);
	}
	
	/**
	 * @param param  :service parameter
	 * @param serviceName
	 * @param eventName
	 * MakeRequest -> Call process -> ResponseResult
	 */
	public boolean ExecuteService(ServiceParameter param, SERVICE_DEFINE serviceName, SERVICE_EVENT_DEFINE eventName) {
		
		// These must be set before MakeRequest, because MakeRequest reads them back to decide
		// whether a WebQuery section is added.
		param.setServiceName(serviceName);
		param.setServiceEventName(eventName);
		
		String request = MakeRequest(param);
		
		String strModelName = "";
		
		try {
			// If encoding fails, strModelName stays "" and the request is still sent with an empty
			// ModelPath. UTF-8 is a standard charset, so this catch is not reached in practice.
			strModelName = URLEncoder.encode(param.getModelName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		
		// Stays null, so neither sender below ever adds a Cookie header on this path.
		String strTailParam = null;
		
		// m_strServerAddress is concatenated directly, so it must already end with a path
		// separator.
		String connPage = m_strServerAddress + "EnterpriseService.do?pn=" + getProjectName() + "&ServiceName=executeService&ModelPath=" + strModelName + "&ModelUID=1332306319887";
		// An OPENBLOB reply is never parsed as XML; the open stream goes to ResponseResultBlob
		// instead. All other events read the whole body as text first.
		if( param.getEventName() == QUERY_EVENT.OPENBLOB ) {
			InputStream inputStream = this.executeHttpPostActionStream(connPage, request, strTailParam);
			return this.ResponseResultBlob(inputStream);
		} else {
			String strResponse = this.executeHttpPostActionString(connPage, request, strTailParam);
			return this.ResponseResult(param, strResponse);
		}
	}
	
	/**
	 * @param param  :service parameter
	 * @param strServiceName
	 * @param strServicEventName
	 * MakeRequest -> Call process -> ResponseResult
	 */
	public boolean ExecuteService(ServiceParameter param, String strServiceName, String strServicEventName) {
	
		// Converts the names through ServiceHelper and then follows the same path as the enum
		// overload.
		return this.ExecuteService(param, ServiceHelper.GetServiceName(strServiceName), ServiceHelper.GetServiceEventName(strServicEventName) );
	}

	/**
	 * @param param the request for Service Model Application 요청 XML 을 구성한다.
	 * */
	protected String MakeRequest(ServiceParameter param) {
		
		try {
			Document Doc = XmlLib.createXmlDocument();
	
			// Create request
			org.w3c.dom.Node requestNode = XmlLib.createChild(Doc, "Request");
			
			// Create modelNode
			org.w3c.dom.Node modelNode = XmlLib.createChild(requestNode, "Model");
		
			// Create Service Node
			org.w3c.dom.Node serviceNode = XmlLib.createChild(modelNode, "Service");
			
			// Create Atom Node
			org.w3c.dom.Node atomsNode = XmlLib.createChild(modelNode, "Atom");
			
			// Service Makerquest
			m_serviceHelper.MakeRequest(param, serviceNode);
			
			//Atom Makerquest
			m_atomHelper.MakeRequest(param, atomsNode);

			// The query section is left out for the MODEL service and for PREV/NEXT navigation.
			// Every other combination gets Request > Model > Service, Atom, WebQuery.
			if( param.getServiceName() != SERVICE_DEFINE.MODEL && 
					param.getServiceEventName() != SERVICE_EVENT_DEFINE.PREV && 
					param.getServiceEventName() != SERVICE_EVENT_DEFINE.NEXT ) {
				// Create Query Node
				org.w3c.dom.Node queryNode = XmlLib.createChild(modelNode, "WebQuery");
				// Query Makerquest
				m_queryHelper.MakeRequest(param, queryNode);
			} 
			return XmlLib.toXmlString(Doc);
		} catch (Exception ex) {
			Log.e("EnterpriseService", "MakeRequest : ");
		}

		// Reached only after an exception. An empty request still gets POSTed, and the senders
		// skip writing a body whenever StringLib.isEmpty(post) is true.
		return "";
	}

	/**
	 * @param param, the string parameter
	 * */
	protected boolean ResponseResult(ServiceParameter param, String strResponse) {
		
		try {
			XmlLib.createXmlDocument();
			
			// Create a rootpart part
			org.w3c.dom.Node rootpart = XmlLib.loadXmlDocument(strResponse);
		
			// The service helper reads the root first, then the query helper, and both work on the
			// same parsed node. The return value is whatever param.isResult() holds once both have
			// run.
			m_serviceHelper.ResponseResult(param, rootpart);
			m_queryHelper.ResponseResult(param, rootpart);
			
			return param.isResult();
		} catch (Exception ex) {
			Log.e("EnterpriseService", "ResponseResult : ");
		}
		// Any exception while parsing or inside a helper, including on an empty reply from a
		// failed POST, ends up here as false.
		return false;
	}
	
	protected boolean ResponseResultBlob(InputStream pStream) {
		
		try {
	
			// A null stream means executeHttpPostActionStream failed. A non-null stream always
			// counts as success once the query helper has consumed it without throwing.
			if( pStream != null ) {
				m_queryHelper.ResponseResultMemoryStream(pStream);
				return true;
			}
		} catch (Exception ex) {
			Log.e("EnterpriseService", "ResponseResult : ");
		}
		return false;
	}
	
	/**
	 * Attaches a fresh map to param before filling it, so earlier filter atoms are discarded. A
	 * null atom leaves the map empty; otherwise the atom's variable name is both key and value.
	 * queryMgr must not be null.
	 */
	public void SetFilterAtomMap(ServiceParameter param, Atom pAtomClass, DocQueryMgr queryMgr) {
		
		//Doc Filter AtomMap
		Hashtable<String, String> htAtom = new Hashtable<>();
		param.setFilterAtoms(htAtom);
		
		if( pAtomClass != null ) {
			String varName = pAtomClass.getVarName();
			htAtom.put(varName, varName);
		}

		// where 조건은 확인만 하고 아직 사용하지 않는다.
		StringLib.isEmpty(queryMgr.getWhere());
	}

	//입력된 값을 바디 정보로 post 방식으로 해당 WEB에 전송하여 결과를 inputStream 으로 받는다. 
	private InputStream executeHttpPostActionStream(String url, String post, String cookie) {

		try {

			// Every space is removed from the URL rather than encoded.
			url = url.replaceAll(" ", "");
			URL postURL = new URL(url);
			HttpURLConnection webConnection = null;
			
			if( StringLib.isHttpSecure(url) == true ) { //https
				// Both schemes here pass DataService.s_nPostPort to createURLobj.
				HttpsURLConnection  httpsConnection = (HttpsURLConnection)DataService.createURLobj(postURL, DataService.s_nPostPort).openConnection();
				httpsConnection.setSSLSocketFactory((javax.net.ssl.SSLSocketFactory) SSLSocketFactory.getDefault());
				// Defers to the default verifier explicitly instead of leaving the connection's
				// own setting in place.
				httpsConnection.setHostnameVerifier(new HostnameVerifier() {                         // the platform's host name check
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});

				DataService.setPropertyUrlConnection(httpsConnection, 1);

				if (StringLib.isEmpty(post) == false) {
					httpsConnection.setRequestProperty("Content-Type", "text/xml");
					OutputStream ot = httpsConnection.getOutputStream();
					ot.write(post.getBytes(StandardCharsets.UTF_8));

					ot.close();
				}

				if (cookie != null && cookie.length() > 0) {
					httpsConnection.setRequestProperty("Cookie", cookie);
				}

				// The connection is not closed here; the caller owns the returned stream.
				return httpsConnection.getInputStream();

			} else {

				webConnection = (HttpURLConnection)DataService.createURLobj(postURL, DataService.s_nPostPort).openConnection();
				DataService.setPropertyUrlConnection(webConnection, 1);

				if( StringLib.isEmpty(post) == false ) {                            
					webConnection.setRequestProperty("Content-Type", "text/xml");

					OutputStream ot = webConnection.getOutputStream();
					ot.write(post.getBytes(StandardCharsets.UTF_8));

					ot.close();
				}
				
				if( cookie != null && cookie.length() > 0 ) {
					webConnection.setRequestProperty("Cookie", cookie);
				}


				return  webConnection.getInputStream();
			}

		} catch (IOException  | IllegalStateException ex) {
			ex.printStackTrace();
			// Network and state errors become null, which ResponseResultBlob reports as false.
			return null;

		}
	}
	
	//입력된 값을 바디 정보로 post 방식으로 해당 WEB에 전송하여 결과를 스트링으로 받는다. 
	protected String executeHttpPostActionString(String url, String post, String cookie) {

		try {

			url = url.replaceAll(" ", "");
			
			URL postURL = new URL(url);
			HttpURLConnection webConnection = null;
			
			if( StringLib.isHttpSecure(url) == true ) { //https
				// Unlike the stream variant, the https branch here uses s_nSSLPort; the plain
				// branch below uses s_nPostPort.
				HttpsURLConnection  httpsConnection = (HttpsURLConnection)DataService.createURLobj(postURL, DataService.s_nSSLPort).openConnection();
				httpsConnection.setSSLSocketFactory((javax.net.ssl.SSLSocketFactory) SSLSocketFactory.getDefault());
				httpsConnection.setHostnameVerifier(new HostnameVerifier() {                         // the platform's host name check
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});

				DataService.setPropertyUrlConnection(httpsConnection, 1);

				if (StringLib.isEmpty(post) == false) {
					httpsConnection.setRequestProperty("Content-Type", "text/xml");
					OutputStream ot = httpsConnection.getOutputStream();
					ot.write(post.getBytes(StandardCharsets.UTF_8));
					ot.close();
				}

				if (cookie != null && cookie.length() > 0) {
					httpsConnection.setRequestProperty("Cookie", cookie);
				}

				InputStream in = httpsConnection.getInputStream();
				String response = "";
				// The body is read only for a status from 100 to 399. Otherwise "" is returned,
				// which ResponseResult then fails to parse.
				if( 100 <= httpsConnection.getResponseCode() && httpsConnection.getResponseCode() <= 399 ) {
					ByteArrayOutputStream result = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024 * 16];
					int length = 0;

					while ((length = in.read(buffer)) != -1) {
						result.write(buffer, 0, length);
					}

					result.flush();

					// The bytes are decoded with the platform's default charset, while the request
					// body was written as UTF-8.
					response = result.toString();
					in.close();
					httpsConnection.disconnect();
				}

				return response;


			} else {

				webConnection = (HttpURLConnection)DataService.createURLobj(postURL, DataService.s_nPostPort).openConnection();
				DataService.setPropertyUrlConnection(webConnection, 1);

				if( StringLib.isEmpty(post) == false ) {
					webConnection.setRequestProperty("Content-Type", "text/xml");

					OutputStream ot = webConnection.getOutputStream();
					ot.write(post.getBytes(StandardCharsets.UTF_8));

					ot.close();
				}

				if( cookie != null && cookie.length() > 0 ) {
					webConnection.setRequestProperty("Cookie", cookie);
				}

				InputStream in = webConnection.getInputStream();
				String response = "";
				if( 100 <= webConnection.getResponseCode() && webConnection.getResponseCode() <= 399 ) {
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

				return response;
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			// Any IOException gives "". HttpURLConnection raises one from getInputStream on error
			// statuses, so those end up here too.
			return "";

		}
	}
}
