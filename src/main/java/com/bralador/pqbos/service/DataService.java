/*
 * Routes database commands to a local LocalDBService or to a remote server, where the request
 * object is sent over HTTP or HTTPS with Java serialization. The commands are scalar, row, table,
 * blob, cursor, procedure and transaction. Each public execute method builds a
 * DataServiceParameter tagged with an event name and passes it to s_objLocalDBService.execute or
 * to executePost. executePost builds the query string, retries once after a LOGIN_AGAIN event when
 * the first reply is null and a session key exists, and turns a server-reported error into a
 * PQRemoteException. executeUrlConnection opens the connection, setPropertyUrlConnection sets
 * headers and timeouts, sendRequest writes the request, and DataServiceResponseHandler parses the
 * reply. All connection settings, the session key and the document are static fields, so
 * initDataService and the setters must run before any remote call.
 */
package com.bralador.pqbos.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.lib.library.DBErrorMsgLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.function.cursor.CursorHandler;
import com.bralador.pqbos.library.DebugTime;
import com.bralador.pqbos.library.LogWriterLib;
import com.bralador.pqbos.model.ModelEvent;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.phone.PhoneManager;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.db.dbmanager.BlobInfo;
import com.bralador.pqcore.db.dbmanager.CursorInfo;
import com.bralador.pqcore.exception.PQDataServiceException;
import com.bralador.pqcore.exception.PQLocalDBException;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.exception.PQSessionTimeOutException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.param.DataServiceParameter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public class DataService {

    /**
     * When true, a server-reported error also writes the failing query text, or the joined
     * transaction queries, to Log.e before it is thrown.
     */
    private static boolean	s_bEnableReport;
    /**
     * Set to the current time at the start of every executePost call.
     */
    private static long	s_lStartTime;
    private static long	s_lEndTime;

    /**
     * Base server URL. executePost rewrites its scheme in place to match s_bSSL, so after the
     * first remote call the stored value holds the rewritten scheme. executeUrlConnection appends
     * the query string to it directly.
     */
    public static String s_strPostUrl;
    /**
     * Sent to the server as the requestModelPath parameter of every remote request.
     */
    public static String s_strModelPath;

    /**
     * Port for plain connections. A value of 0 keeps whatever port the URL already carries (see
     * createURLobj).
     */
    public static int s_nPostPort;
    /**
     * Port applied in place of the post port when s_bSSL is true, and by testSessionRequest for
     * https URLs.
     */
    public static int s_nSSLPort;

    /**
     * Value returned by testSessionRequest after its probe request.
     */
    public static String s_strSessionID;
    /**
     * Sent as the JSESSIONID cookie on every connection. A non-empty value is one of the
     * conditions that lets executePost retry after a null reply.
     */
    public static String s_strJSessionKey = "";
    /**
     * Sent as the AtomVar parameter. On a cursor retry it is also used to look up the atom whose
     * content gets cleared.
     */
    public static String s_strAtomVar  = "";

    /**
     * Selects the URL scheme, the port and whether executeUrlConnection opens an
     * HttpsURLConnection or a plain HttpURLConnection.
     */
    public static boolean s_bSSL = false;
    /**
     * When false and a session key is present, a null reply is treated as a lost session and
     * triggers one retry. When true, a null reply is passed on without a retry.
     */
    public static boolean s_bSessionEnable = false;

    /**
     * Receives LOGIN_AGAIN events and connection error messages, and is the second source for
     * connection timeouts. The error handlers check it for null before use.
     */
    public static LightJDoc 	m_objDocument;
    /**
     * First source consulted for connect and read timeouts in setPropertyUrlConnection.
     */
    public static EnvironmentInfo s_environmentInfo;
    /**
     * Target of every call made with bLocal true, so it must be set through setLocalService before
     * any local request. executeGetCanTransaction reports local transaction support simply as this
     * field being non-null.
     */
    protected static LocalDBService s_objLocalDBService = null;
    /**
     * Time of the last remote call that produced a reply, or of the last successful
     * testSessionRequest probe.
     */
    public static long s_lLastTime = 0L;

    public DataService() {
    }

    /**
     * Stores the connection settings in the static fields and always returns true. It does not
     * change s_bSSL, the session key or the document, which have their own setters or public
     * fields.
     */
    public static boolean initDataService(EnvironmentInfo environmentInfo, String strPostUrl, int nPostPort, int nSSLPort, boolean bEnableReport) {
        s_strPostUrl = strPostUrl;
        s_bEnableReport = bEnableReport;

        s_nPostPort = nPostPort;
        s_nSSLPort = nSSLPort;

        s_environmentInfo = environmentInfo;

        return true;
    }

    public static void setLocalService(LocalDBService objService) {
        s_objLocalDBService = objService;
    }

    public static LocalDBService getLocalService() {
        return s_objLocalDBService;
    }

    public static void setModelInfo(String strModelPath) {
        s_strModelPath = strModelPath;
    }

    public static void setAtomInfo(String strAtomVar) {
        s_strAtomVar = strAtomVar;
    }

    /**
     * The document set here gets re-login events and error scripts, and supplies the fallback
     * timeout.
     */
    public static void setLightJDoc(LightJDoc objDocument) {
        m_objDocument = objDocument;
    }

    public static LightJDoc getDocument() {
        return m_objDocument;
    }

    /**
     * Execute the given Data Service Module.
     *
     * @param objDataServiceParameter
     * 			, Data Service Parameter
     *
     */
    private static DataServiceParameter executePost(DataServiceParameter objDataServiceParameter) throws PQDataServiceException, PQSessionTimeOutException, PQRemoteException {
        // Sends one request to the server and returns the parsed reply. If no reply arrived, the
        // original request object comes back. A reply flagged as a server exception is logged,
        // shown as a toast and thrown as PQRemoteException.
        s_lStartTime = System.currentTimeMillis();

        // Example: model path "/m/a", location "L", unique ID "56" and atom "atom1" produce
        // "requestModelPath=/m/a&location=L&ModelUID=56&AtomVar=atom1". The string is appended
        // as-is to the base URL later.
        String strParameter = "requestModelPath=" + DataService.s_strModelPath + "&location=" + PhoneManager.s_strLogLocation;
        strParameter += "&ModelUID=" + objDataServiceParameter.getUniqueID() + "&AtomVar=" + DataService.s_strAtomVar;

        // Values are not otherwise URL-encoded, so a model path "a b" is sent as "ab".
        strParameter = strParameter.replace(" ", "");	//url parameter는 space를 허용하지 않는다.

        try {
            // This exception is thrown inside the try, but the first catch below rethrows it
            // unchanged to the caller.
            if(StringLib.isEmpty(s_strPostUrl)) {
                throw PQDataServiceException.create(DataService.class, ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_1), "");
            }

            // The shared URL field itself is rewritten, so later calls and the URL check in
            // testSessionRequest both see the new scheme.
            if(s_bSSL)
                s_strPostUrl = s_strPostUrl.replace("http://", "https://");
            else
                s_strPostUrl = s_strPostUrl.replace("https://", "http://");

            UserInfo.getValidInfo();

            //UPLUS-모바일플러스 모듈클래스가 추가됐을 떄
            if(UserInfo.getisUPLUS())
                objDataServiceParameter.setModuleKey(UserInfo.getStrDepInfo());

            DataServiceParameter objResponse = null;

            // First attempt, using the session key as it currently stands.
            objResponse = executeUrlConnection(s_strPostUrl, strParameter, s_strJSessionKey, objDataServiceParameter);

            // Only a non-null reply replaces the request object and refreshes s_lLastTime. Without
            // a reply, the caller's own parameter flows on to the exception check below.
            if (objResponse != null) {
                DataService.s_lLastTime = System.currentTimeMillis();
                objDataServiceParameter = objResponse;
            } else if(!DataService.s_bSessionEnable && !StringLib.isEmpty(DataService.s_strJSessionKey)) {
                // A null reply while session checking is off and a session key is known is handled
                // as an expired session. The document is asked to log in again and the request is
                // sent a second time.
                DataService.m_objDocument.fireModelEvent(new ModelEvent(new Object(), ModelEventType.LOGIN_AGAIN));

                // For a cursor request the cursor state is reset so the retry starts over. Action
                // 0 is the value executeCusor treats as opening a new cursor. The query moves from
                // the cursor info onto the parameter and is cleared in the cursor info.
                if(objDataServiceParameter.getEventName().equals("Cursor"))
                {
                    CursorInfo objCursorInfo = objDataServiceParameter.getCursorInfo();
                    objCursorInfo.setCursorRemain(false);
                    objCursorInfo.setCursorPosition(0);
                    objCursorInfo.setCursorAction(0);
                    objCursorInfo.setDBKind(0);
                    objCursorInfo.setModuleKey("");
                    objDataServiceParameter.setQuery(objCursorInfo.getQuery());
                    objCursorInfo.setQuery("");

                    // The atom is cleared on the main looper because it belongs to the UI. The
                    // clear is only posted, so it can run after the retry below has already
                    // started.
                    final Atom atom = DataService.m_objDocument.getAtomByVarName(DataService.s_strAtomVar);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            atom.clearContent(true, true, false);
                        }
                    });
                }

                // Second and last attempt, with the same query string. If this reply is null too,
                // the request object is kept and returned.
                DataServiceParameter oResponse = executeUrlConnection(DataService.s_strPostUrl, strParameter, DataService.s_strJSessionKey, objDataServiceParameter);
                if(oResponse != null) {
                    objDataServiceParameter = oResponse;
                }
            }
        }
        catch(PQDataServiceException | PQSessionTimeOutException | PQRemoteException ex) {
            // The three checked service exceptions propagate unchanged. Any other exception is
            // only printed, and execution falls through to the exception-flag check with whatever
            // parameter is held at that point.
            throw ex;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        //서버에서 처리할 수 없는 오류였기에 일단, 응답을 받는다.
        if(objDataServiceParameter.getIsOccurException()) {
            PQRemoteException objException;
            // The server's message becomes the exception message and the localized resource string
            // becomes its reason. getReason and getMessage below read them back for the toast.
            objException = PQRemoteException.create(DataService.class, objDataServiceParameter.getExceptionMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_12));
            LogWriterLib.writeQueryLog("Server Exception", "ModuleKey : " + objDataServiceParameter.getModuleKey());
            LogWriterLib.writeQueryLog("Server Exception", "Query : " + objDataServiceParameter.getQuery());

            //쿼리정보를 포함하여서 표시할 것인가?
            if(s_bEnableReport == true) {
                // When the single query is empty, the transaction array is joined with CRLF.
                // Starting from an empty string, ["A","B"] gives "A\r\nB\r\n".
                String strQuery = objDataServiceParameter.getQuery();
                if(StringLib.isEmpty(strQuery)) {
                    String[] tranQueries = objDataServiceParameter.getQueryArray();
                    if(tranQueries != null) {
                        for (int counter = 0; counter < tranQueries.length; counter++) {
                            strQuery += tranQueries[counter] + "\r\n";
                        }
                    }
                }
                Log.e(DataService.class.getSimpleName(), ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_12) + " : " + objDataServiceParameter.getExceptionMessage() + "\nStrQuery : " + strQuery);
            }

            // The toast is shown before the throw, so the user sees the error even if the caller
            // swallows the exception.
            DBErrorMsgLib.toastErrorMsg(objException.getReason(), objException.getMessage(), objDataServiceParameter.getQuery());

            throw objException;
        }

        return objDataServiceParameter;
    }

    /**
     * 네트웍 접속부분을 뽑아내었다.
     *
     * @param strServerUrl
     * 			接続先のUrl
     * @param strParameter
     * 			APモデルから実行されたparameter
     * @param strSession
     * 			セッション
     * @param objDataServiceParameter
     * 			parameterオブジェクト
     */
    private static DataServiceParameter executeUrlConnection(String strServerUrl, String strParameter, String strSession, DataServiceParameter objDataServiceParameter) throws PQDataServiceException, PQSessionTimeOutException, PQRemoteException {
        // Opens a single connection, writes the request and returns the parsed reply. Connection
        // and I/O failures show a message through the document and are thrown as
        // PQDataServiceException. An IllegalStateException or any other unchecked exception is
        // printed and leaves the result null, which executePost reads as a possible lost session.
        DataServiceParameter objResultDataServiceParameter = null;
        URL url = null;

        try {
            try {
                url = createURLobj(new URL(strServerUrl + strParameter), s_nPostPort);

                // Opening call of a pair. The closing call with false sits in the finally block,
                // so it runs on every exit path, including thrown exceptions.
                DebugTime.processURLConnectCheck(true, objDataServiceParameter);

                // Firing LOGIN_AGAIN does not stop this request; it is still sent with the current
                // session key.
                if(DebugTime.isSessionTimepassed()) {
                    DataService.m_objDocument.fireModelEvent(new ModelEvent(new Object(), ModelEventType.LOGIN_AGAIN));
                }

                // With SSL the URL, already rebuilt with the post port, gets its port replaced
                // again by the SSL port.
                if (s_bSSL) url = createURLobj(url, s_nSSLPort);

                if (s_bSSL) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
                    javax.net.ssl.SSLSocketFactory factory = (javax.net.ssl.SSLSocketFactory)javax.net.ssl.SSLSocketFactory.getDefault();
                    httpsConnection.setSSLSocketFactory(factory);

                    // Type 0 sets an application/octet-stream content type, matching the
                    // serialized Java object written as the body.
                    setPropertyUrlConnection(httpsConnection, 0);
                    sendRequest(httpsConnection, objDataServiceParameter);

                    // Reading the input stream completes the exchange. Connection or read failures
                    // surface here or in sendRequest as the IOException subtypes handled below.
                    InputStream objResponseStream = httpsConnection.getInputStream();
                    DataServiceResponseHandler objResponseHandler = new DataServiceResponseHandler();
                    objResultDataServiceParameter = objResponseHandler.handleResponse(objResponseStream);

                    objResponseStream.close();
                    httpsConnection.disconnect();
                }
                else {
                    HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();

                    setPropertyUrlConnection(httpConnection, 0);
                    sendRequest(httpConnection, objDataServiceParameter);

                    InputStream objResponseStream = httpConnection.getInputStream();
                    DataServiceResponseHandler objResponseHandler = new DataServiceResponseHandler();
                    objResultDataServiceParameter = objResponseHandler.handleResponse(objResponseStream);

                    objResponseStream.close();
                    httpConnection.disconnect();
                }
            }
            catch (ProtocolException e) {

                // Each failure handler first sends a localized message to the document's script
                // action, when a document is set. The literal placed in the array is overwritten
                // by the resource string before use. The handler then throws
                // PQDataServiceException carrying the original exception text.
                if(DataService.m_objDocument != null) {
                    String[] arMessage = {"서버접속실패"};
                    arMessage[0] = DataService.m_objDocument.getActivityCtx().getString(R.string.msg_dataservice_4);
                    DataService.m_objDocument.executeScriptAction(-1, 97, arMessage, true);
                }

                e.printStackTrace();
                throw PQDataServiceException.create(DataService.class, ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_5) + e.getMessage(), e.getMessage());
            }
            catch (UnknownHostException e) {

                if(DataService.m_objDocument != null) {
                    String[] arMessage = {"서버연결실패"};
                    arMessage[0] = DataService.m_objDocument.getActivityCtx().getString(R.string.msg_dataservice_6);
                    DataService.m_objDocument.executeScriptAction(-1, 97, arMessage, true);
                }

                e.printStackTrace();
                throw PQDataServiceException.create(DataService.class, ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_7) + ":" + e.getMessage(), e.getMessage());
            }
            catch (SocketTimeoutException e) {

                if(DataService.m_objDocument != null) {
                    String[] arMessage = {"서버Timeout실패"};
                    arMessage[0] = DataService.m_objDocument.getActivityCtx().getString(R.string.msg_dataservice_8);
                    DataService.m_objDocument.executeScriptAction(-1, 97, arMessage, true);
                }

                e.printStackTrace();
                throw PQDataServiceException.create(DataService.class, ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_9), e.getMessage());
            }
            catch (IOException e) {

                // ProtocolException, UnknownHostException and SocketTimeoutException all extend
                // IOException. Their handlers must come before this one, or the compiler rejects
                // them as unreachable.
                if(DataService.m_objDocument != null) {
                    String[] arMessage = {"서버I/O실패"};
                    arMessage[0] = DataService.m_objDocument.getActivityCtx().getString(R.string.msg_dataservice_10);
                    DataService.m_objDocument.executeScriptAction(-1, 97, arMessage, true);
                }

                e.printStackTrace();
                throw PQDataServiceException.create(DataService.class, ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_11) + ":" + e.getMessage(), e.getMessage());
            }
            catch(IllegalStateException e) {
                // Raised for example when a connection property is changed after connecting. It is
                // printed only, so the method returns null.
                e.printStackTrace();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        finally {
            DebugTime.processURLConnectCheck(false, objDataServiceParameter);
        }

        // Null whenever an exception was swallowed above, or when the response handler itself
        // returned null.
        return objResultDataServiceParameter;
    }

    public static URL createURLobj(URL objUrl, int nSSLPort) {
        URL objURL = null;

        if(nSSLPort != 0) {
            try {
                objURL = new URL(objUrl.getProtocol(), objUrl.getHost(), nSSLPort, objUrl.getFile());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
            objURL = objUrl;

        return objURL;
    }

    /**
     * Applies headers, timeouts and I/O flags. It must run before the connection connects, because
     * request properties cannot be changed afterwards.
     */
    public static void setPropertyUrlConnection(URLConnection huc, int nType) {
        huc.setUseCaches(true);
        // A fixed browser-style User-Agent string is sent on every request.
        huc.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");

        //nType에 따라 요청의 Content-Type을 정한다. (5는 설정하지 않는다.)
        switch(nType) {
            case 0: {
                huc.setRequestProperty("Content-Type", "application/octet-stream");
                break;
            }
            case 1:
                huc.setRequestProperty("Content-Type", "text/html");
                break;
            case 2:
                huc.setRequestProperty("Content-Type", "application/xml");
                break;
            case 3:
                huc.setRequestProperty("Content-Type", "application/json");
                break;
            case 4:
                huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                break;
            case 5:
                break;
            default:
                huc.setRequestProperty("Content-Type", "application/octet-stream");
                break;
        }

        // An empty session key still sends the cookie, as "JSESSIONID=" with no value.
        huc.setRequestProperty("Cookie", "JSESSIONID=" + DataService.s_strJSessionKey );
        // The MAC value comes from a static field of InstantService and is sent as a custom
        // header.
        huc.setRequestProperty("mac", InstantService.s_strWifiMac);

        // Timeout precedence: environment info first, then the document's environment info, then
        // 5000 ms. The same value, in milliseconds, is used for both connect and read.
        if( DataService.s_environmentInfo != null )
        {
            huc.setConnectTimeout( DataService.s_environmentInfo.getTimeOut() );
            huc.setReadTimeout( DataService.s_environmentInfo.getTimeOut() );
        }
        else if( DataService.m_objDocument != null )
        {
            huc.setConnectTimeout( DataService.m_objDocument.getEnvironmentInfo().getTimeOut() );
            huc.setReadTimeout( DataService.m_objDocument.getEnvironmentInfo().getTimeOut() );
        }
        else
        {
            huc.setConnectTimeout( 5000 );
            huc.setReadTimeout(5000);
        }
        // doOutput must be true before getOutputStream can be called. Writing a body through
        // HttpURLConnection makes the request a POST by default.
        huc.setDoInput(true);
        huc.setDoOutput(true);
    }

    /**
     * Serializes the whole request object into the request body. Closing in finally flushes the
     * buffered bytes to the connection, and an IOException is printed and rethrown to the caller.
     */
    private static void sendRequest(HttpURLConnection objURLConnection, Object objRequest) throws IOException {
        ObjectOutputStream objOut = openOutputStream(objURLConnection);
        try {
            objOut.writeObject(objRequest);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            closeOutputStream(objOut);
        }
    }

    /**
     * Wraps the connection's output stream in a BufferedOutputStream and then an
     * ObjectOutputStream. ObjectOutputStream writes its stream header as soon as it is built.
     * Returns null only if the connection hands back a null stream.
     */
    private static ObjectOutputStream openOutputStream(HttpURLConnection objURLConnection) throws IOException {
        ObjectOutputStream objOut = null;

        try {
            OutputStream objOutStream = objURLConnection.getOutputStream();

            if (objOutStream != null) {
                BufferedOutputStream objOutBuffer = new BufferedOutputStream(objOutStream);
                objOut = new ObjectOutputStream(objOutBuffer);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return objOut;
    }

    /**
     * Null is ignored. Close errors are only printed, so a failed flush at close does not reach
     * sendRequest's caller.
     */
    private static void closeOutputStream(ObjectOutputStream objOutStream) {
        if (objOutStream != null) {
            try {
                objOutStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Probes the server with a fixed Scalar request and ignores the reply body. On success it
     * refreshes s_lLastTime, then returns s_strSessionID. It chooses HTTPS from the URL's scheme
     * rather than from s_bSSL, and posts to the bare base URL with no query string.
     */
    public static String testSessionRequest() {
        DataServiceParameter objServiceParam = new DataServiceParameter("Scalar", "SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'", "56", 0, "TOP_COMM");

        try {
            URL      url;
            ObjectOutputStream 		objOut;

            url = new URL(DataService.s_strPostUrl);

            if( StringLib.isHttpSecure(DataService.s_strPostUrl))
            {
                // An https URL uses the SSL port and an http URL uses the post port, each rebuilt
                // through createURLobj.
                HttpsURLConnection httpsConnection =
                        (HttpsURLConnection)createURLobj(url, DataService.s_nSSLPort).openConnection();

                javax.net.ssl.SSLSocketFactory factory = (javax.net.ssl.SSLSocketFactory)javax.net.ssl.SSLSocketFactory.getDefault();

                httpsConnection.setSSLSocketFactory(factory);

                DataService.setPropertyUrlConnection(httpsConnection, 0);

                objOut = new ObjectOutputStream( httpsConnection.getOutputStream() );
                objOut.writeObject(objServiceParam);
                objOut.close();
                // Asking for the response code forces the request to be sent and the status to be
                // read. The status value itself is discarded.
                httpsConnection.getResponseCode();

                httpsConnection.disconnect();
            }
            else
            {
                HttpURLConnection httpConnection =
                        (HttpURLConnection)createURLobj(url, DataService.s_nPostPort).openConnection();

                DataService.setPropertyUrlConnection(httpConnection, 0);

                objOut = new ObjectOutputStream( httpConnection.getOutputStream() );
                objOut.writeObject(objServiceParam);
                objOut.close();
                httpConnection.getResponseCode();

                httpConnection.disconnect();
            }

            // Reached only when neither branch threw. An IOException skips this update but still
            // returns the session ID.
            DataService.s_lLastTime = System.currentTimeMillis();
        }
        catch (IOException e) {

        }
        catch(IllegalStateException e) {
            // Only an IllegalStateException returns an empty string instead of the session ID.
            return "";
        }

        Log.v("testSessionRequest : ", s_strSessionID + " : " + s_lLastTime);
        return s_strSessionID;
    }

    /**
     * Runs a Scalar request locally or remotely and returns the value with trailing whitespace
     * removed by StringLib.trimEnd. A null result is returned as null.
     */
    public static String executeOpenScalarX(String strQuery, String strUniqueID, int nDbIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("Scalar", strQuery, strUniqueID, nDbIndex, strModuleKey);

        // With bLocal true, setLocalService must have been called first, because
        // s_objLocalDBService is used without a null check.
        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        String strResult = objDataServiceParameter.getResultScalar();

        if(strResult != null)
            return StringLib.trimEnd(strResult);
        else
            return strResult;
    }

    /**
     * Returns the reply's blob object exactly as the local service or the server produced it.
     */
    public static Object executeOpenBlob(String strQuery, String strUniqueID, int nDbIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("OpenBlob", strQuery, strUniqueID, nDbIndex, strModuleKey);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        return objDataServiceParameter.getResultBlob();
    }

    public static void executeBlob(byte[] arBlobData, String strField , String strTable, String strWhere, String strUniqueID, int nDbIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        // The query is empty because BlobInfo carries the data, table, field and where clause. The
        // remote reply is discarded, though a server-reported error still throws from executePost.
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("executeBlob", "", strUniqueID, nDbIndex, strModuleKey);
        objDataServiceParameter.setBlobInfo(new BlobInfo(arBlobData, strTable, strField, strWhere));

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            executePost(objDataServiceParameter);
        }
    }

    /**
     * Returns the single row array from a DataRow request, or null when no parameter came back.
     */
    public static Object[] executeOpenRowX(String strQuery, String strUniqueID, int nDbIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("DataRow", strQuery, strUniqueID, nDbIndex, strModuleKey);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        if(objDataServiceParameter != null) {
            return objDataServiceParameter.getResultDataRow();
        }
        else
            return null;
    }

    /**
     * Returns the DataTable result with the trailing whitespace of each cell in rowData trimmed in
     * place. A null table is returned untouched.
     */
    public static JBinDataTable executeOpenX(String strQuery, String strUniqueID, int nDbIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("DataTable", strQuery, strUniqueID, nDbIndex, strModuleKey);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        JBinDataTable objDataTable = objDataServiceParameter.getResultDataTable();

        if(objDataTable != null)
            StringLib.trimEndTwoDimArray(objDataTable.rowData);

        return objDataTable;
    }

    /**
     * Runs a Transaction request and discards the result. Remote failures still surface as
     * exceptions from executePost.
     */
    public static void executeSQL(String strQuery, String strUniqueID, int nDbIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("Transaction", strQuery, strUniqueID, nDbIndex, strModuleKey);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            executePost(objDataServiceParameter);
        }
    }

    /**
     * Sends the real value and continue flag with a TransactionKey request, then returns the
     * reply's real value with trailing whitespace trimmed. If no remote reply arrived, this is the
     * real value that was sent.
     */
    public static String executeKeySQL(String strQuery, String strUniqueID, int nDbIndex, String strModuleKey, String strRealValue, boolean bContinueTransaction, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("TransactionKey", strQuery, strUniqueID, nDbIndex, strModuleKey);
        objDataServiceParameter.setRealValue(strRealValue);
        objDataServiceParameter.setContinueTransaction(bContinueTransaction);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        return StringLib.trimEnd(objDataServiceParameter.getRealValue());
    }

    /**
     * Sends all queries in one TransactionEx request with a fixed marker as the real value. The
     * local path logs each query before running them.
     */
    public static void executeTranSQL(String[] arQuery, String strUniqueID, int nDbIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("TransactionEx", arQuery, strUniqueID, nDbIndex, strModuleKey);
        objDataServiceParameter.setRealValue("_CheckDuplicate_");

        if(bLocal) {
            if(arQuery != null && arQuery.length > 0) {
                for(int nCount = 0;nCount < arQuery.length;nCount++) {
                    Log.i("executeTranSQL",arQuery[nCount]);
                }
            }
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            executePost(objDataServiceParameter);
        }
    }

    /**
     * 업무를 시작한다.
     * 모든 DB작업은 트랜잭션에 의해서 업무가 수행, 종료된다.
     *
     * @param strQuery
     * UPDATE,DELETE,INSERT 쿼리문
     * @param strUniqueID,
     * Unique ID
     * @param nDBIndex,
     * DBを選択するためのindex
     * @param strModuleKey,
     * DB名とPASSWORDを取得するためのkey
     */
    public static void executeTransactionBegin(String strQuery, String strUniqueID, int nDBIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        // Opens a transaction. The extra exception-flag check matters mainly for local results,
        // since executePost already throws on a flagged remote reply; the thrown reason is tagged
        // "[Transaction Begin]".
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("TransactionBegin", strQuery, strUniqueID, nDBIndex, strModuleKey);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        if(objDataServiceParameter.getIsOccurException()) {
            throw PQRemoteException.create(DataService.class, objDataServiceParameter.getExceptionMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_12) + "  [Transaction Begin]");
        }
    }

    /**
     * 업무를 종료한다.
     * @param strUniqueID,
     * 			Unique ID
     *            			DataService가 사용할 ID
     */
    public static void executeTransactionCommit(String strQuery, String strUniqueID, boolean bLocal, int nDBIndex) throws PQRemoteException, PQDataServiceException, PQSessionTimeOutException, PQLocalDBException {
        // Uses the four-argument constructor, so no module key is sent. A flagged result throws
        // with the "[Transaction Commit]" tag.
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("TransactionCommit", strQuery, strUniqueID, nDBIndex);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        if(objDataServiceParameter.getIsOccurException()) {
            throw PQRemoteException.create(DataService.class, objDataServiceParameter.getExceptionMessage(), ContextApplication.getInstance().getResources().getString(R.string.msg_dataservice_12) + " [Transaction Commit]");
        }
    }

    /***
     * 업무를 취소한다.
     *
     * @param strQuery
     * 			InsertList, DeleteList, UpdateList
     * @param strUniqueID
     * 			Unique ID
     */
    public static void executeTransactionRollback(String strQuery, String strUniqueID, boolean bLocal, int nDBIndex) throws PQRemoteException, PQDataServiceException, PQSessionTimeOutException, PQLocalDBException {
        // Rollback does not check the exception flag itself. For remote calls it relies on
        // executePost to throw.
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("TransactionRollback", strQuery, strUniqueID, nDBIndex);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            executePost(objDataServiceParameter);
        }
    }

    /**
     * 업무를 종료한다.
     * @param strUniqueID,
     * Unique ID
     */
    public static void executeTransactionFinally(String strQuery, String strUniqueID, int nDBIndex, String strModuleKey, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        // The event name is sent exactly as spelled here, so whatever handles it must match
        // "TranactionFinally" letter for letter.
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("TranactionFinally", strQuery, strUniqueID, nDBIndex, strModuleKey);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            executePost(objDataServiceParameter);
        }
    }

    /**
     * Remote only; there is no local path. It carries just the flag, with an empty query and no
     * database index.
     */
    public static void executeSetCanTransaction(String strUniqueID, boolean bCanTransaction) throws PQRemoteException, PQDataServiceException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("SetCanTransaction", "", strUniqueID);
        objDataServiceParameter.setCanTransaction(bCanTransaction);

        executePost(objDataServiceParameter);
    }

    /**
     * Locally no request is made, and the answer is only whether a local service has been set.
     * Remotely the flag is read from the server's reply.
     */
    public static boolean executeGetCanTransaction(String strUniqueID, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("GetCanTransaction", "", strUniqueID);

        if(bLocal) {
            return DataService.s_objLocalDBService != null ? true : false;
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
            return objDataServiceParameter.getCanTransaction();
        }
    }

    /**
     * Remote only. The two-dimensional parameter array is attached to the request, and the result
     * table's cells are trimmed like executeOpenX.
     */
    public static JBinDataTable executeProcedure(String strQuery, String[][] arProcedureParams, int nDbIndex, String strModuleKey, String strUniqueID) throws PQRemoteException, PQDataServiceException, PQSessionTimeOutException {
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("Procedure", strQuery, strUniqueID, nDbIndex, strModuleKey);
        objDataServiceParameter.setProcedureParams(arProcedureParams);

        objDataServiceParameter = executePost(objDataServiceParameter);
        JBinDataTable objDataTable = objDataServiceParameter.getResultDataTable();

        if(objDataTable != null)
            StringLib.trimEndTwoDimArray(objDataTable.rowData);

        return objDataTable;
    }

    public static JCursorDBTable executeCusor(String strQuery, CursorHandler objCursorHandler, String strKey, int nCursorAction,
                                       int nPageSize, int nDbIndex, String strModuleKey, String strUniqueID, boolean bLocal) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
        // Fetches, sends and stores back the cursor state kept under strKey. Each call therefore
        // continues from where the previous page ended.
        DataServiceParameter objDataServiceParameter = new DataServiceParameter("Cursor", strQuery, strUniqueID, nDbIndex, strModuleKey);

        CursorInfo objCursorInfo = objCursorHandler.getCursorInfo(strKey);

        objCursorInfo.setCursorAction(nCursorAction);

        //커서를 새로 열 때만 페이지 크기와 DB를 지정한다.
        if(nCursorAction == 0)
        {
            objCursorInfo.setPageSize(nPageSize);
            objCursorInfo.setDBIndex(nDbIndex);
        }
        // The cursor info object from the handler travels inside the request, so the resets done
        // by executePost's retry also apply to it.
        objDataServiceParameter.setCursor(objCursorInfo);

        if(bLocal) {
            objDataServiceParameter = DataService.s_objLocalDBService.execute(objDataServiceParameter);
        }
        else {
            objDataServiceParameter = executePost(objDataServiceParameter);
        }

        JCursorDBTable objCursor = objDataServiceParameter.getResultCursorTable();

        // The handler keeps the reply's cursor info, which may have been reset by a retry, so the
        // next call with this key starts from that state.
        objCursorHandler.setCursorInfo(strKey, objDataServiceParameter.getCursorInfo());

        // Both the cursor and its TABLE are checked before trimming, because either may be absent
        // in a reply.
        if(objCursor != null && objCursor.TABLE != null)
            StringLib.trimEndTwoDimArray(objCursor.TABLE.rowData);

        return objCursor;
    }
}
