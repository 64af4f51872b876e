/*
 * Sends a structured-data request to a remote server as text and binds the reply into receive
 * variables. executeService picks a branch from the request type: non-negative types are wrapped
 * for a relay URL and posted by executeHttpPost, while OpenAPI requests, whose types 1 and 0
 * become -1 and -2, go straight to the target as GET or POST. The direct helpers share the cookie
 * string ms_strCookie: it is cleared before URLs with login markers, filled from Set-Cookie
 * headers while it is empty, and sent on later requests. handleStream joins and URL-decodes the
 * reply, trimReceiveCookie processes it, and bindingTextObject stores it in every receive node
 * whose variable starts with '#'.
 */
package com.bralador.pqbos.toplight.StructDataMgr;

import android.util.Log;
import android.widget.Toast;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.LogWriterLib;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.IStructDataNode;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.StructDataObject;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;

public class TextService extends StructDataService
{
	public TextService(LightJDoc objDoc)	{		super(objDoc);		}
	
	// ------------------------------------------------------------------------------------
	//		executeService (외부 서버를 실행한다.)
	// ------------------------------------------------------------------------------------
	@Override
	public Object executeService(StructDataObject structData)
	{
		InputStream objReturn		= null;
		int nRequestMethod = structData.getExtEnv(m_resR).getRequestType();
		// Only the exact text "true" marks an OpenAPI request; for example type 1 becomes -1 (GET)
		// and type 0 becomes -2 (POST), while any other type keeps its value and may still take
		// the relay branch.
		if(structData.getExtEnv(m_resR).getOpenAPI() != null && structData.getExtEnv(m_resR).getOpenAPI().equals("true") == true)
		{
			// OpenAPI 요청은 요청 타입을 변환한다. (1 -> -1, 0 -> -2)
			if(nRequestMethod == 1)
				nRequestMethod = -1;
			else if(nRequestMethod == 0)
				nRequestMethod = -2;
		}

		String strRequestUrl		= getRequestURL(structData);
		String strRequestParam		= getRequestParameters(structData);
		String strEncoding			= structData.getExtEnv(m_resR).getEncoding();
		// strSendParam is used only by the relay branch; the direct POST builds the send text
		// again from structData.
		String strSendParam			= getSendParameterObject(structData, strEncoding);
		String strCookieText		= getRequestCookie(structData);
		String strContentType		= structData.getExtEnv(m_resR).getContentType();
		// Non-negative methods go through the relay branch, sent as a POST to the mbiz URL; -1 and
		// -2 reach the direct branch.
		if(-1 < nRequestMethod)
		{
			//메소드 방식을 결정한다.
			String strBizRequestURL	= structData.getMbizRequestURL();
			String strBizRequestParam = structData.getMbizRequestParam();
			// The original query parameters are Base64-encoded, using the platform default charset
			// for the bytes, so they can travel inside the relay query; for example "a=1" becomes
			// "YT0x".
			try{strRequestParam = new String(Base64.encodeBase64(strRequestParam.getBytes()), "utf-8");} catch(UnsupportedEncodingException e) {}

			// 쿠키가 있으면 구분자 뒤에 붙여서 전송한다.
			if(StringLib.isEmpty(strCookieText) == false)
				strSendParam = strSendParam + "-----w-o-n-d-e-r-f-u-l-s-o-f-t-----" + strCookieText;

			// The pieces are joined with nothing between the relay parameters and the encoded
			// text, so the encoded text follows directly whatever strBizRequestParam ends with,
			// and the _ct parameter comes last.
			strRequestUrl = strBizRequestURL + "?" + strBizRequestParam + strRequestParam + "&_ct=application/x-www-form-urlencoded";
			// No cookie argument is passed here; a cookie, if any, travels in the body after the
			// separator added above.
			objReturn		= executeHttpPost(strRequestUrl, strSendParam, null);
		}
		else
		{
			//메소드 방식을 결정한다.
			if(StringLib.isEmpty(strContentType) == true)	strContentType = "application/x-www-form-urlencoded";
			// Extra headers come from structData; the POST helper applies only the two-element
			// entries, as name and value.
			ArrayList<String[]> listHeader = getRequestHeaders(structData);
			
			// The query is appended only when there are parameters, so an empty parameter string
			// gives the bare URL.
			String strConnectUrl = strRequestUrl;
			if(strRequestParam.length() > 0)
				strConnectUrl = strRequestUrl + "?" + strRequestParam;
			
			// A URL with "login" or the security-check marker at an index above 0 starts a new
			// session: the shared cookie is cleared, so the helpers collect the Set-Cookie headers
			// of this response afresh.
			if(strRequestUrl.indexOf("login") > 0)
			{
				ms_strCookie = "";
			}
			else if(strRequestUrl.indexOf("j_spring_security_check") > 0)
			{
				ms_strCookie = "";
			}
			// The cookie is read into a local before the call, so this request sends the value
			// held now even though the helper may append new cookies to ms_strCookie.
			String strCookie = ms_strCookie;
			// Any other negative type matches neither branch and leaves objReturn null, so nothing
			// is bound.
			if(nRequestMethod == -1)
			{
				objReturn		= executeHttpGetAction(strConnectUrl, strCookie);
			}
			else if(nRequestMethod == -2)
			{
				objReturn		= executeHttpPostAction(strConnectUrl, getSendParameterObject(structData, strEncoding), strCookie, strContentType, listHeader);
			}			
		}
		
		// This stays null when the request failed, no method branch matched or the reply broke off
		// while it was read, and binding is skipped.
		String strResult = null;
		if(objReturn != null && (strResult = handleStream(structData,objReturn)) != null)
		{
			// The text from trimReceiveCookie is both bound and returned to the caller.
			strResult = trimReceiveCookie(structData, strResult);
			bindingResponseService(structData, strResult);
		}
		return strResult;
	}

