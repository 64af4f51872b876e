/*
 * Sends a structured-data request over HTTP and binds the XML reply into script variables and
 * screen controls. executeService chooses a relay POST or a direct GET or POST from the node's
 * request type, builds the body with getSendParameterObject and writeXmlSerialize, and hands the
 * reply text to handleString. handleString parses the text into a DOM; if an unchecked exception
 * occurs, it retries once with Hangul tag names renamed. bindingXmlObject then walks the tree by
 * dot-joined node-name paths and writes values through setStructValue and setStructAttribute, at
 * row numbers worked out for array-typed nodes. Array row numbering carries across calls in
 * m_nRowIndex and m_strParentKey, and after binding the scroll views and browse summary rows are
 * refreshed from the new data.
 */
package com.bralador.pqbos.toplight.StructDataMgr;

import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.bralador.lib.library.HttpLib;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.LogWriterLib;
import com.bralador.pqbos.library.NetworkLib;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.topatom.BrowseAttrib;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.ExtensionScrollAttrib;
import com.bralador.pqbos.topatom.control.BrowseofAtom;
import com.bralador.pqbos.topatom.extra.SumInfoManager;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.IStructDataNode;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.MapEntry;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.StructDataObject;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.XmlLib;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Extends StructDataService and uses its members m_resR, m_objDoc, ms_strCookie and data, along
 * with request helpers such as getRequestURL, getRequestParameters, getRequestParameterValue and
 * getFindReceiveStructDataNode. One instance keeps row-numbering state between bindings, so
 * successive calls on the same instance are not independent.
 */
public
class XmlService extends StructDataService {
    /**
     * Holds the response text last parsed into a DOM. It is set only after a parse succeeds, and
     * in the fallback it holds the text with renamed tags; getBodyValue reads it again with a pull
     * parser.
     */
    private String  m_strResult = "";
    /**
     * Next array row number for the parent key held in m_strParentKey. bindingXmlArrayObject
     * resets it to 0 when a different parent key arrives and otherwise continues counting from it.
     */
    private int     m_nRowIndex = 0;
    /**
     * Parent key of the last array node bound, in the form path.name. It is compared with the next
     * key to decide whether row numbering restarts.
     */
    private String  m_strParentKey = "";
    private boolean m_bEncodingHtml = false;
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //====================================================================================================
    //:초기화
    //====================================================================================================
    public 
    XmlService (LightJDoc objDoc){
        super(objDoc);

    }   /* ctor */
    //====================================================================================================
    //:Service 실행 함수를 구현한다.
    //====================================================================================================
    @Override
    public Object
    executeService(StructDataObject objStructData) {
        // Request type and OpenAPI flag both come from the node's extension environment, read
        // through m_resR. The adjusted type selects the relay branch for values of 0 and above,
        // GET for -1 and POST for -2. Any other negative value sends nothing, so strResult stays
        // empty and no binding happens.
        int nServiceType = objStructData.getExtEnv(m_resR).getRequestType();

        //OpenApi가 설정된 경우 RequestType 설정을 강제로 변환
        if("true".equals(objStructData.getExtEnv(m_resR).getOpenAPI())){
            // With OpenAPI "true", type 1 becomes -1 (direct GET) and type 0 becomes -2 (direct
            // POST); other non-negative values still go through the relay.
            if(nServiceType == 1)         nServiceType = -1;
            else if(nServiceType == 0)    nServiceType = -2;
        }

        String strResult = "";

        if(-1 < nServiceType){
            //중계 서버를 통해 POST 방식으로 전달한다.
            String strEncoding = objStructData.getExtEnv(m_resR).getEncoding();

            String strUrl           = objStructData.getMbizRequestURL();
            String strMbizParam     = objStructData.getMbizRequestParam();
            String strParam         = getRequestParameters(objStructData);
            String strContentType   = objStructData.getExtEnv(m_resR).getContentType();
            // The relay receives the content type as the _ct query parameter. For send struct type
            // 2, which getSendParameterObject hands to getSendParameterText, it is fixed to
            // form-urlencoded; otherwise it copies the configured content type, for example
            // "&_ct=text/xml".
            String strCtParam       = (objStructData.getExtEnv(m_resR).getSendStructType() == 2) ? "&_ct=application/x-www-form-urlencoded" : "&_ct=" + strContentType;
            String strCookie        = getRequestCookie(objStructData);

            String strEnParam = "";
            try {
                // The request parameters are Base64-encoded from their default-charset bytes so
                // they travel inside the relay URL; for example "a=1" becomes "YT0x". If the utf-8
                // conversion of the encoded bytes is refused, the plain parameter text is used
                // instead.
                strEnParam = new String(Base64.encodeBase64(strParam.getBytes()),"utf-8");
            }
            catch (UnsupportedEncodingException e) {
                strEnParam = strParam;
            }

            // SOAP 방식 전문에 맞게 Encoding
            String strPostParam = getSendParameterObject(objStructData, strEncoding);
            // A non-empty cookie travels in the body after the fixed separator, because the relay
            // call below sets no Cookie header; changing it changes the body format the relay
            // receives.
            String strSendParam = (StringLib.isEmpty(strCookie))?strPostParam:strPostParam + "-----w-o-n-d-e-r-f-u-l-s-o-f-t-----"+strCookie;
            // The relay URL is strUrl, then "?", then strMbizParam, the encoded parameters and the
            // _ct parameter joined with no separator of their own. The call passes no cookie and
            // no header list, so neither a Cookie header nor node headers go out on this path, and
            // the body is declared as text/xml.
            strResult = executeHttpPostActionString(strUrl + "?" + strMbizParam + strEnParam + strCtParam, strSendParam, null , "text/xml", null);
            Log.i("XmlService : ","executeHttpPostAction : " + strUrl + "?" + strMbizParam + strParam + strCtParam + strPostParam + " 암호화전");
        }
        else{
            //직접 연결
            String strEncoding = objStructData.getExtEnv(m_resR).getEncoding();

            // The direct branch uses getRequestURL instead of the relay URL and attaches the
            // node's HTTP headers, which the relay branch leaves out.
            String strUrl           = getRequestURL(objStructData);
            String strParam         = getRequestParameters(objStructData);
            String strContentType   = objStructData.getExtEnv(m_resR).getContentType();

            //HTTP Header를 설정한다.
            ArrayList<String[]> listHeaders = getRequestHeaders(objStructData);

            //로그인 요청인 경우 저장된 쿠키를 초기화한다.
            if(strUrl.indexOf("login.do") > 0){
                ms_strCookie = "";
            }

            String  strCookie   = ms_strCookie;

            // Parameters go into the query string for both GET and POST; for example, a URL ending
            // in list.do with parameters x=1&y=2 becomes list.do?x=1&y=2. An empty parameter
            // string leaves the URL unchanged.
            if(strParam.length() > 0){
                strUrl += "?" + strParam;
            }

            // GET falls back to the content type text/html when none is configured and decodes the
            // reply with the node's encoding.
            if(-1 == nServiceType){
                //GET Method
                strResult = executeHttpGetActionString(strUrl, strCookie, StringLib.isEmpty(strContentType)?"text/html":strContentType, listHeaders, strEncoding);
            }
            else if(-2 == nServiceType){
                //POST Method
                if(StringLib.isEmpty(strContentType)){
                    // A POST with no configured content type is sent as form-urlencoded.
                    strContentType = "application/x-www-form-urlencoded";
                }

                // 전문에 맞게 Encoding
                String strPostParam = getSendParameterObject(objStructData, strEncoding);

                // The POST body is the serialized send structure, while the same parameters also
                // travel in the URL built above. The stored cookie, when not empty, and the node
                // headers are both sent.
                strResult = executeHttpPostActionString(strUrl, strPostParam, strCookie, strContentType, listHeaders);
                Log.i("XmlService : ","RequestType.POST : " + strUrl + "?" + strContentType + strPostParam + " 다이렉트연결");

            }
        }

        //경고 : 수신된 xml-text Data를 DB반영 없이 파싱하는 부분
        if(!StringLib.isEmpty(strResult)){

            Log.i("XmlService : ","strResult : " + strResult);

            // Cookie data is trimmed from the reply before binding, and the trimmed text is what
            // executeService returns rather than the raw reply.
            strResult = trimReceiveCookie(objStructData, strResult);

            //받은 스트링을 오브젝트에 바인딩한다.
            bindingResponseService(objStructData, strResult);

        }   /* if … strResult */

        // The value is whatever the HTTP helper returned when nothing was bound: the POST helper
        // gives "" on failure, and the GET helper gives null for error statuses or "" after a
        // caught exception.
        return strResult;

    }   /* executeService */

