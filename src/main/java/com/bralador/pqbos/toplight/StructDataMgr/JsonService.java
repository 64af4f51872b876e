/*
 * Sends a StructDataObject's send structure to a server as JSON or text over HTTP and binds the
 * JSON reply back into document variables. executeService picks the transport from the object's
 * ext env: non-negative send types are POSTed to the Mbiz relay URL with a Base64 query string,
 * while OpenAPI requests go directly as GET (-1) or POST (-2). The reply is checked, has cookies
 * trimmed and top-level arrays wrapped, then goes to bindingResponseService, which walks it with
 * bindingJsonObject and bindingJsonArray and stores each leaf through setStructValue. The
 * writeJsonString overloads and WriteJsonStringArray build request bodies by appending to one
 * shared StringWriter, so each caller must add its own separators and brackets. bAES switches on
 * encryption of direct POST bodies and decryption of their replies.
 */
package com.bralador.pqbos.toplight.StructDataMgr;

import android.util.Log;
import android.widget.Toast;

import com.bralador.kakaolink.util.helper.Utility;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.AES128Cipher;
import com.bralador.pqbos.library.LogWriterLib;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.script.server.JsonServer;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.Input;
import com.bralador.pqbos.topatom.Scrollable;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.IStructDataNode;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.StructDataObject;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StructDataService subclass bound to one LightJDoc, whose activity context is used for toasts and
 * whose script variables and atoms supply request values.
 */
public class JsonService extends StructDataService {
    // AES128 사용시에만 true
    protected boolean bAES = false;

    /**
     * Hands the document to the base class first, so m_objDoc and m_resR are set before
     * initJsonService runs; that method has an empty body.
     */
    public JsonService(LightJDoc objDoc) {
        super(objDoc);

        initJsonService();
    }