	@Override
	public Object bindingResponseService(StructDataObject structData, String strResult)					
	{
		// The whole reply text is bound unparsed and returned unchanged.
		bindingTextObject(structData, strResult);
		return strResult;
	}

	// ------------------------------------------------------------------------------------
	//		Private Function
	// ------------------------------------------------------------------------------------
	private String handleStream(StructDataObject structData,InputStream objReturn)
	{
		// The reader uses the platform default charset, and readLine drops line breaks, so "a\nb"
		// becomes "ab". The joined text is then URL-decoded, turning '+' into a space and %XX into
		// characters. A reply that breaks off while it is read gives null.
		BufferedReader objBuffer	= new BufferedReader(new InputStreamReader(objReturn));
		String strLine				= "";
		String strResult			= "";
		try
		{
			while ((strLine = objBuffer.readLine()) != null) 
			{
				strResult		= strResult + strLine;
			}
			objBuffer.close();
			// Decoding uses the request's configured encoding. Malformed escapes such as "100%"
			// make decode throw IllegalArgumentException, and the undecoded joined text is
			// returned after logging; an unsupported encoding name throws an IOException subtype
			// and gives null.
			strResult			= URLDecoder.decode(strResult, structData.getExtEnv(m_resR).getEncoding());
		} 
		catch(IOException e) 
		{
			Log.e("=====TextService=====","IOException error : Result = null ");
			e.printStackTrace();
			strResult			= null;
		}
		catch(IllegalArgumentException e) 
		{
			if(StringLib.isEmpty(strResult) == true )
				Log.e("=====TextService=====","IllegalArgumentException error : 죄송합니다, 요청하신 웹 페이지를 엑세스 할 수 없습니다 ");
			else
			{
				Log.e("=====TextService=====","IllegalArgumentException error : "+ strResult);
				LogWriterLib.writeQueryLog("TextService Result", strResult);
			}
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Posts strPost to the relay endpoint and returns the response stream, or null after any
	 * exception, which also shows a short toast and logs the message, endpoint and body. HTTPS and
	 * HTTP take the same steps, apart from the default SSL socket factory set for HTTPS. An error
	 * status makes getInputStream throw, so it ends on the toast path too.
	 */
	private InputStream executeHttpPost(String strEndPoint, String strPost, String strCookie)
	{
		InputStream objReturn		= null;
		try
		{
	        URL objURL				= new URL(strEndPoint);
	        if (StringLib.isHttpSecure(strEndPoint) == true)
	        {
	            HttpsURLConnection objURLConnection = (HttpsURLConnection)objURL.openConnection();
		    	    
	            objURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
				DataService.setPropertyUrlConnection(objURLConnection, 0);
	    		objURLConnection.setRequestMethod("POST");
		        
		    	// Only a non-empty body is written, as UTF-8 with Content-Type text/html; the
		    	// cookie header is set only for a non-empty strCookie in either case.
		    	if(StringLib.isEmpty(strPost) == false)
				{
		    		objURLConnection.setRequestProperty("Content-Type","text/html");
		    		if(strCookie != null && strCookie.length() > 0)
		    		{
		    			objURLConnection.setRequestProperty("Cookie", strCookie);
		    		}
		    		OutputStream objOutStream 	= objURLConnection.getOutputStream();
		    		objOutStream.write(strPost.getBytes(StandardCharsets.UTF_8));
		    		objOutStream.close();
				}
		    	else
		    	{
		    		if(strCookie != null && strCookie.length() > 0)
		    		{
		    			objURLConnection.setRequestProperty("Cookie", strCookie);
		    		}
		    	}
		    	objReturn				= objURLConnection.getInputStream();
	        }
	        else
	        {
	            HttpURLConnection objURLConnection = (HttpURLConnection)objURL.openConnection();
	    		DataService.setPropertyUrlConnection(objURLConnection, 0);
	    		objURLConnection.setRequestMethod("POST");
		        
		    	if(StringLib.isEmpty(strPost) == false)
				{
		    		objURLConnection.setRequestProperty("Content-Type","text/html");
		    		if(strCookie != null && strCookie.length() > 0)
		    		{
		    			objURLConnection.setRequestProperty("Cookie", strCookie);
		    		}
		    		OutputStream objOutStream 	= objURLConnection.getOutputStream();
		    		objOutStream.write(strPost.getBytes(StandardCharsets.UTF_8));
		    		objOutStream.close();
				}
		    	else
		    	{
		    		if(strCookie != null && strCookie.length() > 0)
		    		{
		    			objURLConnection.setRequestProperty("Cookie", strCookie);
		    		}
		    	}
		    	objReturn				= objURLConnection.getInputStream();
	        }
		}
		catch(Exception e)
		{
			String strMsg 				= m_objDoc.getActivityCtx().getText(R.string.msg_cfuncserver_6).toString();
			Toast.makeText(m_objDoc.getActivityCtx(), strMsg , Toast.LENGTH_SHORT).show();
			LogWriterLib.writeQueryLog("TextService", e.getMessage());
			LogWriterLib.writeQueryLog("TextService URI", strEndPoint);
			LogWriterLib.writeQueryLog("TextService Post", strPost);
		}
		return objReturn;
	}
	
	/**
	 * Posts strParameter as UTF-8 to the target with the given content type, cookie and extra
	 * headers, and returns the response stream only for status 200; any other status, or an
	 * IOException, gives null. Every header must be set before getOutputStream, which opens the
	 * connection.
	 */
	private InputStream executeHttpPostAction(String strUrl, String strParameter, String strCookie, String strContentType, ArrayList<String[]> listHeader)
	{
		try 
		{
			URL objURL					= new URL(strUrl);
			CookieManager objCM = new CookieManager();
        	InputStream objReturn		= null;
			OutputStream objOutStream;
        	if (StringLib.isHttpSecure(strUrl) == true)
        	{
	            HttpsURLConnection objURLConnection = (HttpsURLConnection)objURL.openConnection();
	            objURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
				DataService.setPropertyUrlConnection(objURLConnection, 0);
	    		objURLConnection.setDoInput(true);
	    		objURLConnection.setDoOutput(true);
	    		objURLConnection.setRequestMethod("POST");
	    		objURLConnection.setRequestProperty("Accept", "text/html, application/xhtml+xml");
	    		objURLConnection.setRequestProperty("User-Agent","Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
	    		objURLConnection.setRequestProperty("Content-Type", strContentType);
	    		if(strCookie != null && strCookie.length() > 0)
	    		{
	    			objURLConnection.setRequestProperty("Cookie", strCookie);
	    		}
	    		
	    		if(listHeader != null)
	    		{
	    			for(String[] strHeader : listHeader)
	    			{
	    				if(strHeader.length == 2)
							objURLConnection.setRequestProperty(strHeader[0], strHeader[1]);
	    			}
	    		}
				objOutStream 		= objURLConnection.getOutputStream();
				objOutStream.write(strParameter.getBytes(StandardCharsets.UTF_8));
				objOutStream.close();
	    		// On 200 with ms_strCookie empty, each Set-Cookie value is appended followed by
	    		// ';'; for example "A=1; Path=/" and "B=2" give "A=1; Path=/;B=2;". A non-empty
	    		// ms_strCookie is kept as it is.
	    		if (objURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
				{
	    			if(StringLib.isEmpty(ms_strCookie) == true)
			    	{
			    		Map<String, List<String>> mapHeader = objURLConnection.getHeaderFields();
	    				List<String> listHeaderCookie = mapHeader.get("Set-Cookie");
	    				if(listHeaderCookie != null)
	    				{ 
	    					String strCookieItem = null;
							for(int nCnt = 0 ; nCnt < listHeaderCookie.size() ; nCnt++)
							{
								strCookieItem = listHeaderCookie.get(nCnt);
								ms_strCookie = ms_strCookie + strCookieItem + ";"; 
							}
	    				}
			    	}
					objReturn = objURLConnection.getInputStream();
				}
				else
				{
					// For a non-200 reply from a security-check URL, the body is fetched and each
					// cookie in the local CookieManager's store is appended to ms_strCookie as
					// name=value followed by ';', while the returned stream stays null.
					if(strUrl.indexOf("j_spring_security_check") > 0)
					{
						objURLConnection.getContent();
						java.net.CookieStore objCookieStore = objCM.getCookieStore();

						// get cookie
						List<HttpCookie> listCookies = objCookieStore.getCookies();
						String strCookiePair = "";
						for (HttpCookie cookie : listCookies)
						{
							strCookiePair = cookie.getName() + "=" + cookie.getValue();
							ms_strCookie = ms_strCookie + strCookiePair + ";"; 
						}
					}
				}
				return objReturn;
			} 
        	else
        	{
	            // Plain HTTP repeats the HTTPS steps without setting a socket factory.
	            HttpURLConnection objURLConnection = (HttpURLConnection) objURL.openConnection();
	            DataService.setPropertyUrlConnection(objURLConnection, 0);
	    		objURLConnection.setDoInput(true);
	    		objURLConnection.setDoOutput(true);
	    		objURLConnection.setRequestMethod("POST");
	    		objURLConnection.setRequestProperty("Accept", "text/html, application/xhtml+xml");
	    		objURLConnection.setRequestProperty("User-Agent","Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
	    		objURLConnection.setRequestProperty("Content-Type", strContentType);
	    		if(strCookie != null && strCookie.length() > 0)
	    		{
	    			objURLConnection.setRequestProperty("Cookie", strCookie);
	    		}
	    		
	    		if(listHeader != null)
	    		{
	    			for(String[] strHeader : listHeader)
	    			{
	    				if(strHeader.length == 2)
	    				{
	    					objURLConnection.setRequestProperty(strHeader[0], strHeader[1]);
	    				}
	    			}
	    		}
	    		objOutStream 		= objURLConnection.getOutputStream();
	    		objOutStream.write(strParameter.getBytes(StandardCharsets.UTF_8));
				objOutStream.close();
		    	if (objURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
				{
		    		if(StringLib.isEmpty(ms_strCookie) == true)
			    	{
			    		Map<String, List<String>> mapHeader = objURLConnection.getHeaderFields();
	    				List<String> listHeaderCookie = mapHeader.get("Set-Cookie");
	    				if(listHeaderCookie != null)
	    				{ 
	    					String strCookieItem = null;
							for(int nCnt = 0 ; nCnt < listHeaderCookie.size() ; nCnt++)
							{
								strCookieItem = listHeaderCookie.get(nCnt);
								ms_strCookie = ms_strCookie + strCookieItem + ";"; 
							}
	    				}
			    	}
					objReturn = objURLConnection.getInputStream();
				}
				else
				{
					if(strUrl.indexOf("j_spring_security_check") > 0) 
					{
						objURLConnection.getContent();
						java.net.CookieStore objCookieStore = objCM.getCookieStore();

						// get cookie
						List<HttpCookie> listCookies = objCookieStore.getCookies();
						String strCookiePair = "";
						for (HttpCookie cookie : listCookies)
						{
							strCookiePair = cookie.getName() + "=" + cookie.getValue();
							ms_strCookie = ms_strCookie + strCookiePair + ";"; 
						}
					}
				}
		    	return objReturn;
		    }
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Sends a GET, logs the URL to the query log and debug log, and returns the response stream,
	 * or null after an IOException or IllegalStateException. HTTPS and HTTP differ only in the
	 * socket factory set for HTTPS.
	 */
	private InputStream executeHttpGetAction(String strUrl, String strCookie)
	{
		try 
		{	
			URL objURL					= new URL(strUrl);
			InputStream objReturn 		= null;
			if (StringLib.isHttpSecure(strUrl) == true)
			{
				HttpsURLConnection objURLConnection =(HttpsURLConnection)objURL.openConnection();
				objURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
				DataService.setPropertyUrlConnection(objURLConnection, 0);
	    		objURLConnection.setDoInput(true);
	    		objURLConnection.setDoOutput(false);
	    		objURLConnection.setRequestMethod("GET");
	    		objURLConnection.setRequestProperty( "User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)" );
				
	    		// Setting User-Agent a second time replaces the first value, so a request that
	    		// carries a cookie sends the other agent string.
	    		if(StringLib.isEmpty(strCookie) == false)
				{ 
	    			objURLConnection.setRequestProperty("User-Agent","Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
	    			objURLConnection.setRequestProperty("Cookie", strCookie); 
				}
	    		LogWriterLib.writeQueryLog("WebService", strUrl);
	    		Log.d("WebService", strUrl);
	    		if(StringLib.isEmpty(ms_strCookie) == true)
		    	{
		    		// getHeaderFields performs the request, so the cookie and agent headers must
		    		// already be set; setting a property after the connection is made throws
		    		// IllegalStateException. Cookies are collected, each followed by ';', only
		    		// while ms_strCookie is empty, before the body stream is taken.
		    		Map<String, List<String>> mapHeader = objURLConnection.getHeaderFields();
    				List<String> listHeaderCookie = mapHeader.get("Set-Cookie");
    				if(listHeaderCookie != null)
    				{ 
    					String strCookieItem = null;
						for(int nCnt = 0 ; nCnt < listHeaderCookie.size() ; nCnt++)
						{
							strCookieItem = listHeaderCookie.get(nCnt);
							ms_strCookie = ms_strCookie + strCookieItem + ";"; 
						}
    				}
		    	}
	    		objReturn 				= objURLConnection.getInputStream();
			}
			else
			{
				HttpURLConnection objURLConnection =(HttpURLConnection)objURL.openConnection();
				DataService.setPropertyUrlConnection(objURLConnection, 0);
	    		objURLConnection.setDoInput(true);
	    		objURLConnection.setDoOutput(false);
	    		objURLConnection.setRequestMethod("GET");
	    		objURLConnection.setRequestProperty( "User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)" );
				
	    		if ( StringLib.isEmpty( strCookie ) == false )
				{ 
	    			objURLConnection.setRequestProperty("User-Agent","Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
	    			objURLConnection.setRequestProperty("Cookie", strCookie); 
				}
	    		LogWriterLib.writeQueryLog("WebService", strUrl);
	    		Log.d("WebService", strUrl);
	    		if(StringLib.isEmpty(ms_strCookie) == true)
		    	{
		    		Map<String, List<String>> mapHeader = objURLConnection.getHeaderFields();
    				List<String> listHeaderCookie = mapHeader.get("Set-Cookie");
    				if(listHeaderCookie != null)
    				{ 
    					String strCookieItem = null;
						for(int nCnt = 0 ; nCnt < listHeaderCookie.size() ; nCnt++)
						{
							strCookieItem = listHeaderCookie.get(nCnt);
							ms_strCookie = ms_strCookie + strCookieItem + ";"; 
						}
    				}
		    	}
				objReturn 				= objURLConnection.getInputStream();
			}
			return objReturn;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	// ------------------------------------------------------------------------------------
	//		Send / Receive Binding
	// ------------------------------------------------------------------------------------
	@Override
	public String getSendParameterObject(StructDataObject structData, String strEncoding)
	{
		// Text services send the text built by getSendParameterText with the given encoding.
		return getSendParameterText(structData, strEncoding);
	}
	
	/**@brief 수신 구조체에 바인딩합니다.*/
	protected void bindingTextObject(StructDataObject structData, String strData)
	{
		String strVar;
		ArrayList<IStructDataNode> objRecvList = structData.getRecvStructDataList();
		// Each receive node whose variable begins with '#' gets the whole reply, stored under the
		// name without the '#'; for example "#result" sets "result" to strData. Nodes whose
		// variable is null, empty or has another first character are skipped, and several '#'
		// nodes all get the same text.
		for(IStructDataNode objNode : objRecvList)
		{ 
			strVar			= objNode.getVariable();
			if(strVar != null && strVar.length() > 0 )
			{
				switch(strVar.charAt(0))
				{
					case '#':
						strVar = strVar.substring(1);
						this.setValueOfVariable(strVar, new CVariantX(strData), 0);
					break;
				}
			}
		}
	}
	
}
