/*
 * Fetches global information from the server by sending a serialized GlobalInfoParameter and
 * reading a serialized one back. executeGlobalInfoService builds the request, and executePost
 * first writes it over a connection whose port comes from DataService. executeUrlConnection then
 * opens a second connection, sends the request again with the session cookie, and returns the
 * answer decoded by the inner response handler. The ports and the SSL choice for that second
 * connection come from the constructor, while the server URL and session id are static fields of
 * InstantService, shared by every instance.
 */
package com.bralador.pqbos.service;

import com.bralador.pqcore.define.service.SERVICE_DEFINE;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.param.GlobalInfoParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class GlobalInfoService extends InstantService {
    /**
     * A port of 0 keeps whatever port the server URL names, because createURLobj substitutes only
     * a nonzero port.
     */
    public int m_nPostPort = 0;
    public int m_nSSLPort = 0;
    /**
     * This flag chooses HTTPS for the connection that reads the answer; the first write in
     * executePost decides by the URL's scheme instead.
     */
    public boolean   m_bIsSSL = false;

    public GlobalInfoService(String strProjectCode, String strServerUrl, int nPostPort, int nSSLPort, boolean bIsSSL) {
        // The superclass stores strServerUrl in a static field, so creating this service changes
        // the URL used by every InstantService.
        super(strProjectCode, strServerUrl);
        m_nPostPort = nPostPort;
        m_nSSLPort  = nSSLPort;
        m_bIsSSL    = bIsSSL;
    }

    private GlobalInfoParameter executePost(String strPostUrl, GlobalInfoParameter objGlobalInfoParameter)
    {
        GlobalInfoParameter objRet = null;
        try {
            // HTTPS is chosen here from the server URL itself, so m_bIsSSL has no effect on this
            // first write.
            if ( StringLib.isHttpSecure(m_strServerUrl) ){
                URL url = new URL(m_strServerUrl + strPostUrl);
                url = DataService.createURLobj(url, DataService.s_nSSLPort);

                HttpsURLConnection huc = (HttpsURLConnection) url.openConnection();
                SSLSocketFactory objSSLFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                huc.setSSLSocketFactory(objSSLFactory);
                huc.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

                DataService.setPropertyUrlConnection(huc, 0);

                huc.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                huc.setRequestProperty("Content-Type", "application/octet-stream");

                ObjectOutputStream out = new ObjectOutputStream(huc.getOutputStream());
                out.writeObject(objGlobalInfoParameter);
                // Closing the object stream pushes the serialized request into the connection's
                // body; no answer is read from this connection.
                out.close();

                // 5. 통신종료
                huc.disconnect();

            }else {
                URL url = new URL(m_strServerUrl + strPostUrl);
                url = DataService.createURLobj(url, DataService.s_nPostPort);

                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                DataService.setPropertyUrlConnection(huc, 0);

                huc.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                huc.setRequestProperty("Content-Type", "application/octet-stream");

                ObjectOutputStream outputStream = new ObjectOutputStream(huc.getOutputStream());
                outputStream.writeObject(objGlobalInfoParameter);
                outputStream.close();
            }

            // The returned value is the one read by executeUrlConnection. An IOException above
            // skips this call and leaves null, while a failure inside it yields an empty parameter
            // or null.
            objRet = executeUrlConnection(strPostUrl, objGlobalInfoParameter);

        } catch (IOException e) {

        }

        return objRet;
    }

    private GlobalInfoParameter executeUrlConnection(String strParameter, GlobalInfoParameter objGlobalInfoParameter) {
        GlobalInfoParameter objResponse = new GlobalInfoParameter();
        try {

            URL url = createURLobj(getServerUrl(), strParameter, m_nPostPort);
            if( m_bIsSSL) {
                String strHttpUrl = getServerUrl().replace("http://", "https://");
                url = createURLobj(strHttpUrl, strParameter, m_nSSLPort);
            }

            if( m_bIsSSL) {
                HttpsURLConnection huc = (HttpsURLConnection) url.openConnection();
                SSLSocketFactory objSSLFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                huc.setSSLSocketFactory(objSSLFactory);
                huc.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

                // Headers, cookie, timeouts and output must all be set before sendRequest opens
                // the connection's output stream.
                setPropertyUrlConnection(huc, m_strJSESSION, "application/octet-stream");
                sendRequest(huc, objGlobalInfoParameter);

                InputStream objStream   = huc.getInputStream();
               // A failed or refused deserialization gives null here, not the empty parameter
               // created above.
               objResponse = new GlobalInfoResponseHandler().handleResponse(objStream);

                objStream.close();
                huc.disconnect();

            } else {
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                setPropertyUrlConnection(huc, m_strJSESSION, "application/octet-stream");

                sendRequest(huc, objGlobalInfoParameter);

                InputStream objStream   = huc.getInputStream();
                objResponse = new GlobalInfoResponseHandler().handleResponse(objStream);

                objStream.close();
                huc.disconnect();
            }
        } catch (SocketTimeoutException e) {
            // A timeout or other I/O failure is only printed, and the empty parameter created at
            // the start is returned rather than null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return objResponse;
    }

    /**
     * Decodes answers through openInputStream, so only the classes InstantService lists can be
     * read. Any exception, including a refused class or a wrong cast, turns into a null result.
     */
    private class GlobalInfoResponseHandler {
        public GlobalInfoParameter handleResponse(HttpResponse response) {
            HttpEntity objEntity = response.getEntity();

            GlobalInfoParameter objRet = null;
            try {

                InputStream objStream = objEntity.getContent();
                ObjectInputStream objInput = openInputStream(objStream);
                objRet = (GlobalInfoParameter) objInput.readObject();
            } catch(Exception e) {

            }
            return objRet;
        }

        public GlobalInfoParameter handleResponse(InputStream objStream) {
            GlobalInfoParameter objRet = null;
            try {

                ObjectInputStream objInput = openInputStream(objStream);
                objRet = (GlobalInfoParameter) objInput.readObject();
            } catch(Exception e) {

            }

            return objRet;
        }
    }

    /**
     * Sends a fresh GlobalInfoParameter marked with the GLOBALINFO service. The result is null or
     * an empty parameter when the exchange fails.
     */
    public GlobalInfoParameter executeGlobalInfoService() {
        GlobalInfoParameter objGlobalInfoParam = new GlobalInfoParameter();
        objGlobalInfoParam.setService(SERVICE_DEFINE.GLOBALINFO);
        return executePost("GlobalInfoService.do?", objGlobalInfoParam);
    }
}