    /////////////// StructDataService /////////////////////////
    @Override
    public Object executeService(StructDataObject structData) {
        // Every path that runs a request assigns this, but a send type below -2 matches neither
        // direct branch, so the empty string stays and fails the body check below, making the
        // method return null.
        String         strValue = "";

        // OpenAPI requests are sent directly: 1 becomes a GET (-1), 0 a POST (-2)
        int nSendType = structData.getExtEnv(m_resR).getRequestType();
        // The OpenAPI flag is compared as the exact string "true"; a null or any other value keeps
        // the request on the relay path.
        if(structData.getExtEnv(m_resR).getOpenAPI() != null &&
            structData.getExtEnv(m_resR).getOpenAPI().equals("true")){
            if(nSendType == 1){
                nSendType = -1;
            }else if(nSendType == 0){
                nSendType = -2;
            }
        }

        // The query string, a JSON or text body built with no encoding, the cookie and the content
        // type are gathered before branching; the direct POST branch rebuilds the body with the
        // request encoding.
        String strRequestQueryString = this.getRequestParameters(structData);
        String strPostParameter = this.getSendParameterObject(structData, "");
        String strCookie = getRequestCookie(structData);
        String strContentType = structData.getExtEnv(m_resR).getContentType();
        String strURL;

        // Relay path: any send type of 0 or more, including OpenAPI values other than 0 and 1, is
        // POSTed to the Mbiz URL.
        if(-1 < nSendType) {
            String  strContentTypeParam = "";
            // Send struct type 2 makes getSendParameterObject produce a text body, so the relay is
            // told the body is form-urlencoded through the _ct parameter instead of the configured
            // content type.
            if(2 == structData.getExtEnv(m_resR).getSendStructType()) {
                strContentTypeParam = "&_ct=application/x-www-form-urlencoded";
            }else {
                strContentTypeParam = "&_ct=" + strContentType;
            }

            // The relay URL and its fixed parameter prefix come from the object itself, not from
            // the ext env.
            String strMbizURL = structData.getMbizRequestURL();
            String strMbizParam = structData.getMbizRequestParam();
            String strParam = strRequestQueryString;
            try {
                // The query string is Base64-encoded so it travels as one value after the Mbiz
                // parameter; for example "a=1" becomes "YT0x". getBytes uses the platform default
                // charset.
                strParam = new String(Base64.encodeBase64(strParam.getBytes()), "utf-8");
            } catch(UnsupportedEncodingException e) {
                // keep the plain query string
            }

            // For the relay the cookie rides inside the body after COOKIE_SEPARATOR, which is why
            // the POST below passes a null cookie header.
            if(!StringLib.isEmpty(strCookie)){
                strPostParameter += COOKIE_SEPARATOR +
                        strCookie;
            }

            // Final URL is mbizURL + "?" + mbizParam + base64 + "&_ct=..." with a text/html
            // content type and no extra headers.
            strValue = executeHttpPostAction(
                    strMbizURL + "?" + strMbizParam + strParam +
                            strContentTypeParam, strPostParameter, null, "text/html",
                    null);

            // The URL kept for logging uses the plain query string, not the Base64 form actually
            // sent.
            strURL = strMbizURL + "?" + strMbizParam + strRequestQueryString;

        }else {
            // Direct path: the real endpoint, its headers and encoding come from the object, and
            // the query string is appended after "?" for both GET and POST.
            String encoding = structData.getExtEnv(m_resR).getEncoding();
            String requestURL = this.getRequestURL(structData);
            ArrayList<String[]> listData = this.getRequestHeaders(structData);
            strURL = requestURL + "?" + strRequestQueryString;

            // Direct GET; the body built above is not sent.
            if(-1 == nSendType) {
                // http get방식
                if(StringLib.isEmpty(strContentType)) {
                    // The default content type follows the object's own send struct type: 0 gives
                    // JSON, 1 gives XML, anything else text/html.
                    if(0 == structData.getSendStructType()) {
                        strContentType = "application/json";
                    }else if(1 == structData.getSendStructType()) {
                        strContentType = "application/xml";
                    }else {
                        strContentType = "text/html";
                    }
                }

                // A null result here comes from an I/O error or a non-200 status and is rejected
                // by the body check below.
                strValue = executeHttpGetAction(
                        strURL, encoding, strCookie, strContentType, listData);

            }else
            if(-2 == nSendType) {
                // http post방식
                if(StringLib.isEmpty(strContentType)) {
                    // Direct POST defaults to a form-urlencoded body when no content type is
                    // configured.
                    strContentType = "application/x-www-form-urlencoded";
                }

                // The body is rebuilt so the parameter text can honour the configured request
                // encoding.
                strPostParameter = getSendParameterObject(
                        structData, encoding);

                // AES 128 관련 소스
                if(bAES){
                    try {
                        // With bAES the body is encrypted and then sent as a single URL-encoded
                        // data= form field; if encryption throws, the plain body is sent, and if
                        // only URL encoding throws, the encrypted text goes without the data=
                        // prefix.
                        strPostParameter = AES128Cipher.AES_Encode(
                                strPostParameter, "YOUR_AES_KEY_16B");
                        strPostParameter = "data=" + URLEncoder.encode(strPostParameter, encoding);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The cookie goes as a request header here, unlike the relay path.
                strValue = executeHttpPostAction(
                        strURL, strPostParameter, strCookie, strContentType, listData);

                // AES 128 관련 소스
                if(bAES){
                    try {
                        // The reply is decrypted with the same key literal used for the body; on
                        // an exception the raw reply is kept and still goes through the checks
                        // below.
                        strValue = AES128Cipher.AES_Decode(
                                strValue, "YOUR_AES_KEY_16B");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A body that does not start with { or [ is still accepted if it contains { anywhere; no
        // body (a failed request) or a body with no { at all is logged and rejected with null.
        if(strValue == null || ((StringLib.isEmpty(strValue) || (!strValue.startsWith("{") && !strValue.startsWith("[" ))) &&
           !strValue.contains("{")) ){
            // Only rejected requests are written to the query log, together with any POST body, to
            // help trace why no usable reply came back.
            LogWriterLib.writeQueryLog("JsonService", strURL);

            if(StringLib.isEmpty(strPostParameter) == false ){
                LogWriterLib.writeQueryLog("JsonService Post", strPostParameter);
            }

            Log.e("JsonService", "strURL : " + strURL);
            Log.e("JsonService", "strResult Empty");
            return null;
        }

        // Cookie data is stripped from the reply by the base class first, then every "_s.jpg" in
        // the whole text is replaced with "_b.jpg", including text inside JSON values.
        strValue = trimReceiveCookie(structData, strValue).replace("_s.jpg", "_b.jpg");
        // Example: "[1,2]" becomes "{mbizjsondata:[1,2]}", which org.json accepts because it
        // allows unquoted keys; bound paths then start with "mbizjsondata".
        if(strValue.startsWith("[") && strValue.endsWith("]")) {
            strValue = "{mbizjsondata:" + strValue + "}"; // a top-level array is wrapped under the mbizjsondata key
        }
        // Whatever the binding returns, a JsonServer or null, is passed straight back to the
        // caller.
        Object objRet = bindingResponseService(structData, strValue);
        if(objRet != null){
            return objRet;
        }else{
            return null;
        }
    }

    @Override
    public Object bindingResponseService(StructDataObject structData, String strValue) {
        Object objRet;

        JSONObject objJson = null;
        try {
            // If parsing throws, objJson stays null and the method returns null; if parsing
            // succeeds but binding throws partway, the JsonServer is still returned and the values
            // bound so far remain set.
            objJson = new JSONObject(strValue);
            bindingJsonObject(structData, objJson, "", -1);
        }catch(JSONException e) {
            e.printStackTrace();
        }

        if(objJson != null) {
            objRet = new JsonServer(m_objDoc, objJson);
        }else {
            objRet = null;
        }

        return objRet;
    }

    ///////////////////////////////////////////////////////////////

    private String executeHttpPostAction(String strEndPoint, String strPost, String strCookie, String strContentType, ArrayList<String[]> listData){
        // Stays null on any exception, which executeService treats as a failed request.
        String strRet = null;
        try {
            URL url = new URL(strEndPoint);
            HttpURLConnection conn;
            // Any non-empty endpoint takes this branch; openConnection returns the connection
            // subclass for the URL's scheme, so https URLs are handled here too.
            if(StringLib.isEmpty(strEndPoint) == false) {
                conn = (HttpURLConnection) url.openConnection();
                // Shared connection settings from DataService are applied before any header is
                // set.
                DataService.setPropertyUrlConnection(conn, 0);

                // Headers must be set before getOutputStream, because opening the output stream
                // connects the request; the body is always written as UTF-8 whatever the content
                // type says.
                if (StringLib.isEmpty(strPost) == false) {
                    conn.setRequestProperty("Content-Type", strContentType);
                    if(strCookie != null && strCookie.length() > 0) {
                        conn.setRequestProperty("Cookie", strCookie);
                    }
                    if (listData != null) {
                        for (String[] saItem : listData) {
                            // Extra headers are name/value pairs; entries that do not have exactly
                            // two elements are skipped.
                            if (saItem.length == 2) {
                                conn.setRequestProperty(saItem[0], saItem[1]);
                            }
                        }
                    }

                    OutputStream os = conn.getOutputStream();
                    os.write(strPost.getBytes(StandardCharsets.UTF_8));
                    os.close();
                } else {
                    // Without a body, no Content-Type is sent; only the cookie and extra headers
                    // are added.
                    if(strCookie != null && strCookie.length() > 0) {
                        conn.setRequestProperty("Cookie", strCookie);
                    }
                    if (listData != null) {
                        for (String[] saItem : listData) {
                            if (saItem.length == 2) {
                                conn.setRequestProperty(saItem[0], saItem[1]);
                            }
                        }
                    }
                }

                // getInputStream throws for error statuses, so those end in the catch below; the
                // reply is read in 16 KB chunks until the stream ends.
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024 * 16];
                int nLength;
                while ((nLength = is.read(byteBuffer)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }

                baos.flush();
                // ByteArrayOutputStream.toString decodes with the platform default charset, not
                // the request encoding.
                strRet = baos.toString();
                is.close();
                conn.disconnect();
            }else{
                // https 처리를 위한 코드
                HttpsURLConnection sslconn = (HttpsURLConnection) url.openConnection();

                // Uses the platform's default SSL socket factory.
                sslconn.setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
                DataService.setPropertyUrlConnection(sslconn, 0);
                if (StringLib.isEmpty(strPost) == false) {
                    sslconn.setRequestProperty("Content-Type", strContentType);
                    if(strCookie != null && strCookie.length() > 0) {
                        sslconn.setRequestProperty("Cookie", strCookie);
                    }
                    if (listData != null) {
                        for (String[] saItem : listData) {
                            if (saItem.length == 2) {
                                sslconn.setRequestProperty(saItem[0], saItem[1]);
                            }
                        }
                    }

                    OutputStream os = sslconn.getOutputStream();

                    os.write(strPost.getBytes(StandardCharsets.UTF_8));
                    os.close();
                } else {
                    if(strCookie != null && strCookie.length() > 0) {
                        sslconn.setRequestProperty("Cookie", strCookie);
                    }
                    if (listData != null) {
                        for (String[] saItem : listData) {
                            if (saItem.length == 2) {
                                sslconn.setRequestProperty(saItem[0], saItem[1]);
                            }
                        }
                    }
                }
                InputStream is = sslconn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024 * 16];
                int nLength;
                while ((nLength = is.read(byteBuffer)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }

                baos.flush();
                strRet = baos.toString();
                is.close();
                sslconn.disconnect();
            }
        }catch(Exception e) {
            // Any failure shows a short toast with the msg_cfuncserver_6 text and logs the
            // exception message, then null is returned.
            String strMessage = m_objDoc.getActivityCtx().getText(R.string.msg_cfuncserver_6).toString();
            Toast.makeText(m_objDoc.getActivityCtx(), strMessage, Toast.LENGTH_SHORT).show();
            LogWriterLib.writeQueryLog("JsonService", e.getMessage());
        }
        return strRet;
    }

    /**
     * Performs a GET with the given headers and returns the body, or null on an I/O error, an
     * IllegalStateException or a non-200 status; strEncoding is not read.
     */
    private String executeHttpGetAction(String strUrl, String strEncoding, String strCookie, String strContentType, ArrayList<String[]> listData){
        String rtnValue = null;
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        HttpsURLConnection httpsURLConnection = null;


        try {
            url = new URL(strUrl);

            // https 와 http 분기
            if(strUrl.startsWith("https")) {
                // The scheme is tested on the raw string, so a URL starting with "https" gets an
                // HttpsURLConnection and everything else a plain one.
                httpsURLConnection = (HttpsURLConnection) url.openConnection();

                httpsURLConnection.setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
                DataService.setPropertyUrlConnection(httpsURLConnection, 0);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(false);
                httpsURLConnection.setRequestMethod("GET");
                // A desktop browser User-Agent is set by default; when a cookie is present it is
                // replaced below.
                httpsURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                httpsURLConnection.setRequestProperty("Content-Type", strContentType );

                if(strCookie != null && strCookie.length() > 0) {
                    // With a cookie the User-Agent is overwritten with a different browser string
                    // before the Cookie header; extra headers added afterwards can override
                    // either.
                    httpsURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                    httpsURLConnection.setRequestProperty("Cookie", strCookie);
                }
                // Extra header pairs are applied last, so they win over the defaults above;
                // entries not of length two are skipped.
                if (listData != null) {
                    for (String[] saItem : listData) {
                        if (saItem.length == 2) {
                            httpsURLConnection.setRequestProperty(saItem[0], saItem[1]);
                        }
                    }
                }

                // The URL is logged before connecting, so it is recorded even when the request
                // fails.
                LogWriterLib.writeQueryLog("JsonService", strUrl);
                Log.d("JsonService", strUrl);

                // For 4xx and 5xx statuses getInputStream already throws IOException, so the
                // status check below only rejects other non-200 codes such as 204.
                InputStream inputStream = httpsURLConnection.getInputStream();


                if (httpsURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("JsonService", "Status Code : " + httpsURLConnection.getResponseCode());
                    return null;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] byteBuffer = new byte[1024 * 16];
                int nLength = 0;

                while ((nLength = inputStream.read(byteBuffer)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }

                baos.flush();

                // The body is decoded with the platform default charset.
                rtnValue = baos.toString();

                inputStream.close();
                httpsURLConnection.disconnect();
            }else{
                // Plain-HTTP branch with the same headers, logging and status handling as the
                // https branch.
                httpURLConnection = (HttpURLConnection) url.openConnection();
                DataService.setPropertyUrlConnection(httpURLConnection, 0);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                httpURLConnection.setRequestProperty("Content-Type", strContentType );

                if(strCookie != null && strCookie.length() > 0) {
                    httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                    httpURLConnection.setRequestProperty("Cookie", strCookie);
                }
                if (listData != null) {
                    for (String[] saItem : listData) {
                        if (saItem.length == 2) {
                            httpURLConnection.setRequestProperty(saItem[0], saItem[1]);
                        }
                    }
                }

                LogWriterLib.writeQueryLog("JsonService", strUrl);
                Log.d("JsonService", strUrl);

                InputStream inputStream = httpURLConnection.getInputStream();


                if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("JsonService", "Status Code : " + httpURLConnection.getResponseCode());
                    return null;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] byteBuffer = new byte[1024 * 16];
                int nLength = 0;

                while ((nLength = inputStream.read(byteBuffer)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }

                baos.flush();

                rtnValue = baos.toString();

                inputStream.close();
                httpURLConnection.disconnect();
            }
        } catch (IOException ioE) {
            ioE.printStackTrace();
        } catch (IllegalStateException isE) {
            isE.printStackTrace();
        }

        return rtnValue;
    }

    /**
     * Walks a JSON object recursively, building dotted paths such as "a.b" for {"a":{"b":1}}, and
     * stores each leaf whose path matches a receive node; nRow is the row from the enclosing
     * array, or -1 at the top.
     */
    protected void bindingJsonObject(StructDataObject structData, JSONObject objJson,
                                     String strPath, int nRow) throws JSONException {
        JSONArray arNames = objJson.names();
        // names() returns null for an empty object, so there is nothing to bind.
        if(arNames == null) return;

        for(int i = 0; i < arNames.length(); i++) {
            Object objKey = arNames.get(i);
            if(objKey instanceof String) {
                String strKey = (String)objKey;
                Object objObject = objJson.get(strKey);
                if(objObject == null) continue;

                // Keys at the top level are used as-is; deeper keys are prefixed with the parent
                // path and a dot.
                if(0 < strPath.length()) {
                    strKey = strPath + "." + strKey;
                }

                if(objObject instanceof JSONObject) {
                    bindingJsonObject(structData, (JSONObject)objObject, strKey, nRow);
                }else if(objObject instanceof JSONArray) {
                    // A receive node of value type 2 marks an array that should bind as a single
                    // object, so only its first element is used with the outer row;
                    // getJSONObject(0) throws on an empty array or a non-object element, and that
                    // aborts the whole binding.
                    IStructDataNode objNode = structData.findReceiveStructDataNode(strKey);
                    if (objNode != null && objNode.getValueType() == 2) {
                        bindingJsonObject(structData, ((JSONArray) objObject).getJSONObject(0), strKey, nRow);
                    } else {
                        // Any other array binds element by element; for example
                        // {"list":[{"x":1},{"x":2}]} writes path "list.x" to rows 0 and 1.
                        bindingJsonArray(structData, (JSONArray) objObject, strKey);
                    }
                }else {
                    // Leaves bind only when a receive node exists at the exact path and has a
                    // non-empty variable; unmatched keys are ignored.
                    IStructDataNode objNode = structData.findReceiveStructDataNode(strKey);
                    if(objNode != null) {
                        String strVariable = objNode.getVariable();
                        if(StringLib.isEmpty(strVariable) == false) {
                            setStructValue(strVariable, objObject, nRow);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds array elements under one shared path, using each element's index as the row; the index
     * is never added to the path.
     */
    protected void bindingJsonArray(StructDataObject structData, JSONArray arJson,
                                    String strPath) throws JSONException {
        for(int i = 0; i < arJson.length(); i++) {
            Object objObject = arJson.get(i);
            if(objObject == null) continue;

            if(objObject instanceof JSONObject) {
                // Object elements recurse with row i, so their fields land in row i of their
                // dotted paths.
                bindingJsonObject(structData, (JSONObject)objObject, strPath, i);
            }else if(objObject instanceof JSONArray) {
                IStructDataNode objNode = structData.findReceiveStructDataNode(strPath);
                if (objNode != null && objNode.getValueType() == 2) {
                    // Value type 2 again means only the first element of the inner array is bound,
                    // here with the outer element's index as the row.
                    bindingJsonObject(structData, ((JSONArray) objObject).getJSONObject(0), strPath, i);
                }else{
                    // A nested array restarts rows at 0 under the same path; for [[1,2],[3]] the
                    // second inner array writes row 0 again, so row 0 ends up holding 3.
                    bindingJsonArray(structData, (JSONArray) objObject, strPath);
                }
            }else {
                // Scalar elements bind to the variable of the array's own path, one row per index.
                IStructDataNode objNode = structData.findReceiveStructDataNode(strPath);
                if(objNode != null) {
                    String strVariable = objNode.getVariable();
                    if(StringLib.isEmpty(strVariable) == false) {
                        setStructValue(strVariable, objObject, i);
                    }
                }
            }
        }
    }

    /**
     * Stores one value: a single leading '#' is stripped, so "#NAME" targets NAME, and the value
     * is converted to text through TypeX before being written into row nRow.
     */
    protected void setStructValue(String strVariable, Object objObject, int nRow) {
        if(strVariable.indexOf("#") == 0) {
            strVariable = strVariable.substring(1);
        }
        String strText = TypeX.toString(objObject);
        setValueOfVariable(strVariable, new CVariantX(strText), nRow);
    }

    ///////////////////  Structdata 재정의 ///////////////////
    @Override
    public String getSendParameterObject(StructDataObject structData, String strEncoding) {
        // Send struct type 2 uses the base class's text encoding; every other type is serialised
        // as a JSON object.
        int nSendType = structData.getExtEnv(m_resR).getSendStructType();
        if(nSendType == 2) {
            return getSendParameterText(structData, strEncoding);
        }

        // Each top-level node is written as a member of one object, for example "{
        // \n\"a\":1,\n\"b\":\"x\" }"; any exception while writing gives an empty body.
        StringWriter objWriter = new StringWriter();
        int nCount = 0;
        ArrayList<IStructDataNode> arNode = structData.getSendStructDataList();

        try {
            objWriter.append("{ ");
            for (IStructDataNode objNode : arNode) {
                writeJsonString(objNode, objWriter);
                // A comma is placed between members and none after the last.
                if (nCount < arNode.size() - 1) {
                    objWriter.append(",");
                }
                nCount++;
            }
            objWriter.append(" }");
        }catch (Exception ee) {
            ee.printStackTrace();
            return "";
        }
        return objWriter.toString();
    }

    /**
     * Collects one value per data row of an Input atom's scroll area; it returns null for any
     * other class, and because getClass is compared exactly, subclasses of Input also get null.
     */
    protected ArrayList<String> getRequestparameterScrollValueList(Atom objAtom){
        if(objAtom.getClass() !=Input.class){
            return null;
        }
        ArrayList<String> requestList = new ArrayList<>();

        Scrollable objScroll = objAtom.getScrollAtom();
        // Extension scrolls read the stored row value by the atom's variable name; other
        // scrollables read each row's view, which must be an EditofAtom or the cast throws.
        if(objScroll instanceof ExtensionScrollAtom){
            for ( int rowIndex = 0; rowIndex < objScroll.getDataRowCount(); rowIndex++ ){
                requestList.add(objScroll.getValue(rowIndex, objAtom.getVarName()));
            }
        }else{
            for ( int rowIndex = 0; rowIndex < objScroll.getDataRowCount(); rowIndex++ ){
                requestList.add(((EditofAtom)(objScroll.getAtomView(objAtom,rowIndex))).getValue());
            }
        }


        return requestList;
    }

    /**
     * Writes one "key":value member for a row-aware context; nRow above -1 makes '#' lookups read
     * that row of the source.
     */
    protected void writeJsonString(IStructDataNode objNode, StringWriter objWriter, int nRow) {
        String strKey = objNode.getKey();
        String strValue = objNode.getVariable();

        objWriter.append("\n");

        // A leading '#' means the value is resolved from a document parameter instead of being
        // used literally.
        if((strValue != null) && (0 < strValue.length()) && (strValue.charAt(0) == '#')) {
            if(nRow > -1) {
                strValue = getRequestParameterValue(strValue.substring(1), strValue, nRow);
            } else {
                strValue = getRequestParameterValue(strValue.substring(1), strValue);
            }
        }

        // A null lookup result is treated as an empty value so the later text operations cannot
        // fail.
        if(strValue == null){
            strValue = "";
        }
        String strText = strValue;

        // Data types 8 and 0 are handled as text: newlines are escaped here, while strText keeps
        // the raw copy because JSONObject.quote does its own escaping and would otherwise double
        // it.
        if((8 == objNode.getDataType()) || (objNode.getDataType() == 0)) {
            strValue = strValue.replace("\n", "\\n");
        }

        // The key is written between quotes without escaping.
        objWriter.append(String.format("\"%s\":", strKey));

        // Value type 3 writes an array of objects, one per row, each filled by
        // WriteJsonStringArray; a count of 0 gives an empty array and -1 writes the raw value
        // unquoted.
        if(objNode.getValueType() == 3) {
            int nScrollCount = getRequestArrayCount(objNode);
            if(-1 != nScrollCount){
                objWriter.append("\n[");
                for ( int nIdx = 0; nIdx < nScrollCount; nIdx++ ){
                    objWriter.append("{");
                    WriteJsonStringArray(objNode, objWriter, nIdx);
                    objWriter.append("}");

                    if ( nIdx < nScrollCount - 1 ){
                        objWriter.append(",");
                    }
                }
                objWriter.append("\n]");
            }else{
                objWriter.append(strValue);
            }
        }else if(objNode.getValueType() == 1) {
            String strAtom = m_objDoc.getScriptVarValue(strValue);

            if (strAtom == null) {
                if (CScriptApp.containsGlobalInfo(strValue)) {
                    strAtom = CScriptApp.lookupGlobalInfo(strValue);
                } else {
                    strAtom = "";
                }
            }


            Atom objAtom = m_objDoc.getAtomByVarName(strAtom);
            if (objAtom != null) {
                int nArrayCount = getRequestArrayCount(objNode);
                // When an array count exists, a scrollable atom becomes an array of its quoted row
                // values, such as ["a","b"]; a non-scrollable one becomes a one-element array
                // holding the quoted atom name.
                if(-1 != nArrayCount) {
                    objWriter.append("[");
                    Scrollable objSrcScrollable = objAtom.getScrollAtom();
                    if(objSrcScrollable != null) {
                        String strElement = "";
                        for (int i = 0; i < objSrcScrollable.getDataRowCount(); i++) {
                            if (0 != i)
                                strElement += ",";
                            // String.valueOf turns a null row value into the text "null", which is
                            // then quoted.
                            strElement += JSONObject.quote(String.valueOf(objSrcScrollable.getValue(i, strAtom)));
                        }
                        objWriter.append(strElement);
                    }
                    else{
                        objWriter.append("\"");
                        objWriter.append(strAtom);
                        objWriter.append("\"");
                    }
                    objWriter.append("]");
                } else{
                    // With no array count the resolved atom name is written unquoted.
                    objWriter.append(strAtom);
                }
            } else {
                // Without a matching atom the children are written as a nested object using the
                // same row; with no children this writes an empty object.
                objWriter.append("\n{");

                int nIdx = 0;
                for ( int i = 0; i < objNode.getValueList().size(); i++ ){
                    writeJsonString((IStructDataNode)(objNode.getValueList().get(i)), objWriter, nRow);

                    if ( nIdx < objNode.getValueList().size() - 1 ){
                        objWriter.append(",");
                    }
                    nIdx++;
                }
                objWriter.append("\n}");
            }
        }else if(objNode.getValueList() != null && objNode.getValueList().size() > 0 ) {
            objWriter.append("\n{");

            for ( int i = 0; i < objNode.getValueList().size(); i++ ){
                writeJsonString((IStructDataNode)(objNode.getValueList().get(i)), objWriter, nRow);

                if ( i < objNode.getValueList().size() - 1 ){

                    objWriter.append(",");
                }
            }
            objWriter.append("\n}");
        }
        else {
            // non-text values are written unquoted; text, date and empty values are quoted
            if(Utility.isNullOrEmpty(strValue) == false && 8 != objNode.getDataType() && objNode.getDataType() != 0) {
                // Example: a numeric type holding "12" is written as 12, while type 0 holding "12"
                // or any empty value is written as "12" or "".
                objWriter.append(strValue);
            }else{
                objWriter.append(JSONObject.quote(strText));
            }
        }
    }

    /**
     * Writes one "key":value member outside any row; '#' lookups use the overload without a row.
     */
    protected void writeJsonString(IStructDataNode objNode, StringWriter objWriter) {
        String strKey = objNode.getKey();
        String strValue = objNode.getVariable();

        objWriter.append("\n");

        if((strValue != null) && (0 < strValue.length()) && (strValue.charAt(0) == '#')) {
            strValue = getRequestParameterValue(strValue.substring(1), strValue);
        }
        String strText = strValue;

        if((8 == objNode.getDataType()) || (objNode.getDataType() == 0)) {
            // Unlike the row overload, a null lookup result is not replaced with an empty string
            // before this step.
            strValue = strValue.replace("\n", "\\n");
        }

        objWriter.append(String.format("\"%s\":", strKey));

        if(objNode.getValueType() == 3) {
            int nScrollCount = getRequestArrayCount(objNode);
            // A positive row count writes one object per row through WriteJsonStringArray.
            if(nScrollCount > 0){
                objWriter.append("\n[");
                for ( int nIdx = 0; nIdx < nScrollCount; nIdx++ ){
                    objWriter.append("{");
                    WriteJsonStringArray(objNode, objWriter, nIdx);
                    objWriter.append("}");

                    if ( nIdx < nScrollCount - 1 ){
                        objWriter.append(",");
                    }
                }
                objWriter.append("\n]");
            }
            else if(nScrollCount == 0){
                objWriter.append("\n[");
                    objWriter.append("{");
                    WriteJsonStringArray(objNode, objWriter, 0);
                    objWriter.append("}");
                objWriter.append("\n]");
            }else{
                // A count of -1 writes the raw value unquoted.
                objWriter.append(strValue);
            }
        }else if(objNode.getValueType() == 1) {
            String strAtom = m_objDoc.getScriptVarValue(strValue);

            if (strAtom == null) {
                if (CScriptApp.containsGlobalInfo(strValue)) {
                    strAtom = CScriptApp.lookupGlobalInfo(strValue);
                } else {
                    // An unresolved non-empty variable is used itself as the atom variable name.
                    if(strValue.isEmpty()) {
                        strAtom = "";
                    }
                    else{
                        strAtom = strValue;
                    }
                }
            }


            Atom objAtom = m_objDoc.getAtomByVarName(strAtom);
            if (objAtom != null) {
                int nArrayCount = getRequestArrayCount(objNode);
                // Same array output as the row overload: quoted row values from the atom's scroll,
                // or the quoted atom name if it has none.
                if(-1 != nArrayCount) {
                    objWriter.append("[");
                    Scrollable objSrcScrollable = objAtom.getScrollAtom();
                    if(objSrcScrollable != null) {
                        String strElement = "";
                        for (int i = 0; i < objSrcScrollable.getDataRowCount(); i++) {
                            if (0 != i)
                                strElement += ",";
                            strElement += JSONObject.quote(String.valueOf(objSrcScrollable.getValue(i, strAtom)));
                        }
                        objWriter.append(strElement);
                    }
                    else{
                        objWriter.append("\"");
                        objWriter.append(strAtom);
                        objWriter.append("\"");
                    }
                    objWriter.append("]");
                } else{
                    objWriter.append(strAtom);
                }
            } else {
                // Without a matching atom, children become a nested object; a node with no
                // children becomes a one-element array of the resolved name, such as ["abc"].
                if(objNode.getValueList() != null && objNode.getValueList().size() > 0) {
                    objWriter.append("\n{");

                    int nIdx = 0;
                    for ( int i = 0; i < objNode.getValueList().size(); i++ ){
                        writeJsonString((IStructDataNode)(objNode.getValueList().get(i)), objWriter);

                        if ( nIdx < objNode.getValueList().size() - 1 ){
                            objWriter.append(",");
                        }
                        nIdx++;
                    }
                    objWriter.append("\n}");
                }else{
                    objWriter.append("\n[\"");
                    objWriter.append(strAtom);
                    objWriter.append("\"]");
                }
            }
        }else if(objNode.getValueList() != null && objNode.getValueList().size() > 0 ) {
            // Other nodes with children become nested objects written with this non-row overload.
            objWriter.append("\n{");

            for ( int i = 0; i < objNode.getValueList().size(); i++ ){
                writeJsonString((IStructDataNode)(objNode.getValueList().get(i)), objWriter);

                if ( i < objNode.getValueList().size() - 1 ){

                    objWriter.append(",");
                }
            }
            objWriter.append("\n}");
        }
        else {
            // non-text values are written unquoted; text, date and empty values are quoted
            if(Utility.isNullOrEmpty(strValue) == false && 8 != objNode.getDataType() && objNode.getDataType() != 0) {
                // Example: a numeric type holding "3" is written as 3, while text types or empty
                // values are quoted through strText.
                objWriter.append(strValue);
            }else{
                objWriter.append(JSONObject.quote(String.valueOf(strText)));
            }
        }
    }
    /**
     * Writes the members of one array element for row nRow without the enclosing braces, which the
     * caller adds; for example children a of type 0 and b numeric could give "a":"v","b":3.
     */
    private void  WriteJsonStringArray(IStructDataNode objNode, StringWriter objWriter, int nRow){
        for ( int i = 0; i < objNode.getValueList().size(); i++ ){
            IStructDataNode objChild = (IStructDataNode)(objNode.getValueList().get(i));

            String strKey = objChild.getKey();
            String strValue = objChild.getVariable();
            // A child with its own children becomes a nested object whose members use the
            // row-aware writeJsonString.
            if(objChild.getValueList() != null && objChild.getValueList().size() > 0 ) {
                objWriter.append(String.format("\"%s\":", strKey));

                objWriter.append("\n{");
                int nIdx = 0;
                for ( int j = 0; j < objChild.getValueList().size(); j++ ){
                    writeJsonString((IStructDataNode)(objChild.getValueList().get(j)), objWriter, nRow);

                    if ( nIdx < objChild.getValueList().size() - 1 ){
                        objWriter.append(",");
                    }
                    nIdx++;
                }
                objWriter.append("\n}");
            }
            else {
                // Leaf '#' variables are looked up for the given row.
                if (StringLib.isEmpty(strValue) == false && strValue.length() > 0 && strValue.charAt(0) == '#') {
                    strValue = getRequestParameterValue(strValue.substring(1), strValue, nRow);
                }
                // Text types 8 and 0 are quoted; JSONObject.quote writes "" for null. Other types
                // are written raw with newlines escaped and no quotes.
                if ((8 == objChild.getDataType()) || (objChild.getDataType() == 0)) {
                    strValue = JSONObject.quote(strValue);
                } else {
                    strValue = strValue.replace("\n", "\\n");
                }
                objWriter.append(String.format("\"%s\":%s", strKey, strValue));
            }

            // A comma is placed between members and none after the last.
            if ( i < objNode.getValueList().size() - 1 ){

                objWriter.append(",");
            }
        }
    }
    ///////////////////////////////////////////////////////////////

    private void initJsonService() {
    }
}