    //====================================================================================================
    //:수신 data에 의한 관련 object의 binding처리를 구현한다.
    //====================================================================================================
    @Override
    public Object
    bindingResponseService(StructDataObject objStructData, String strResult) {

        // Binding is delegated to handleString, which parses and binds in one pass. The return
        // value is always null, so callers cannot learn from it whether binding succeeded.
        handleString(objStructData, strResult);

        return null;
    }   /* bindingResponseService */

    private String
    getBodyValue() {
        // Scans m_strResult with a namespace-aware pull parser and returns the first text event
        // that follows a start tag named Body, body, termsCtt, content or cntns_bdtxt_cont. The
        // last start tag name is not cleared on end tags, so text that follows a closing tag still
        // counts; for "<Body>\n</Body>" the result is the newline. A match ends the loop at once,
        // so a parse error returns "".
        String strBody = "";

        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

            StringReader objReader = new StringReader(m_strResult);
            xmlPullParser.setInput(objReader);

            int eventType = xmlPullParser.getEventType();
            String strTagName = "";

            while(eventType != XmlPullParser.END_DOCUMENT ){
                if(eventType == XmlPullParser.START_TAG){
                    strTagName = xmlPullParser.getName();
                }
                else if(eventType == XmlPullParser.TEXT){
                    if(strTagName.equals("Body") || strTagName.equals("body") || strTagName.equals("termsCtt") || strTagName.equals("content") || strTagName.equals("cntns_bdtxt_cont")){
                        strBody = xmlPullParser.getText();
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }

        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return strBody;
    }   /* getBodyValue */

    //====================================================================================================
    //:외부 엔티티를 불러오지 않는 DocumentBuilderFactory를 생성한다.
    //====================================================================================================
    private DocumentBuilderFactory
    createDocumentBuilderFactory() {
        // Builds the factory that handleString uses for both parse attempts, switching off
        // external general entities, external parameter entities and external DTD loading. Each
        // feature is set separately, so a parser that rejects one still receives the others, and
        // any rejected feature keeps the parser's default.
        DocumentBuilderFactory objDocFactory = DocumentBuilderFactory.newInstance();
        String[] arrFeatures = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };

        for(String strFeature : arrFeatures){
            try {
                objDocFactory.setFeature(strFeature, false);
            }
            catch (ParserConfigurationException e) {
                //지원하지 않는 파서에서는 기본 설정을 그대로 사용한다.
            }
        }

        return objDocFactory;
    }   /* createDocumentBuilderFactory */

    //====================================================================================================
    //:수신 data에 의한 관련 object의 binding처리를 구현한다.
    //====================================================================================================
    private void
    handleString(StructDataObject objStructData, String strResult) {
        // Parses the reply into a DOM and binds it. If parsing or binding throws an unchecked
        // exception, the text is retried once with every tag name that contains Hangul renamed to
        // a Koritem name, and the original names are recorded in data. Checked parser,
        // configuration and I/O errors are only logged, with no retry and no binding.
        String strTmpResult = strResult;

        try {
            // Only the exact string "true" turns this on. Html.fromHtml decodes entity-escaped
            // markup, so "&lt;a&gt;1&lt;/a&gt;" becomes "<a>1</a>"; raw tags in the response would
            // be read as HTML instead, so this fits only responses that carry the XML escaped.
            if(objStructData.getExtEnv(m_resR).getEncodingHtml() != null){
                if(objStructData.getExtEnv(m_resR).getEncodingHtml().equals("true")){
                    strTmpResult = Html.fromHtml(strTmpResult).toString();
                }
            }

            // The parser reads these bytes using the encoding named in the XML declaration, or
            // UTF-8 when none is named, so the declaration has to agree with the UTF-8 bytes
            // produced here.
            ByteArrayInputStream objStream = new ByteArrayInputStream(strTmpResult.getBytes("UTF-8"));
            Document objDocument = createDocumentBuilderFactory().newDocumentBuilder().parse(objStream);

            // The text that getBodyValue reparses; the fallback below sets it to the renamed text.
            m_strResult = strTmpResult;

            // m_strResult is set before binding starts, so getBodyValue sees the current text even
            // if binding later throws.
            bindingXmlObject(objStructData, objDocument);
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
            LogWriterLib.writeQueryLog("WebService", e.getMessage());
        }
        catch (IOException e) {
            e.printStackTrace();
            LogWriterLib.writeQueryLog("WebService", e.getMessage());
        }
        catch (SAXException e) {
            e.printStackTrace();
            LogWriterLib.writeQueryLog("WebService", e.getMessage());
        }
        catch (Exception e){
            // Only exceptions not caught above reach this block, chiefly runtime exceptions from
            // parsing or from bindingXmlObject; a SAXException from malformed text is handled by
            // the earlier catch and never reaches this retry. Binding may already have written
            // some values before the retry binds again.
            e.printStackTrace();
            Log.e("XmlService", "Has NonAscII tag in Xml data");
            LogWriterLib.writeQueryLog("WebService", e.getMessage());

            //한글인식못하는 Tag가 포함되어 있을경우
            //임의로 Tag명을 ASCII Encoding이 가능하도록 만든다.
            try {
                Log.i("XmlService", "Changing tag value in to ASCII");
                // data is replaced by a fresh map from each generated name to the original tag
                // text, so any mapping from an earlier response is dropped.
                data = new HashMap<>();
                int nIdx = 0;
                int nLastIdx = 1;
                String strResultAscTags = strTmpResult;
                String strTmpTag = "";
                String strTagString = strTmpResult;

                // Walks strTagString from each "<" to the next ">" and treats the text between
                // them as a tag. For "<a><값>x</값></a>", tag a is skipped; tag 값 contains Hangul,
                // so "값>" is replaced by "Koritem1>" in both copies, turning the pair into
                // <Koritem1> and </Koritem1>, and the walk then visits /Koritem1 and /a. A "<"
                // with no later ">" throws and lands in the catch below.
                while(true){
                    if(!((nIdx = strTagString.indexOf("<")) != -1)) break;
                    strTagString = strTagString.substring(nIdx + 1);
                    strTmpTag = strTagString.substring(0, strTagString.indexOf(">"));
                    // The pattern matches tag text that has at least one Hangul jamo or syllable
                    // anywhere in it, attributes included. Tags without one are skipped, and the
                    // cursor has already moved past their "<".
                    if(!strTmpTag.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*")){
                        if(strTmpTag.equals("item")){
                            // A tag named exactly item restarts the search for a free number at
                            // Koritem1; end tags such as /item do not reset it.
                            nLastIdx = 1;
                        }
                        continue;
                    }
                    else{
                        //한글이 포함된 tag발견
                        while(data.containsKey("Koritem"+nLastIdx)){
                            // Skips generated names already stored in data, so each Hangul tag
                            // text gets its own Koritem number. Because replaceAll renames every
                            // later occurrence at once, the same tag text is not met again.
                            nLastIdx++;
                        }

                        //원본에서 발견된 문자열 변경
                        strResultAscTags = strResultAscTags.substring(0, nIdx) + strResultAscTags.substring(nIdx).replaceAll(strTmpTag + ">", "Koritem" + nLastIdx + ">");

                        //문자열 변경
                        strTagString = strTagString.replaceAll(strTmpTag + ">", "Koritem" + nLastIdx + ">");
                        // Records the original tag text under its generated name, so data maps
                        // each Koritem name in the parsed document back to the text it replaced.
                        data.put("Koritem"+nLastIdx, strTmpTag);
                    }
                }
                //received xml with Encoded Ascii

                ByteArrayInputStream objStream = new ByteArrayInputStream(strResultAscTags.getBytes("UTF-8"));
                // The renamed text is parsed with the same factory settings and bound exactly as
                // in the first attempt; m_strResult changes only if this parse succeeds.
                Document objDocument = createDocumentBuilderFactory().newDocumentBuilder().parse(objStream);
                m_strResult = strResultAscTags;

                bindingXmlObject(objStructData, objDocument);
            }
            catch (Exception ine) {
                // Any failure of the retry, including a second parse error, is only logged, and
                // nothing further is bound.
                Log.e("XmlService", "unable to parse File.");
            }
            Log.i("xmlPull", strResult);
        }
    }   /* handleString */

    protected void
    handleStream(StructDataObject objStructData, InputStream objReturn) {

        try {
            // Reads the whole stream through the platform default charset and closes it, then logs
            // the text, trims cookie data and binds it. These are the same steps executeService
            // takes after its string helpers return.
            InputStreamReader   objReader   = new InputStreamReader(objReturn);
            BufferedReader      objResult   = new BufferedReader(objReader);

            String  strLine     = "";
            String  strResult   = "";

            while (null != (strLine = objResult.readLine()))
            {
                // Each line is re-terminated with \n, so CRLF endings become LF and a final
                // newline is added even when the stream had none; for example, "a\r\nb" becomes
                // "a\nb\n".
                strResult += strLine + "\n";

            }   /* while … strLine */

            objResult.close();

            LogWriterLib.writeQueryLog("WebService", strResult);

            String strResultCookie = trimReceiveCookie(objStructData, strResult);

            Log.i("RfcService : ","strResult : " + strResultCookie);
            bindingResponseService(objStructData, strResultCookie);

        }
        catch (IOException e) {
            e.printStackTrace();
            LogWriterLib.writeQueryLog("WebService", e.getMessage());
        }

    }   /* handleStream */
    //====================================================================================================
    //:http protocol 실행 함수를 구현한다.
    //- POST 형태로 parameter를 전달하도록 구현한다.
    //- parameter는 xml 형태의 paramter 정보가 전달될 수 있도록 한다.
    //====================================================================================================
    protected String
    executeHttpPostActionString(final String strUrl, final String strParameter, final String _strCookie,final String strContentType, ArrayList<String[]> listHeaders) {
        // Posts strParameter and returns the whole response body for status 200 or 201. Every
        // other outcome shows a toast and returns "", so callers see failure only as an empty
        // string. The HTTPS branch differs from the plain one only in setting the default SSL
        // socket factory.
        try {
            URL url = new URL(strUrl);

            if(StringLib.isHttpSecure(strUrl)){
                HttpsURLConnection httpConnection = (HttpsURLConnection)url.openConnection();

                httpConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

                // Shared connection properties come first, then the method, Content-Type, Cookie
                // and node headers, all before the output stream is opened, because
                // HttpURLConnection refuses request properties once the connection is made.
                DataService.setPropertyUrlConnection(httpConnection, 0);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", strContentType);
                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if((_strCookie != null) && (_strCookie.length() > 0)){
                    httpConnection.setRequestProperty("Cookie", _strCookie);
                }
                //JSON 포함 사용자 임의 헤더 삽입
                if(listHeaders != null){
                    // Node headers are applied after Content-Type and Cookie, so a header with the
                    // same name replaces those values. Entries that are not exactly a name and a
                    // value are skipped.
                    for(String[] strHeader : listHeaders){
                        if(strHeader.length == 2) {
                            httpConnection.setRequestProperty(strHeader[0], strHeader[1]);
                        }
                    }
                }
                // Writing the body opens the connection, so every request property has to be set
                // before this line. The text is encoded with the platform default charset, and
                // getResponseCode then waits for the reply.
                httpConnection.getOutputStream().write(strParameter.getBytes());
                int responseCode = httpConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if ((responseCode == HttpsURLConnection.HTTP_OK) || (responseCode == HttpsURLConnection.HTTP_CREATED)) {
                    InputStream is = httpConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] byteBuffer = new byte[16384];
                    byte[] byteData = null;
                    int nLength = 0;
                    while((nLength = is.read(byteBuffer)) != -1){
                        baos.write(byteBuffer, 0, nLength);
                    }
                    baos.flush();
                    byteData = baos.toByteArray();
                    // The body is decoded with the platform default charset, whatever charset the
                    // request or response names.
                    String strResult = new String(byteData);

                    is.close();
                    httpConnection.disconnect();

                    return strResult;
                }
                else if(responseCode == 404){
                    // Status 404 and status 500 each get their own toast message; the connection
                    // is dropped and control falls through to the final return of "".
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else{
                    // For any other status, the toast says either that the network is unavailable,
                    // as reported by NetworkLib, or that the request failed in general.
                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }

                    httpConnection.disconnect();
                }
            }
            else{
                // Plain HTTP follows the same steps without the SSL socket factory; the two
                // branches are kept alike line for line.
                HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                DataService.setPropertyUrlConnection(httpConnection, 0);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", strContentType);
                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if((_strCookie != null) && (_strCookie.length() > 0)){
                    httpConnection.setRequestProperty("Cookie", _strCookie);
                }
                //JSON 포함 사용자 임의 헤더 삽입
                if(listHeaders != null){
                    for(String[] strHeader : listHeaders){
                        if(strHeader.length == 2) {
                            httpConnection.setRequestProperty(strHeader[0], strHeader[1]);
                        }
                    }
                }
                httpConnection.getOutputStream().write(strParameter.getBytes());
                int responseCode = httpConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if ((responseCode == HttpsURLConnection.HTTP_OK) || (responseCode == HttpsURLConnection.HTTP_CREATED)) {
                    InputStream is = httpConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] byteBuffer = new byte[16384];
                    byte[] byteData = null;
                    int nLength = 0;
                    while((nLength = is.read(byteBuffer)) != -1){
                        baos.write(byteBuffer, 0, nLength);
                    }
                    baos.flush();
                    byteData = baos.toByteArray();
                    String strResult = new String(byteData);

                    is.close();
                    httpConnection.disconnect();

                    return strResult;
                }
                else if(responseCode == 404){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else{
                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }

                    httpConnection.disconnect();
                }
            }
        }
        catch(SocketTimeoutException e){
            // SocketTimeoutException is caught before the general IOException so that a timeout
            // gets its own message before the "" return.
            final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_4);
            Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
        }
        catch(IOException e){
            // Other I/O failures show the no-network message when NetworkLib reports no network,
            // and otherwise the exception's own message. A null message gets the generic failure
            // text, while an empty message shows no toast at all.
            if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
            }
            else {
                if(e.getMessage() != null){
                    if(!StringLib.isEmpty(e.getMessage().toString())){
                        Toast.makeText(m_objDoc.getActivityCtx(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Every failure path reaches this line, so the caller cannot tell a failed request from an
        // empty 200 response.
        return "";
    }   /* executeHttpPostActionString */

    protected InputStream
    executeHttpPostAction(String strUrl, String strParameter, String _strCookie) {
        // Works like executeHttpPostActionString but returns the open response stream instead of
        // reading it, always with Content-Type text/xml and without node headers. On 200 or 201
        // the caller owns the stream and has to close it; every other outcome shows the same
        // toasts and returns null.
        try {
            URL url = new URL(strUrl);
            if(StringLib.isHttpSecure(strUrl)){
                HttpsURLConnection httpConnection = (HttpsURLConnection)url.openConnection();
                httpConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

                httpConnection.setRequestMethod("POST");
                DataService.setPropertyUrlConnection(httpConnection, 0);
                httpConnection.setRequestProperty("Content-Type", "text/xml");
                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if((_strCookie != null) && (_strCookie.length() > 0)){
                    httpConnection.setRequestProperty("Cookie", _strCookie);
                }
                httpConnection.getOutputStream().write(strParameter.getBytes());
                int responseCode = httpConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if ((responseCode == HttpsURLConnection.HTTP_OK) || (responseCode == HttpsURLConnection.HTTP_CREATED)) {
                    return httpConnection.getInputStream();
                }
                else if(responseCode == 404){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else{
                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }

                    httpConnection.disconnect();
                }
            }
            else{
                HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                DataService.setPropertyUrlConnection(httpConnection, 0);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "text/xml");
                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if((_strCookie != null) && (_strCookie.length() > 0)){
                    httpConnection.setRequestProperty("Cookie", _strCookie);
                }
                httpConnection.getOutputStream().write(strParameter.getBytes());
                int responseCode = httpConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if ((responseCode == HttpsURLConnection.HTTP_OK) || (responseCode == HttpsURLConnection.HTTP_CREATED)) {
                    return httpConnection.getInputStream();
                }
                else if(responseCode == 404){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else{
                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }

                    httpConnection.disconnect();
                }
            }
        }
        catch(SocketTimeoutException e){
            final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_4);
            Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
        }
        catch(IOException e){
            if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
            }
            else {
                if(e.getMessage() != null){
                    if(!StringLib.isEmpty(e.getMessage().toString())){
                        Toast.makeText(m_objDoc.getActivityCtx(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Here null covers error statuses, timeouts and I/O failures alike.
        return null;
    }   /* executeHttpPostAction */
    //====================================================================================================
    //:http protocol 실행 함수를 구현한다.
    //- GET 형태로 parameter를 전달하도록 구현한다.
    //- parameter는 xml 형태의 paramter 정보가 전달될 수 있도록 한다.
    //====================================================================================================
    protected InputStream
    executeHttpGetAction(String strUrl, String _strCookie) {

        HttpURLConnection httpConnection;
        HttpsURLConnection httpsConnection;
        // Opens a GET request and returns its response stream for status 200 only; unlike the POST
        // helpers, 201 is not accepted. Any status other than 200, 404 and 500 gets one retry
        // through HttpLib.openConnectionCheckRedirects, whose non-null stream is returned;
        // otherwise the result is null.
        try {
            URL url = new URL(strUrl);
            if(StringLib.isHttpSecure(strUrl)){
                httpsConnection = (HttpsURLConnection)url.openConnection();
                httpsConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

                DataService.setPropertyUrlConnection(httpsConnection, 0);

                httpsConnection.setDoInput(true);
                httpsConnection.setDoOutput(false);
                httpsConnection.setRequestMethod("GET");
                // A fixed browser User-Agent is sent. When a cookie is present, a second
                // setRequestProperty with the same name overwrites it with a different User-Agent.
                httpsConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");

                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if(!StringLib.isEmpty(_strCookie)){
                    httpsConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                    httpsConnection.setRequestProperty("Cookie", _strCookie);
                }

                LogWriterLib.writeQueryLog("XmlService", strUrl);
                Log.d("XmlService",strUrl);

                int responseCode = httpsConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if(responseCode == HttpURLConnection.HTTP_OK){
                    return httpsConnection.getInputStream();
                }
                else if(responseCode == 404){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpsConnection.disconnect();
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpsConnection.disconnect();
                }
                else{
                    // The first connection is dropped and a new one is opened on the same URL. The
                    // new connection receives none of the shared properties, User-Agent or cookie
                    // set above before it is handed to HttpLib.
                    httpsConnection.disconnect();

                    //redirect를 확인하여 다시 연결한다.
                    HttpsURLConnection httpClient = (HttpsURLConnection)url.openConnection();
                    InputStream is = HttpLib.openConnectionCheckRedirects(httpClient);
                    if(is != null){
                        return is;
                    }

                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    httpClient.disconnect();
                }
            }
            else{
                httpConnection = (HttpURLConnection)url.openConnection();
                DataService.setPropertyUrlConnection(httpConnection, 0);

                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(false);
                httpConnection.setRequestMethod("GET");
                httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");

                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if(!StringLib.isEmpty(_strCookie)){
                    httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                    httpConnection.setRequestProperty("Cookie", _strCookie);
                }

                LogWriterLib.writeQueryLog("XmlService", strUrl);
                Log.d("XmlService",strUrl);

                int responseCode = httpConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if(responseCode == HttpURLConnection.HTTP_OK){
                    return httpConnection.getInputStream();
                }
                else if(responseCode == 404){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                }
                else{
                    httpConnection.disconnect();

                    //redirect를 확인하여 다시 연결한다.
                    HttpURLConnection httpClient = (HttpURLConnection)url.openConnection();
                    InputStream is = HttpLib.openConnectionCheckRedirects(httpClient);
                    if(is != null){
                        return is;
                    }

                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    httpClient.disconnect();
                }
            }
        }
        catch(SocketTimeoutException e){
            final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_4);
            Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
        }
        catch(IOException e){
            if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
            }
            else {
                if(e.getMessage() != null){
                    if(!StringLib.isEmpty(e.getMessage().toString())){
                        Toast.makeText(m_objDoc.getActivityCtx(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch(IllegalStateException e) {
            // setDoInput, setDoOutput and setRequestMethod throw IllegalStateException on a
            // connection that is already connected; the exception is printed and the method
            // returns null.
            e.printStackTrace();
        }

        return null;
    }   /* executeHttpGetAction */

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected String
    executeHttpGetActionString(String strUrl, String _strCookie, String strContentType,ArrayList<String[]> _listHeaders,String strEncoding) {

        HttpURLConnection httpConnection;
        HttpsURLConnection httpsConnection;
        // GET variant that reads the whole body into a string. Status 200 decodes with
        // strEncoding; 404, 500 and an unsuccessful retry return null; caught exceptions fall
        // through to "". Unlike executeHttpGetAction, it also sends Content-Type and the node
        // headers.
        try {
            URL url = new URL(strUrl);
            if(StringLib.isHttpSecure(strUrl)){
                httpsConnection = (HttpsURLConnection)url.openConnection();
                httpsConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

                DataService.setPropertyUrlConnection(httpsConnection, 0);

                httpsConnection.setDoInput(true);
                httpsConnection.setDoOutput(false);
                httpsConnection.setRequestMethod("GET");
                httpsConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                httpsConnection.setRequestProperty("Content-Type", strContentType);

                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if(!StringLib.isEmpty(_strCookie)){
                    httpsConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                    httpsConnection.setRequestProperty("Cookie", _strCookie);
                }
                // The node's own headers come last and can replace the ones above.
                if(_listHeaders != null){
                    for(String[] strHeader : _listHeaders){
                        if(strHeader.length == 2)
                            httpsConnection.setRequestProperty(strHeader[0], strHeader[1]);
                    }
                }

                LogWriterLib.writeQueryLog("XmlService", strUrl);
                Log.d("XmlService",strUrl);

                int responseCode = httpsConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if(responseCode == HttpURLConnection.HTTP_OK){
                    InputStream inputStream = httpsConnection.getInputStream();
                    ByteArrayOutputStream objByteStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16384];

                    int nReadSize = 0;
                    while ((nReadSize = inputStream.read(buffer)) != -1)
                    {
                        objByteStream.write(buffer, 0, nReadSize);
                    }   /* while … */


                    objByteStream.flush();

                    // strEncoding names the charset that turns the bytes into text. An unknown
                    // name throws UnsupportedEncodingException, which is an IOException and so
                    // ends in the catch below.
                    String strResult = objByteStream.toString(strEncoding);

                    inputStream.close();

                    httpsConnection.disconnect();

                    return strResult;
                }
                else if(responseCode == 404){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpsConnection.disconnect();
                    return null;
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpsConnection.disconnect();
                    return null;
                }
                else{
                    // For other statuses, a fresh connection on the same URL is handed to
                    // HttpLib.openConnectionCheckRedirects; it carries none of the properties,
                    // cookie or headers set above.
                    httpsConnection.disconnect();

                    //redirect를 확인하여 다시 연결한다.
                    HttpsURLConnection httpClient = (HttpsURLConnection)url.openConnection();
                    InputStream is = HttpLib.openConnectionCheckRedirects(httpClient);
                    if(is != null){
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] byteBuffer = new byte[16384];
                        int nLength = 0;
                        while((nLength = is.read(byteBuffer)) != -1){
                            baos.write(byteBuffer, 0, nLength);
                        }
                        baos.flush();
                        // On this HTTPS retry path, the text is first decoded with the platform
                        // default charset rather than strEncoding.
                        String strResult = baos.toString();

                        is.close();
                        httpClient.disconnect();


                        // The check ignores case and looks anywhere in the text, for example in an
                        // XML declaration with encoding="EUC-KR". When it matches, the same bytes
                        // in baos are decoded again as EUC-KR and the earlier decoding is
                        // discarded.
                        if(strResult.toLowerCase(Locale.ROOT).contains("euc-kr")){
                            //euc-kr이 발견됬을경우 한글 인코딩에 문제가 있으므로, 추가적으로 euc-kr으로 다시 인코딩 진행
                            strResult = baos.toString("EUC-KR");
                        }
                        return strResult;
                    }

                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    httpClient.disconnect();
                    return null;
                }
            }
            else{
                // The plain HTTP branch repeats the HTTPS one, except that its retry path decodes
                // with strEncoding before the EUC-KR check.
                httpConnection = (HttpURLConnection)url.openConnection();
                DataService.setPropertyUrlConnection(httpConnection, 0);

                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(false);
                httpConnection.setRequestMethod("GET");
                httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                httpConnection.setRequestProperty("Content-Type", strContentType);

                //쿠키값이 있는 경우에만 쿠키를 설정한다.
                if(!StringLib.isEmpty(_strCookie)){
                    httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                    httpConnection.setRequestProperty("Cookie", _strCookie);
                }
                // The node's own headers come last and can replace the ones above.
                if(_listHeaders != null){
                    for(String[] strHeader : _listHeaders){
                        if(strHeader.length == 2)
                            httpConnection.setRequestProperty(strHeader[0], strHeader[1]);
                    }
                }

                LogWriterLib.writeQueryLog("XmlService", strUrl);
                Log.d("XmlService",strUrl);

                int responseCode = httpConnection.getResponseCode();               // Server로 부터 응답 코드 가져오기

                if(responseCode == HttpURLConnection.HTTP_OK){
                    InputStream inputStream = httpConnection.getInputStream();
                    ByteArrayOutputStream objByteStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16384];

                    int nReadSize = 0;
                    while ((nReadSize = inputStream.read(buffer)) != -1)
                    {
                        objByteStream.write(buffer, 0, nReadSize);
                    }   /* while … */


                    objByteStream.flush();

                    String strResult = objByteStream.toString(strEncoding);

                    inputStream.close();

                    httpConnection.disconnect();

                    return strResult;
                }
                else if(responseCode == 404){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_1);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                    return null;
                }
                else if(responseCode == 500){
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_2);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();

                    httpConnection.disconnect();
                    return null;
                }
                else{
                    httpConnection.disconnect();

                    //redirect를 확인하여 다시 연결한다.
                    HttpURLConnection httpClient = (HttpURLConnection)url.openConnection();
                    InputStream is = HttpLib.openConnectionCheckRedirects(httpClient);
                    if(is != null){
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] byteBuffer = new byte[16384];
                        int nLength = 0;
                        while((nLength = is.read(byteBuffer)) != -1){
                            baos.write(byteBuffer, 0, nLength);
                        }
                        baos.flush();
                        String strResult = baos.toString(strEncoding);


                        is.close();
                        httpClient.disconnect();


                        if(strResult.toLowerCase(Locale.ROOT).contains("euc-kr")){
                            //euc-kr이 발견됬을경우 한글 인코딩에 문제가 있으므로, 추가적으로 euc-kr으로 다시 인코딩 진행
                            strResult = baos.toString("EUC-KR");
                        }

                        return strResult;
                    }

                    if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                        Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                    }
                    httpClient.disconnect();
                    return null;
                }
            }
        }
        catch(SocketTimeoutException e){
            final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_4);
            Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
        }
        catch(IOException e){
            if(!NetworkLib.isEnableNetworkService(m_objDoc.getActivityCtx())) {
                final String message = m_objDoc.getActivityCtx().getString(R.string.msg_developeractivity_4);
                Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
            }
            else {
                if(e.getMessage() != null){
                    if(!StringLib.isEmpty(e.getMessage().toString())){
                        Toast.makeText(m_objDoc.getActivityCtx(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    final String message = m_objDoc.getActivityCtx().getString(R.string.msg_xmlservice_3);
                    Toast.makeText(m_objDoc.getActivityCtx(), message, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }

        // Only the catch blocks reach this line, so "" marks an exception while null marks an HTTP
        // error status.
        return "";
    }   /* executeHttpGetActionString */

    //====================================================================================================
    //:수신된 xml에 의한 관련 object의 binding처리를 구현한다.
    //====================================================================================================
    protected void
    bindingXmlObject(StructDataObject objStructData, Document objDocument) {

        // Binds the DOM starting from its top-level children, then refreshes the views that depend
        // on the bound data. Extension scrolls of scroll type 2 or 3 recompute their model view
        // from the adapter's current item count, and every browse that has a SumInfoManager gets
        // its totals rebuilt.
        NodeList objNodeList = objDocument.getChildNodes();

        if(null != objNodeList) {
            bindingXmlObject(objStructData, objNodeList);
        }   /* if … objNodeList */

        //set extension_scroll definition
        if(m_objDoc != null){
            if(m_objDoc.getExtensionScrollAtomList().size() > 0){
                for(ExtensionScrollAtom objExtensionScroll : m_objDoc.getExtensionScrollAtomList()){
                    ExtensionScrollAttrib pScrollAttrib = (ExtensionScrollAttrib)objExtensionScroll.getAttrib();
                    if((pScrollAttrib.getScrollType() == 2)||(pScrollAttrib.getScrollType() == 3)){
                        objExtensionScroll.getControl().calculateModelView(objExtensionScroll.getControl().get_RecyclerAdapter().getItemCount());
                    }
                }
            }

            if(m_objDoc.getBrowseAtomList().size() > 0){
                for(Browse objBrowseAtom : m_objDoc.getBrowseAtomList()){
                    //합계기능 처리
                    if(objBrowseAtom.getSumInfoManager() != null){
                        SumInfoManager objSumInfo = objBrowseAtom.getSumInfoManager();
                        // Sums are cleared before the rows are fed again, so the totals reflect
                        // only the rows present now instead of adding to an earlier run.
                        objSumInfo.clearSumInfo();

                        //변경된 데이터에 대한 합계처리
                        BrowseofAtom objControl = objBrowseAtom.getBrowseofAtom();

                        //합계 레이아웃 색상지정
                        Color colorForeground 	= new Color(0,180,0);
                        // Summary rows are drawn with a fixed green foreground, RGB 0,180,0, on
                        // the browse's own background color.
                        int nForegroundColor 	= colorForeground.getRGB();
                        int nBackColor			= ((BrowseAttrib)objBrowseAtom.getAttrib()).getBackColor().getRGB();

                        // Every current row of the control is passed to getSumData as a list of
                        // column strings.
                        for(int nRowsIndex=0; nRowsIndex < objControl.getRowSize(); nRowsIndex++){
                            String[] strRowsData = objControl.getRowValue(nRowsIndex);
                            objSumInfo.getSumData(new ArrayList<String>(Arrays.asList(strRowsData)));
                        }

                        ArrayList<ArrayList<String>> listSumData = objSumInfo.getLastSumData();

                        int nIndex = 0;
                        // Each list returned by getLastSumData becomes one extra row, appended to
                        // the control after the data rows; an empty result adds no rows.
                        while(nIndex != listSumData.size()){
                            objControl.addListViewItem(listSumData.get(nIndex), nForegroundColor, nBackColor);
                            nIndex++;
                        }
                    }
                }
            }
        }

        // BrowseAtomStartExecute runs after the binding and summary work above, and it runs even
        // when m_objDoc is null.
        BrowseAtomStartExecute();
    }   /* bindingXmlObject */

    //====================================================================================================
    //:수신된 xml에 의한 관련 object의 binding처리를 구현한다.
    //====================================================================================================
    protected void
    bindingXmlObject(StructDataObject objStructData, NodeList objNodeList) {
        // Top-level pass over the document's children. Paths start as the bare node name, for
        // example "Response", and the four-argument overload addresses children as
        // "Response.Items". Values bound here use row -1, meaning a value that is not in an array.
        int nNodeSize = objNodeList.getLength();

        for(int nItem=0; nItem<nNodeSize; nItem++){
            Node objNode = objNodeList.item(nItem);

            String strPath = objNode.getNodeName();	//나중에 접근할 때 쉽게 검색하기 위해서 node이름만 사용한다.

            // A definition is found by the bare name, so a receive definition for the root has to
            // use the root element's name alone.
            IStructDataNode pStructData = getFindReceiveStructDataNode(strPath, objStructData);
            if(null != pStructData){
                int nValueType = pStructData.getValueType();

                // A value type of 3 with children starts array binding. The general recursion
                // below walks the same children again with row -1, so each child is visited twice:
                // once with a row number and once without.
                if( (3 == nValueType) && (objNode.hasChildNodes()) ){
                    bindingXmlArrayObject(objStructData, objNode, objNode.getChildNodes(), strPath);
                }   /* if … ArrayRef IsArrayRef */

                //get node value
                String strVariable = pStructData.getVariable();
                if(false == StringLib.isEmpty(strVariable)){
                    int nRefRow = -1;				/* Reference Tag 가 아닌 경우 row strVariable = -1; */
                    setStructValue(strVariable, objNode, nRefRow);
                }   /* if … strVariable */

                //set attrib
                setStructAttribute(pStructData, objNode, -1);
            }   /* if … pStructData */

            // Recursion continues for every element, matched or not, so deeper nodes bind even
            // when their ancestors have no definition.
            if( (objNode.hasChildNodes()) ){
                bindingXmlObject(objStructData, objNode.getChildNodes(), strPath, -1);
            }
        }   /* for … nList */
    }   /* bindingXmlObject */

    //====================================================================================================
    //:ArrayType이 포함된 node에 대한 binding 처리를 구현한다.
    //====================================================================================================
    protected void
    bindingXmlArrayObject(StructDataObject objStructData, Node objParentNode, NodeList objNodeList, String strPath) {
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        int nNodeSize 	= objNodeList.getLength();

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //Child 의 PKEY 값을 설정한다.
        String strParentKey = strPath + "." + objParentNode.getNodeName();
        // The key joins the path with the node's own name, and callers pass a path that already
        // ends with that name, so a top-level Items gives "Items.Items". A key different from the
        // previous one restarts rows at 0; the same key continues counting, even when it comes
        // from a later response on this instance.
        if(false == m_strParentKey.equals(strParentKey)){
            m_nRowIndex = 0;
        }   /* if … m_strParentKey IsEqual */

        int nRowIndex = m_nRowIndex;

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        for(int nItem=0; nItem<nNodeSize; nItem++){
            Node objNode = objNodeList.item(nItem);
            String strNodePath = strPath + "." + objNode.getNodeName();

            IStructDataNode pStructData = getFindReceiveStructDataNode(strNodePath, objStructData);
            if(null != pStructData){
                // Each child whose path has a definition becomes one row: its children are bound
                // at the current row number, which then increases. Children without a definition,
                // such as whitespace text nodes, use no row, so in <Items><row/>\n<row/></Items>
                // the two row elements get rows 0 and 1.
                bindingXmlObject(objStructData, objNode.getChildNodes(), strNodePath, nRowIndex);
                nRowIndex++;	//row 좌표 추가.
            }   /* if … pStructData */

        }   /* for … nItem */

        //더 이상 Array type의 Node Data 가 존재하지 않는 경우 이 부분에 도달한다.
        m_nRowIndex 	= nRowIndex;	//row 좌표 추가.
        // The next free row and the key are stored, so a following array block with the same key
        // appends after these rows.
        m_strParentKey 	= strParentKey;

    }   /* bindingXmlArrayObject */

    protected void
    bindingXmlArrayData(StructDataObject objStructData, Node objParent, String strPath, int nRefRow, int nRow) {
        // Binds one array row. With children, each child whose path has a definition is written at
        // nRow, filtered by its condition list when it has one, and each child's own children are
        // walked at the same row. Without children, a node reached with nRefRow -1 is skipped;
        // otherwise the node itself is bound.
        NodeList objNodeList = objParent.getChildNodes();
        if(null != objNodeList && objNodeList.getLength() > 0){
            int nNodeSize = objNodeList.getLength();
            for(int nItem=0; nItem<nNodeSize; nItem++){
                Node objNode = objNodeList.item(nItem);
                String strNodePath = strPath + "." + objNode.getNodeName();

                IStructDataNode pStructData = getFindReceiveStructDataNode(strNodePath, objStructData);
                if(null != pStructData){

                    //ConditionList 처리
                    if(isUseConditionList(pStructData)){
                        // A child with a condition list is bound only when none of its conditions
                        // disagrees with the child's attributes, as decided by matchConditionList
                        // at row nRow.
                        if(matchConditionList(pStructData, objNode, nRow)){
                            //get node value
                            String strVariable = pStructData.getVariable();
                            if(false == StringLib.isEmpty(strVariable)){
                                setStructValue(strVariable, objNode, nRow);     //row parameter 가 추가된다.
                            }   /* if … strVariable */

                            //set attrib
                            setStructAttribute(pStructData, objNode, nRow);
                        }
                    }
                    else{
                        //get node value
                        String strVariable = pStructData.getVariable();
                        if(false == StringLib.isEmpty(strVariable)){
                            setStructValue(strVariable, objNode, nRow);     //row parameter 가 추가된다.
                        }   /* if … strVariable */

                        //set attrib
                        setStructAttribute(pStructData, objNode, nRow);
                    }
                }   /* if … pStructData */

                // getChildNodes on a DOM node returns a list even when there are no children, so
                // this recursion runs for every child and does nothing for leaves.
                NodeList objChildList = objNode.getChildNodes();
                if(null != objChildList){
                    bindingXmlObject(objStructData, objChildList, strNodePath, nRow);
                }   /* if … objNodeList */

            }   /* for … nItem */
        }
        else if(-1 == nRefRow) /*해당 데이터가 대응되지 않을경우 종료*/{
            // nRefRow is the caller's row; -1 means the node lies outside any array row, and in
            // that case a leaf array node binds nothing.
            return;
        }
        else{
            //시작 Node 가 변수에 저장될 data를 가지고 있는 경우 처리.
            IStructDataNode pStructData = getFindReceiveStructDataNode(strPath, objStructData);

            if(null != pStructData){
                if(isUseConditionList(pStructData)){
                    if(matchConditionList(pStructData, objParent, nRow)){
                        //get node value
                        String strVariable = pStructData.getVariable();
                        if(false == StringLib.isEmpty(strVariable)){
                            // In this conditional case the value and attributes are written at
                            // nRefRow, the caller's row, while the match itself is made at nRow;
                            // the unconditional case below writes at nRow.
                            setStructValue(strVariable, objParent, nRefRow); 	//row parameter 가 추가된다.
                        }   /* if … strVariable */

                        //set attrib
                        setStructAttribute(pStructData, objParent, nRefRow);
                    }
                }
                else{
                    //get node value
                    String strVariable = pStructData.getVariable();
                    if(false == StringLib.isEmpty(strVariable)){
                        setStructValue(strVariable, objParent, nRow); 	//row parameter 가 추가된다.
                    }   /* if … strVariable */

                    //set attrib
                    setStructAttribute(pStructData, objParent, nRow);
                }
            }   /* if … pStructData */
        }   /* else … */
    }   /* bindingXmlArrayData */

    protected void
    bindingXmlObject(StructDataObject objStructData, NodeList objNodeList, String strPath, int nRow) {
        // General recursive pass, used below the top level and inside array rows. Each child path
        // extends strPath with the child's name. Value type 3 starts array numbering, value type 1
        // binds one row found from the node's position among same-named siblings, and any other
        // type writes the value and attributes at the inherited nRow.
        int nNodeSize = objNodeList.getLength();

        for(int nItem=0; nItem<nNodeSize; nItem++){
            Node objNode = objNodeList.item(nItem);
            String strNodePath = strPath + "." + objNode.getNodeName();
            boolean bChildrenBound = false;

            IStructDataNode pStructData = getFindReceiveStructDataNode(strNodePath, objStructData);
            if(null != pStructData){
                int nValueType = pStructData.getValueType();

                if( (3 == nValueType) ){
                    if(objNode.hasChildNodes()){
                        bindingXmlArrayObject(objStructData, objNode, objNode.getChildNodes(), strNodePath);
                    }
                }   /* if … ArrayRef IsArrayRef */
                else if((1 == nValueType)){
                    //현재 노드의 prebrother 노드를 가져와 비교작업.
                    Node objPrevSibling = null;
                    // nPos stays 0 unless the sibling test below passes; it is then the count of
                    // same-named siblings that come before this node.
                    int nPos = 0;

                    if(null != (objPrevSibling = objNode.getPreviousSibling())){
                        // The middle test compares objNode with objPrevSibling.getNextSibling(),
                        // which is objNode itself, so it holds whenever two earlier siblings
                        // exist. In effect nPos is computed when the node has at least two
                        // previous siblings or directly follows a same-named sibling, and stays 0
                        // otherwise. Whitespace text between elements counts as a sibling: for
                        // children [#text, row, #text, row] the second row gets nPos 1 and the
                        // first keeps 0.
                        if( 	(null != (objPrevSibling.getPreviousSibling())) && objNode.getNodeName().equals(objPrevSibling.getPreviousSibling().getNodeName()) 		//prebrother의 prebrother와 비교.
                                ||	(null != objPrevSibling.getPreviousSibling()) && (objNode.getNodeName()).equals(objPrevSibling.getNextSibling().getNodeName() )
                                ||	objNode.getNodeName().equals(objPrevSibling.getNodeName()) ){ 		//prebrother하고 node 하고 같을 때만 동작한다.
                            nPos = getXmlNodeChildIndex(objNodeList, objNode);	//objNodeList : objNode의 상위 parent 의 nodeList 이다. 여기서 자신의 Index를 얻는다.
                        }   /* if … door */

                    }   /* if … currentNode */

                    //ConditionList 처리
                    if(isUseConditionList(pStructData)){
                        // With a condition list, the row is accepted when some condition matches
                        // the text of a child element, and an accepted node is always bound at row
                        // 0, not at nPos. A rejected node binds nothing, and its children are not
                        // walked either.
                        if(matchConditionRow(pStructData, objNode, nPos)){
                            bindingXmlArrayData(objStructData, objNode, strNodePath, nRow, 0);	//array data 처리.
                        }
                    }
                    else{
                        // Without conditions, the node binds as row nPos, and nRow is passed along
                        // as nRefRow, so a leaf outside any array is skipped.
                        bindingXmlArrayData(objStructData, objNode, strNodePath, nRow, nPos);	//array data 처리.
                    }

                    // Marking the children as handled stops the general recursion below from
                    // walking them again at nRow instead of the row chosen here.
                    bChildrenBound = true;
                }   /* if … nValueType */
                else{
                    String strVariable = pStructData.getVariable();
                    if(false == StringLib.isEmpty(strVariable)){
                        setStructValue(strVariable, objNode, nRow);
                    }   /* if … strVariable */

                    setStructAttribute(pStructData, objNode, nRow);
                }   /* if … nValueType */

            }   /* if … pStructData */

            if( (objNode.hasChildNodes()) && (true != bChildrenBound)){
                bindingXmlObject(objStructData, objNode.getChildNodes(), strNodePath, nRow);
            }
        }   /* for … nList */
    }   /* bindingXmlObject */

    //====================================================================================================
    //:XmlNodeList중에서 갯수로 카운팅해서 몇번째인지 알아본다.
    //====================================================================================================
    protected int
    getXmlNodeChildIndex(NodeList objNodeList, Node objNode) {
        // Returns how many siblings with objNode's name come before it in objNodeList, or -1 if
        // objNode is not in the list. For children [row, #text, row, #text, row], the last row
        // returns 2. Nodes are matched by identity, not by equality.
        int nNodeSize 	= objNodeList.getLength();
        int nRowCount 	= 0;
        for(int nItem=0; nNodeSize>nItem; nItem++){
            Node objChild 	= objNodeList.item(nItem);

            if(objChild == objNode){
                return nRowCount;
            }
            if(objChild.getNodeName().equals(objNode.getNodeName())){
                nRowCount++;
            }   /* if … getNodeName */
        }   /* for … nItem */

        return -1;
    }   /* getXmlNodeChildIndex */
    //====================================================================================================
    //:변수별 value node 에 바인딩 처리를 구현한다.
    //====================================================================================================
    protected void
    setStructValue(String strVariable, Node objNode, int nRow) {
        // The value depends on the child shape. With no children the node's own value is used,
        // which DOM defines as null for elements. With one child only text or CDATA is taken. With
        // several children the second child decides: an element or entity gives its first child's
        // value, so "<v>\n  <x>1</x>\n</v>" yields "1"; Body-like names take their own text, so
        // "<content>a<![CDATA[b]]></content>" yields "ab"; anything else takes the first child's
        // value.
        String 	strValue 	= objNode.getNodeValue();

        // A leading "#" is dropped, so "#title" and "title" both write the variable title.
        if(0 == strVariable.indexOf("#")){
            strVariable = strVariable.substring(1);
        }   /* if … Symbol_PoundA */

        //childnode 가 값을 포함하고 있다면 해당태그에 넣어줌
        if(objNode.hasChildNodes()){
            if(1 < objNode.getChildNodes().getLength()){
                Node objValue = objNode.getChildNodes().item(1);
                short sType = objValue.getNodeType();
                //Node.ENTITY_NODE, or Node.ELEMENT_NODE
                if((Node.ENTITY_NODE == sType) || (Node.ELEMENT_NODE == sType)){
                    // an empty element ("<v>\n  <x/>\n</v>") gives ""
                    strValue = (objValue.getFirstChild() == null) ? "" : objValue.getFirstChild().getNodeValue();
                }
                else if(objNode.getNodeName() != null && (objNode.getNodeName().equals("Body") || objNode.getNodeName().equals("body") || objNode.getNodeName().equals("termsCtt") || objNode.getNodeName().equals("content") || objNode.getNodeName().equals("cntns_bdtxt_cont")) ){
                    strValue = objNode.getTextContent();
                }
                else{
                    strValue = objNode.getFirstChild().getNodeValue();
                    // A first child with a null value, such as an element, gives "" instead of
                    // null.
                    if(strValue == null)
                        strValue = "";

                    else if(1 < objNode.getChildNodes().getLength()){
                        // SenderAddress and fclt_dscrt append the values of all later children to
                        // the first child's value. For "a<![CDATA[b]]>c" the second child is
                        // CDATA, so the result is "abc"; children whose value is null, such as
                        // elements, add nothing.
                        if(objNode.getNodeName().equals("SenderAddress") || objNode.getNodeName().equals("fclt_dscrt")){
                            StringBuilder objStringBuilder = new StringBuilder();
                            for(int i=1; i < objNode.getChildNodes().getLength(); i++){
                                Node objChild = objNode.getChildNodes().item(i);
                                if(objChild.getNodeValue() != null){
                                    objStringBuilder.append(objChild.getNodeValue());
                                }
                            }
                            strValue += objStringBuilder.toString();

                            Log.i("XmlService_NodeValues",strValue);
                        }
                    }
                }
            }
            else{
                Node objValue = objNode.getFirstChild();
                short sType = objValue.getNodeType();
                // A single child that is an element, a comment or another non-text node leaves the
                // node's own value in place, which is null for an element.
                if((Node.CDATA_SECTION_NODE == sType) || (Node.TEXT_NODE == sType)){
                    strValue = objValue.getNodeValue();
                }
            }
        }

        // The resolved text, which may be null, is wrapped in a CVariantX and written to the
        // variable at nRow, with -1 for values outside an array.
        setValueOfVariable(strVariable, new CVariantX(strValue), nRow);
    }   /* setStructValue */

    //====================================================================================================
    //:변수별 attrib node 에 바인딩 처리를 구현한다.
    //====================================================================================================
    protected void
    setStructAttribute(IStructDataNode pStructData, Node objNode, int nRow) {
        // Copies XML attributes into variables, using the definition's list of attribute-name to
        // variable pairs. Only pairs whose variable starts with "#" are used: for id mapped to
        // "#userId", the node's id attribute is written to userId at nRow, while a pair mapped to
        // "userId" or to an empty value is skipped.
        ArrayList<MapEntry> listAttribute 	= pStructData.getAttribute();

        if(null != listAttribute){
            for(MapEntry objEntry : listAttribute){
                String strAttribName 	= objEntry.getKey();		//attribute 이름이다. 이들의 값을 변수로 세팅한다.
                String strVariable 		= objEntry.getValue();	//attribute값/변수명.

                if(StringLib.isEmpty(strVariable)){
                    continue;
                }   /* if … strVariable */

                //명령형 접미어를 사용하지 않는다.
                if(0 != strVariable.indexOf("#")){
                    continue;
                }   /* if … Symbol_PoundA */

                strVariable = strVariable.substring(1);

                String strAttribValue = XmlLib.getAttribute(objNode, strAttribName);
                setValueOfVariable(strVariable, new CVariantX(strAttribValue), nRow);
            }   /* for … objEntry */

        }   /* if … listAttribute */

    }   /* setStructAttribute */

    //=============================================================================================
    // Id, Value, SubValue 매핑데이터 필요유무
    //=============================================================================================
    protected boolean
    isUseConditionList(IStructDataNode objStructData){
        // Returns true only for a non-null, non-empty condition list; callers use it to choose
        // between the filtered and the plain binding paths.
        boolean bResult = false;

        ArrayList<MapEntry> listConditionList = objStructData.getConditionList();
        if( (null != listConditionList) && (0 < listConditionList.size()) ){
            bResult = true;
        }	/* if … listConditionList */

        return bResult;
    }   /* isUseConditionList */

    //=============================================================================================
    // 조건 목록의 값과 node의 속성값이 일치하는지 비교한다.
    //=============================================================================================
    protected boolean
    matchConditionList(IStructDataNode pStructData, Node objNode, int nRow){
        // Passes unless some condition disagrees with an attribute of objNode. Entries with an
        // empty value, and attributes that are missing or empty on the node, are skipped, so a
        // node that has none of the listed attributes passes. A value starting with "#" is first
        // resolved through getRequestParameterValue at nRow.
        boolean bResult = true;

        ArrayList<MapEntry> listConditionList = pStructData.getConditionList();
        if(listConditionList != null) {
            for(MapEntry objEntry : listConditionList){
                String 	strKey 		= objEntry.getKey();	//키값이다. 이들의 값을 변수로 세팅한다.
                String 	strValue 	= objEntry.getValue();	//키에따른 값.

                //정의된 값이 없을 경우는 검사하지 않음.
                if(StringLib.isEmpty(strValue)){
                    continue;
                }

                //키에따른 값이 변수인 경우
                if(0 == strValue.indexOf("#")){
                    strValue = getRequestParameterValue(strValue.substring(1), strValue, nRow);
                }   /* if … Symbol_PoundA strCompValue */

                //Key값을 node의 속성에서 검색해서 가져옴
                String strKeyValue = XmlLib.getAttribute(objNode, strKey);
                if(StringLib.isEmpty(strKeyValue)){
                    continue;
                }
                else{
                    //value 값이 같지 않을 경우.
                    if(0 != strValue.compareTo(strKeyValue)){
                        // The comparison is exact and case-sensitive: for the condition type=A, a
                        // node with type="B" fails and one with type="A" passes.
                        bResult = false;
                        break;
                    }   /* if … nIdx strCompValue */
                }   /* else … strCompValue */
            }   /* if … listConditionList */

        }
        return bResult;
    }   /* matchConditionList */
    //=============================================================================================
    // 조건 목록의 값과 일치하는 하위 node가 있는지 비교한다.
    //=============================================================================================
    protected boolean
    matchConditionRow(IStructDataNode pStructData, Node objNode, int nRow){
        // Passes when at least one condition matches, meaning the child element named by the key
        // exists and its text equals the value exactly. A null or empty list, or one whose entries
        // all have empty values, gives false. For key code with value 01,
        // <row><code>01</code></row> passes.
        boolean bResult = false;

        ArrayList<MapEntry> listConditionList = pStructData.getConditionList();
        if(listConditionList != null) {
            for(MapEntry objEntry : listConditionList){
                String 	strKey 		= objEntry.getKey();	//키값이다. 이들의 값을 변수로 세팅한다.
                String 	strValue 	= objEntry.getValue();	//키에따른 값.

                //정의된 값이 없을 경우는 검사하지 않음.
                if(StringLib.isEmpty(strValue)){
                    continue;
                }

                //키에따른 값이 변수인 경우
                if(0 == strValue.indexOf("#")){
                    strValue 	= getRequestParameterValue(strValue.substring(1), strValue, nRow);
                }   /* if … Symbol_PoundA strCompValue */

                Node objChildNode = null;
                // A missing child means this entry does not count, and the loop moves on to the
                // next entry.
                if(null != (objChildNode = XmlLib.selectSingleChildNode(objNode, strKey))){
                    String strNodeValue = XmlLib.getTextValue(objChildNode);
                    if(0 == strValue.compareTo(strNodeValue)){
                        bResult = true;
                        break;
                    }	/* if … strCompValue IsEqual */
                }
            }   /* for … listConditionList */
        }   /* if … listConditionList */

        return bResult;
    }   /* matchConditionRow */

    @Override
    public
    String getSendParameterObject(StructDataObject objStructData, String strEncoding) {
        // Send struct type 2 skips XML and returns the output of getSendParameterText; every other
        // type serializes the send node list as an XML document.
        if(objStructData.getExtEnv(m_resR).getSendStructType() == 2){
            return getSendParameterText(objStructData, strEncoding);
        }

        ArrayList<IStructDataNode> listSendStructData = objStructData.getSendStructDataList();
        String strSendParam = "";

        XmlSerializer objSoap = Xml.newSerializer();
        StringWriter objWriterSoap = new StringWriter();
        try {
            objSoap.setOutput(objWriterSoap);
            // startDocument writes the XML declaration, with strEncoding and standalone set, ahead
            // of any element.
            objSoap.startDocument(strEncoding, true);

            // Send nodes are written one after another at the top level, so a list with more than
            // one entry produces more than one root element.
            for(IStructDataNode pNode : listSendStructData){
                //Recursive
                writeXmlSerialize(pNode, objSoap);
            }   /* for … pNode */

            objSoap.flush();
            // flush pushes pending output into the StringWriter, so the buffer is read only after
            // it. An IOException anywhere returns "" instead of a partial document.
            strSendParam = new String(objWriterSoap.getBuffer());
        }
        catch (IOException e) {
            e.printStackTrace();
            return "";
        }   /* try … catch */

        return strSendParam;
    }   /* getSendParameterObject */

    protected void
    writeXmlSerialize(IStructDataNode pNode, XmlSerializer objSoap) throws IOException {
        // Writes one definition node as an element named by its key, with its attributes, its
        // resolved text and its children, recursing through the whole tree. The start tag opened
        // here is closed after all children, so the XML has the same structure as the definition
        // tree.
        String strNodeName 	= pNode.getKey();
        String strVariable 	= pNode.getVariable();

        //NODE 작성
        objSoap.startTag(null, strNodeName);

        ArrayList<MapEntry> listAttrib = pNode.getAttribute();
        for(MapEntry objAttrib : listAttrib){
            //키값.
            String 	strKey 		= objAttrib.getKey();
            //변수명.
            String 	strNodeVariable 	= objAttrib.getValue();

            // Attribute values are written exactly as stored; unlike the element text, a "#" value
            // is not resolved into a parameter value here.
            objSoap.attribute(null, strKey, strNodeVariable);
        }   /* for … objAttrib */

        if( (null != strVariable) && (0 < strVariable.length()) ){
            //'#' 연산 처리.
            if('#' == strVariable.charAt(0)){
                // A "#" variable is replaced by its request parameter value, looked up without a
                // row number because this node is not an array row.
                strVariable = getRequestParameterValue(strVariable.substring(1), strVariable);
            }   /* if … Symbol_PoundA */
            else{
                //Global Info 변수인 경우 저장된 값을 가져온다.
                if(strVariable.contains(m_resR.getString(R.string.msg_socketservice_1))){
                    // A name that contains the resource text msg_socketservice_1 is treated as a
                    // global info reference: its first five characters are dropped and the rest is
                    // looked up with CScriptApp, giving "" when no such entry exists. Any other
                    // text is sent as it stands.
                    strVariable = strVariable.substring(5);
                    if(CScriptApp.containsGlobalInfo(strVariable) == true){
                        strVariable = CScriptApp.lookupGlobalInfo(strVariable);
                    }
                    else{
                        strVariable = "";
                    }
                }
            }

            //CDATA로 전송처리.
            if(pNode.getDataType() == 12){
                // Data type 12 sends the text as a CDATA section, which XmlSerializer writes
                // without escaping; other types go through text, which escapes markup characters
                // such as < and &.
                objSoap.cdsect(strVariable);
            }	/* if … nSel */
            else{
                objSoap.text(strVariable);
            }
        }   /* if … strVariable */

        //Node 하부의 Node가 array type 인 경우 index 값을 추출해준다.
        CObArray arrChild = pNode.getValueList();
        if (arrChild != null){
            for (int nCount = 0; nCount < arrChild.size(); nCount ++){
                IStructDataNode pChildNode = (IStructDataNode)arrChild.get(nCount);

                // The parent's value type decides: when this node has type 3, every child is
                // expanded as an array, and the child's own type is not consulted.
                int nValueType 	= pNode.getValueType();

                if(nValueType == 3){
                    // Each child is written once for every row that getRequestArrayCount reports,
                    // with the row index passed down. A count of 2 writes the child twice, with
                    // rows 0 and 1, and a count of 0 writes nothing.
                    int nRowCount = getRequestArrayCount(pChildNode);
                    for(int nIndex=0; nIndex < nRowCount; nIndex++){
                        writeXmlArrayDocument(pChildNode, objSoap, nIndex);
                    }
                }
                else{
                    //Recursive
                    writeXmlSerialize(pChildNode, objSoap);
                }
            }
        }

        objSoap.endTag(null, strNodeName);

        return;

    }   /* writeXmlSerialize */

    protected void
    writeXmlArrayDocument(IStructDataNode pNode, XmlSerializer objSoap, int nRow) throws IllegalArgumentException, IllegalStateException, IOException {
        // Writes one array row of a definition node. It follows writeXmlSerialize but resolves "#"
        // variables at nRow and passes the same row to every descendant. Nested type 3 nodes are
        // not expanded again, and text without "#" is written as it stands, with no global info
        // lookup.
        String strNodeName = pNode.getKey();
        String strVariable = pNode.getVariable();

        //NODE 작성
        objSoap.startTag(null, strNodeName);

        ArrayList<MapEntry> listAttrib = pNode.getAttribute();
        for(MapEntry objAttrib : listAttrib){
            //키값.
            String 	strKey 		= objAttrib.getKey();
            //변수명.
            String 	strNodeVariable 	= objAttrib.getValue();

            objSoap.attribute(null, strKey, strNodeVariable);
        }   /* for … objAttrib */

        if( (null != strVariable) && (0 < strVariable.length()) ){
            //'#' 연산 처리.
            if('#' == strVariable.charAt(0)){
                strVariable = getRequestParameterValue(strVariable.substring(1), strVariable, nRow);
            }   /* if … Symbol_PoundA */

            //CDATA로 전송처리.
            if(pNode.getDataType() == 12){
                objSoap.cdsect(strVariable);
            }	/* if … nSel */
            else{
                objSoap.text(strVariable);
            }
        }   /* if … strVariable */

        //하부의 Node에도 같은 row 값을 전달한다.
        CObArray arrChild = pNode.getValueList();
        if (arrChild != null){
            for (int nCount = 0; nCount < arrChild.size(); nCount ++){
                IStructDataNode pChildNode = (IStructDataNode)arrChild.get(nCount);
                //Recursive
                writeXmlArrayDocument(pChildNode, objSoap, nRow);
            }
        }

        objSoap.endTag(null, strNodeName);

        return;
    }   /* writeXmlArrayDocument */
}   /* XmlService */
