/*
 * Holds the shared connection settings and the serialization steps that service classes use to
 * exchange Java objects with the server over HTTP or HTTPS. A caller builds a URL with
 * createURLobj and sets headers, cookie and timeouts with setPropertyUrlConnection. It then writes
 * the request object with sendRequest and decodes the answer through openInputStream, which admits
 * only the classes of a server's answer. The server URL, session id and Wi-Fi MAC are static, so
 * the last value set by any instance is what every instance sends.
 */
package com.bralador.pqbos.service;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.phone.PhoneManager;
import com.bralador.pqcore.db.dbmanager.BlobInfo;
import com.bralador.pqcore.db.dbmanager.CursorInfo;
import com.bralador.pqcore.define.service.SERVICE_DEFINE;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.param.DataServiceParameter;
import com.bralador.pqcore.param.GlobalInfoParameter;
import com.bralador.pqcore.param.MobileServiceParameter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class InstantService {
    private String m_strProjectCode = "";

    /**
     * Every constructor call overwrites this, and getServerUrl reads it, so all instances talk to
     * the most recently given server.
     */
    public static String m_strServerUrl = "";
    /**
     * This is sent as the JSESSIONID cookie when not empty; nothing in this class assigns it.
     */
    public static String m_strJSESSION = "";
    /**
     * Holds a copy of the last MAC read by getMacAddress, which is sent in the mac header of every
     * request.
     */
    public static String s_strWifiMac = "";
    public String m_strMacAddress = "";

    // The classes of the server's answers: the parameters, their tables and the values a table holds.
    private static final List<Class<?>> s_listAnswerClass = Arrays.asList(GlobalInfoParameter.class, SERVICE_DEFINE.class, Enum.class, HashMap.class,
            MobileServiceParameter.class, DataServiceParameter.class, CursorInfo.class, BlobInfo.class, JBinDataTable.class, JCursorDBTable.class,
            Object[].class, Object[][].class, String[].class, String[][].class, byte[].class, Number.class, Integer.class, Long.class, Short.class,
            Byte.class, Double.class, Float.class, Boolean.class, Character.class, BigDecimal.class, BigInteger.class, Date.class,
            java.sql.Date.class, java.sql.Time.class, java.sql.Timestamp.class);

    public InstantService(String strProjectCode, String strServerUrl) {
        m_strProjectCode = strProjectCode;
        m_strServerUrl = strServerUrl;
        // The MAC is read at construction, which needs ContextApplication's instance and its
        // application context to exist already.
        getMacAddress();
    }

    public void getMacAddress() {
        PhoneManager objManager = new PhoneManager();
        m_strMacAddress = objManager.getMacAddress(ContextApplication.getInstance().getApplicationContext());
        s_strWifiMac = m_strMacAddress;
    }

    public String getServerUrl() {
        return m_strServerUrl;
    }

    public URL createURLobj(String strServerUrl, String strParam, int nPostPort) {
        URL url = null;
        try {
            url = new URL(strServerUrl + strParam);
            url = new URL(url.getProtocol(), url.getHost(), nPostPort != 0 ? nPostPort : url.getPort(), url.getFile());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public URL createURLobj(URL objUrl, int nSSLPort) {
        URL url = null;
        try {
            // This applies the same port rule to an existing URL; a malformed or null URL is
            // printed and null is returned.
            url = new URL(objUrl.getProtocol(), objUrl.getHost(), nSSLPort != 0 ? nSSLPort : objUrl.getPort(), objUrl.getFile());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public void setPropertyUrlConnection(URLConnection huc, String strJSessionKey, String strContentType){
        // 2-1. 통신 캐쉬 사용
        huc.setUseCaches(true);

        // 2-2. Request Header 정보 생성
        huc.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
        huc.setRequestProperty("Content-Type", strContentType);

        // 2-3. 다른 request property 추가
        StringBuffer buffCookie = new StringBuffer();
        // Example: key abc gives the cookie platform=Android;JSESSIONID=abc; while an empty or
        // null key gives only platform=Android;.
        buffCookie.append("platform=Android;");
        if( !StringLib.isEmpty(strJSessionKey) ) {
            String strCookieJSessionId   = "JSESSIONID=" + strJSessionKey;
            buffCookie.append(strCookieJSessionId + ";");
        }

        huc.setRequestProperty("Cookie", buffCookie.toString());
        huc.setRequestProperty("mac", s_strWifiMac);

        // 2-4. TimeOut 설정
        huc.setConnectTimeout(5 * 1000);
        huc.setReadTimeout(5 * 1000);

        // Input and output are both enabled so the object can be written as the request body and
        // the answer read back. These settings must be made before the connection is opened.
        huc.setDoInput(true);
        huc.setDoOutput(true);
    }

    /**
     * Writes one serialized object as the body. The stream is closed in finally, which flushes the
     * buffered bytes into the connection, and a write failure is printed and rethrown.
     */
    public void sendRequest(HttpURLConnection objURLConnection, Object objRequest) throws IOException {
        ObjectOutputStream out = openOutputStream(objURLConnection);
        try {
            out.writeObject(objRequest);
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeOutputStream(out);
        }
    }

    public ObjectOutputStream openOutputStream(HttpURLConnection objURLConnection) throws IOException {

        ObjectOutputStream objOut = null;

        try{
            OutputStream objOutStream = objURLConnection.getOutputStream();
            if( objOutStream != null ){
                // The buffer holds the object stream's small writes, which is why the stream must
                // be closed before the answer is read.
                BufferedOutputStream objOutBuffer = new BufferedOutputStream( objOutStream );
                objOut = new ObjectOutputStream(objOutBuffer);
            }
        }catch(IOException e){
            e.printStackTrace();
            throw e;
        }

        return objOut;
    }

    /**
     * Behaves the same as the HttpURLConnection form; since HttpsURLConnection is its subclass,
     * the compiler picks this overload for a value typed as HTTPS.
     */
    public void sendRequest(HttpsURLConnection objURLConnection, Object objRequest) throws IOException {
        ObjectOutputStream out = openOutputStream(objURLConnection);
        try {
            out.writeObject(objRequest);
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeOutputStream(out);
        }
    }

    public ObjectOutputStream openOutputStream(HttpsURLConnection objURLConnection) throws IOException {

        ObjectOutputStream objOut = null;

        try{
            OutputStream objOutStream = objURLConnection.getOutputStream();
            if( objOutStream != null ){
                BufferedOutputStream objOutBuffer = new BufferedOutputStream( objOutStream );
                objOut = new ObjectOutputStream(objOutBuffer);
            }
        }catch(IOException e){
            e.printStackTrace();
            throw e;
        }

        return objOut;
    }

    /**
     * A null stream is ignored and a close failure is only printed, so sendRequest never fails
     * because of the close.
     */
    public void closeOutputStream(ObjectOutputStream objOutStream){
        if( objOutStream != null ){
            try{
                objOutStream.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /** Reads a server's answer, refusing any class that an answer does not carry. */
    public static ObjectInputStream openInputStream(InputStream objStream) throws IOException {
        return new ObjectInputStream(new BufferedInputStream(objStream)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass objDesc) throws IOException, ClassNotFoundException {
                // resolveClass runs for each class descriptor in the stream, superclasses
                // included, and matches exact names. For example, an answer holding an ArrayList
                // or an Integer[] is refused with InvalidClassException, which GlobalInfoService's
                // handler turns into null.
                for (Class<?> cls : s_listAnswerClass) {
                    if (cls.getName().equals(objDesc.getName()))
                        return super.resolveClass(objDesc);
                }
                throw new InvalidClassException(objDesc.getName(), "not in a server's answer");
            }
        };
    }
}
