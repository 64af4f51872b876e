package stubs;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.pqcore.db.dbmanager.BlobInfo;
import com.bralador.pqcore.db.dbmanager.CursorInfo;
import com.bralador.pqcore.define.service.SERVICE_DEFINE;
import com.bralador.pqcore.param.DataServiceParameter;
import com.bralador.pqcore.param.GlobalInfoParameter;
import com.bralador.pqcore.param.MobileServiceParameter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the application server that the app's service clients talk to (the real one can't be had):
 * Login.do, GlobalInfoService.do, MobileService.do, PortalService.do, DataService.do, EnterpriseService.do and
 * the designer's Emulate.do and the struct-data relay Mbiz.do, each answered in the format its client reads. Users, departments, global settings and the
 * tables that models read are in an H2 database (MSSQLServer mode, database TOP_COMM, schema dbo) seeded
 * from a SQL file; the SQL that the app sends runs on it for real. Runs on 127.0.0.1; the endpoint is the
 * last part of the path, so the server URL may carry any context path.
 * It speaks HTTP/1.1 itself over a ServerSocket: com.sun.net.httpserver writes the header name JSESSIONID
 * as "Jsessionid", and on the JDK the login client looks the header up by its exact name.
 * Start: AppServer <port> <seed.sql> (the README runs it).
 */
public class AppServer
{
    /** One login: its password key, the user once logged in, its DB connection and the models it opened */
    private static class Session
    {
        String m_strId;
        int m_nKey;
        String m_strUserId;
        Connection m_objConn;
        HashMap<String, String> m_mapModel = new HashMap<>();
        HashMap<String, Boolean> m_mapCanTransaction = new HashMap<>();
    }

    private static AppServer s_objServer;
    /** The location that the last data request carried ("latitude,longitude"), kept for the tests to read */
    public static String s_strLocation = null;

    private final ServerSocket m_objSocket;
    private final Thread m_objAcceptThread;
    private final String m_strDbUrl = "jdbc:h2:mem:TOP_COMM;MODE=MSSQLServer";
    private final Connection m_objConn;
    private final File m_fileDir;
    private final HashMap<String, Session> m_mapSession = new HashMap<>();
    /** The pictures' files uploaded (ups/Upload.do) and served back (ups/Download.do?FileName=), by file name */
    private final HashMap<String, byte[]> m_mapFile = new HashMap<>();
    private final Random m_objRandom = new Random();
    private long m_lModelUID = System.currentTimeMillis();
    private int m_nEmulState = 0;	// 0 stopped, 1 prepared (startEmulating), 2 running (starting)

    private AppServer(int nPort, String strSeedFile) throws IOException, SQLException
    {
        m_fileDir = new File(strSeedFile).getAbsoluteFile().getParentFile();
        // registers the driver of this class loader: DriverManager won't hand a test one that another Robolectric sandbox loaded
        org.h2.Driver.load();
        m_objConn = DriverManager.getConnection(m_strDbUrl);
        PreparedStatement objStmt = m_objConn.prepareStatement("RUNSCRIPT FROM ?");
        objStmt.setString(1, strSeedFile);
        objStmt.execute();
        m_objSocket = new ServerSocket(nPort, 50, InetAddress.getByName("127.0.0.1"));

        m_objAcceptThread = new Thread(this::accept, "AppServer");
        m_objAcceptThread.setDaemon(true);
        m_objAcceptThread.start();
    }

    /** Starts the stand-in (a running one is stopped first, so the data is fresh) and returns its port; 0 takes a free one. */
    public static synchronized int start(int nPort, String strSeedFile) throws IOException, SQLException
    {
        stop();
        s_objServer = new AppServer(nPort, strSeedFile);
        return s_objServer.m_objSocket.getLocalPort();
    }

    public static synchronized void stop()
    {
        if (s_objServer == null)
            return;
        try {
            s_objServer.m_objSocket.close();
            // the port is free only once the accept thread has left accept(): till then a connection can still be taken
            s_objServer.m_objAcceptThread.join();
            synchronized (s_objServer) {
                for (Session objSession : s_objServer.m_mapSession.values())
                    if (objSession.m_objConn != null)
                        objSession.m_objConn.close();
                s_objServer.m_objConn.close();
            }
        }
        catch (IOException | SQLException | InterruptedException e) {
            e.printStackTrace();
        }
        s_objServer = null;
    }

    public static void main(String[] args) throws Exception
    {
        int nPort = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("AppServer on http://127.0.0.1:" + nPort + "/");
        Thread.currentThread().join();
    }

    private void accept()
    {
        while (!m_objSocket.isClosed()) {
            try {
                Socket objClient = m_objSocket.accept();
                // a thread each: the clients open connections that never send a request
                Thread objThread = new Thread(() -> serve(objClient));
                objThread.setDaemon(true);
                objThread.start();
            }
            catch (IOException e) {
                // closed
            }
        }
    }

    /** One request, one answer, then the connection closes. */
    private void serve(Socket objClient)
    {
        try (Socket objSocket = objClient) {
            objSocket.setSoTimeout(60000);
            InputStream objIn = new BufferedInputStream(objSocket.getInputStream());
            String strLine = readLine(objIn);
            if (strLine == null || strLine.isEmpty())
                return;
            String strTarget = strLine.split(" ")[1];
            String strSession = "";
            int nLength = 0;
            while (!(strLine = readLine(objIn)).isEmpty()) {
                int nColon = strLine.indexOf(':');
                String strName = strLine.substring(0, nColon).trim();
                String strValue = strLine.substring(nColon + 1).trim();
                if (strName.equalsIgnoreCase("Content-Length"))
                    nLength = Integer.parseInt(strValue);
                else if (strName.equalsIgnoreCase("Cookie"))
                    for (String strCookie : strValue.split(";"))
                        if (strCookie.trim().startsWith("JSESSIONID="))
                            strSession = strCookie.trim().substring(11);
            }
            byte[] arBody = objIn.readNBytes(nLength);

            int nQuery = strTarget.indexOf('?');
            String strPath = nQuery < 0 ? strTarget : strTarget.substring(0, nQuery);
            String strName = strPath.substring(strPath.lastIndexOf('/') + 1);
            HashMap<String, String> mapQuery = parseQuery(nQuery < 0 ? "" : strTarget.substring(nQuery + 1));

            String[] arNewSession = {null};
            byte[] arReply;
            synchronized (this) {
                arReply = handle(strName, mapQuery, strSession, arBody, arNewSession);
            }

            StringBuilder sbHead = new StringBuilder(arReply != null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 404 Not Found\r\n");
            if (arReply == null)
                arReply = new byte[0];
            if (arNewSession[0] != null)
                sbHead.append("JSESSIONID: ").append(arNewSession[0]).append("\r\n");
            sbHead.append("Content-Length: ").append(arReply.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream objOut = objSocket.getOutputStream();
            objOut.write(sbHead.toString().getBytes(StandardCharsets.ISO_8859_1));
            objOut.write(arReply);
            objOut.flush();
        }
        catch (Exception e) {
            // the client went away
        }
    }

    private static String readLine(InputStream objIn) throws IOException
    {
        ByteArrayOutputStream objLine = new ByteArrayOutputStream();
        int nChar;
        while ((nChar = objIn.read()) != '\n') {
            if (nChar < 0)
                return objLine.size() == 0 ? null : objLine.toString(StandardCharsets.ISO_8859_1);
            if (nChar != '\r')
                objLine.write(nChar);
        }
        return objLine.toString(StandardCharsets.ISO_8859_1);
    }

    /** The clients encode no value, so a value runs up to the next '&' (the first '=' ends the name). */
    private static HashMap<String, String> parseQuery(String strQuery)
    {
        HashMap<String, String> mapQuery = new HashMap<>();
        for (String strPair : strQuery.split("&")) {
            int nEqual = strPair.indexOf('=');
            if (nEqual > 0)
                mapQuery.put(strPair.substring(0, nEqual), strPair.substring(nEqual + 1));
        }
        return mapQuery;
    }

    /** The answer's body, or null for 404. */
    private byte[] handle(String strName, HashMap<String, String> mapQuery, String strSession, byte[] arBody, String[] arNewSession) throws Exception
    {
        Session objSession = m_mapSession.get(strSession);
        switch (strName) {
            case "Login.do":
                return text(login(mapQuery, objSession, arNewSession));
            case "GlobalInfoService.do": {
                GlobalInfoParameter objParam = (GlobalInfoParameter) readObject(arBody);
                if (objParam.getService() == SERVICE_DEFINE.GLOBALINFO) {
                    ResultSet objRs = m_objConn.createStatement().executeQuery("SELECT NAME, VAL FROM dbo.TOP_GLOBAL");
                    while (objRs.next())
                        objParam.getGlobalInfo().put(objRs.getString(1), objRs.getString(2));
                }
                return writeObject(objParam);
            }
            case "MobileService.do":
                return writeObject(mobileService((MobileServiceParameter) readObject(arBody), objSession));
            case "PortalService.do": {
                // the form body comes serialised as a byte array
                HashMap<String, String> mapForm = parseQuery(new String((byte[]) readObject(arBody), StandardCharsets.UTF_8));
                if (!"executeCloseModel".equals(mapForm.get("ServiceName")))
                    return null;
                String strUID = mapForm.get("ModelUID");
                return text(objSession != null && objSession.m_mapModel.remove(strUID) != null ? "Y" : "No open model " + strUID);
            }
            case "DataService.do": {
                s_strLocation = mapQuery.get("location");
                // a session that is not logged in (or has expired) gets a page instead of an answer, which makes the app log in again
                if (objSession == null || objSession.m_strUserId == null)
                    return text("The session is not logged in");
                DataServiceParameter objParam = (DataServiceParameter) readObject(arBody);
                try {
                    // a login to the department's database TOP_COMM works in its schema dbo
                    if (objSession.m_objConn == null)
                        objSession.m_objConn = DriverManager.getConnection(m_strDbUrl + ";SCHEMA=dbo");
                    dataService(objParam, objSession);
                }
                catch (SQLException e) {
                    objParam.setIsOccurException(true);
                    objParam.setExceptionMessage(e.getMessage());
                }
                return writeObject(objParam);
            }
            case "EnterpriseService.do":
                return enterpriseService(arBody, objSession != null && objSession.m_strUserId != null);
            case "Emulate.do":
                return emulate(mapQuery.get("sn"));
            case "Mbiz.do":
                return relay(mapQuery, arBody);
            case "Upload.do":
                return upload(arBody);
            case "Download.do":
                return m_mapFile.get(mapQuery.get("FileName"));
            case "getRestDeInfo":
                return holiday(mapQuery);
            default:
                return null;
        }
    }

    /** getKey gives the session and the key; login checks the user with the key-decoded password: "Y" or why not. */
    private String login(HashMap<String, String> mapQuery, Session objSession, String[] arNewSession) throws SQLException
    {
        String strService = mapQuery.get("ServiceName");
        if ("getKey".equals(strService)) {
            if (objSession == null) {
                objSession = new Session();
                objSession.m_strId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                m_mapSession.put(objSession.m_strId, objSession);
            }
            arNewSession[0] = objSession.m_strId;
            // below 128, so that an ASCII password stays ASCII whatever charset the client encodes with
            objSession.m_nKey = 1 + m_objRandom.nextInt(127);
            return String.valueOf(objSession.m_nKey);
        }
        if (!"login".equals(strService))
            return null;
        if (objSession == null)
            return "Ask for a key first";
        // a refusal leaves the session logged out
        objSession.m_strUserId = null;

        String strId = mapQuery.get("userId");
        if ("Y".equals(mapQuery.get("encrypt")))
            strId = decode(strId, objSession.m_nKey);
        PreparedStatement objStmt = m_objConn.prepareStatement("SELECT PASSWORD FROM dbo.TOP_USER WHERE USER_ID = ?");
        objStmt.setString(1, strId);
        ResultSet objRs = objStmt.executeQuery();
        if (!objRs.next())
            return "Unknown user " + strId;
        if (!objRs.getString(1).equals(decode(mapQuery.get("password"), objSession.m_nKey)))
            return "Wrong password";
        objSession.m_strUserId = strId;
        return "Y";
    }

    /** The login's encoding undone: '-' back to '+', Base64, then each character XOR the key's low byte. */
    private static String decode(String strText, int nKey)
    {
        String strXor = new String(Base64.getDecoder().decode(strText.replace('-', '+')), StandardCharsets.UTF_8);
        StringBuilder sbText = new StringBuilder();
        for (int i = 0; i < strXor.length(); i++)
            sbText.append((char) (strXor.charAt(i) ^ (nKey & 0xFF)));
        return sbText.toString();
    }

    /** A model UID for a logged-in session (empty otherwise, which makes the app log in again); the department table. */
    private MobileServiceParameter mobileService(MobileServiceParameter objParam, Session objSession) throws SQLException
    {
        if ("TransactionManagerForAndroid".equals(objParam.getServiceName())) {
            if (objSession != null && objSession.m_strUserId != null) {
                String strUID = String.valueOf(++m_lModelUID);
                objSession.m_mapModel.put(strUID, objParam.getModelName());
                objParam.setModelUID(strUID);
            }
        }
        else if ("GetDepList".equals(objParam.getServiceName()))
            objParam.setResultTable(toTable(m_objConn.createStatement().executeQuery("SELECT S01, S02, S03, S04, S05 FROM dbo.TOP_DEP ORDER BY S01"), 0, 0, null));
        return objParam;
    }

    /** Runs one DataService event on the session's connection and fills the answer into objParam. */
    private void dataService(DataServiceParameter objParam, Session objSession) throws SQLException
    {
        Connection objConn = objSession.m_objConn;
        switch (objParam.getEventName()) {
            case "Scalar": {
                ResultSet objRs = objConn.createStatement().executeQuery(objParam.getQuery());
                objParam.setResultScalar(objRs.next() ? objRs.getString(1) : null);
                break;
            }
            case "DataRow": {
                JBinDataTable objTable = toTable(objConn.createStatement().executeQuery(objParam.getQuery()), 0, 1, null);
                objParam.setResultDataRow(objTable.rowCount > 0 ? objTable.rowData[0] : null);
                break;
            }
            case "DataTable":
                objParam.setResultDataTable(toTable(objConn.createStatement().executeQuery(objParam.getQuery()), 0, 0, null));
                break;
            case "OpenBlob": {
                ResultSet objRs = objConn.createStatement().executeQuery(objParam.getQuery());
                objParam.setResultBlob(objRs.next() ? objRs.getBytes(1) : null);
                break;
            }
            case "executeBlob": {
                BlobInfo objBlob = objParam.getBlobInfo();
                PreparedStatement objStmt = objConn.prepareStatement("UPDATE " + objBlob.getTable() + " SET " + objBlob.getField() + " = ? WHERE " + objBlob.getWhere());
                objStmt.setBytes(1, objBlob.getData());
                objStmt.executeUpdate();
                break;
            }
            case "Transaction":
                objConn.createStatement().executeUpdate(objParam.getQuery());
                break;
            case "TransactionKey": {
                // the key the database made for the row, else the one sent
                Statement objStmt = objConn.createStatement();
                objStmt.executeUpdate(objParam.getQuery(), Statement.RETURN_GENERATED_KEYS);
                ResultSet objRs = objStmt.getGeneratedKeys();
                if (objRs.next())
                    objParam.setRealValue(objRs.getString(1));
                break;
            }
            case "TransactionEx": {
                // all or none; inside a begun transaction they join it
                boolean bAutoCommit = objConn.getAutoCommit();
                objConn.setAutoCommit(false);
                try {
                    for (String strQuery : objParam.getQueryArray())
                        objConn.createStatement().executeUpdate(strQuery);
                    if (bAutoCommit)
                        objConn.commit();
                }
                catch (SQLException e) {
                    if (bAutoCommit)
                        objConn.rollback();
                    throw e;
                }
                finally {
                    objConn.setAutoCommit(bAutoCommit);
                }
                break;
            }
            case "TransactionBegin":
                objConn.setAutoCommit(false);
                break;
            case "TransactionCommit":
                objConn.commit();
                break;
            case "TransactionRollback":
                objConn.rollback();
                break;
            case "TranactionFinally":
                // what was neither committed nor rolled back is dropped
                if (!objConn.getAutoCommit()) {
                    objConn.rollback();
                    objConn.setAutoCommit(true);
                }
                break;
            case "SetCanTransaction":
                objSession.m_mapCanTransaction.put(objParam.getUniqueID(), objParam.getCanTransaction());
                break;
            case "GetCanTransaction":
                objParam.setCanTransaction(objSession.m_mapCanTransaction.getOrDefault(objParam.getUniqueID(), false));
                break;
            case "Procedure": {
                // the query names the procedure; each parameter row is {name, value, ...}
                String[][] arParams = objParam.getProcedureParams() != null ? objParam.getProcedureParams() : new String[0][];
                StringBuilder sbCall = new StringBuilder("{call " + objParam.getQuery() + "(");
                for (int i = 0; i < arParams.length; i++)
                    sbCall.append(i == 0 ? "?" : ", ?");
                CallableStatement objStmt = objConn.prepareCall(sbCall.append(")}").toString());
                for (int i = 0; i < arParams.length; i++)
                    objStmt.setString(i + 1, arParams[i][1]);
                objParam.setResultDataTable(toTable(objStmt.executeQuery(), 0, 0, null));
                break;
            }
            case "Cursor": {
                // action 0 opens (the query moves into the cursor), the others give the next page
                CursorInfo objCursor = objParam.getCursorInfo();
                if (objCursor.getCursorAction() == 0) {
                    objCursor.setQuery(objParam.getQuery());
                    objCursor.setModuleKey(objParam.getModuleKey());
                    objCursor.setCursorPosition(0);
                }
                boolean[] arRemain = {false};
                JCursorDBTable objPage = new JCursorDBTable();
                objPage.TABLE = toTable(objConn.createStatement().executeQuery(objCursor.getQuery()), objCursor.getCursorPosition(), objCursor.getPageSize(), arRemain);
                objPage.CURSOR_REMAIN = arRemain[0];
                objCursor.setCursorPosition(objCursor.getCursorPosition() + objPage.TABLE.rowCount);
                objCursor.setCursorRemain(arRemain[0]);
                objParam.setResultCursorTable(objPage);
                break;
            }
            default:
                throw new SQLException("Unknown event " + objParam.getEventName());
        }
    }

    /** nCount rows (0: all) from row nSkip; arRemain[0] tells whether more follow. */
    private static JBinDataTable toTable(ResultSet objRs, int nSkip, int nCount, boolean[] arRemain) throws SQLException
    {
        JBinDataTable objTable = new JBinDataTable();
        objTable.colCount = objRs.getMetaData().getColumnCount();
        ArrayList<Object[]> listRow = new ArrayList<>();
        for (int nRow = 0; objRs.next(); nRow++) {
            if (nRow < nSkip)
                continue;
            if (nCount > 0 && listRow.size() == nCount) {
                if (arRemain != null)
                    arRemain[0] = true;
                break;
            }
            Object[] arRow = new Object[objTable.colCount];
            for (int i = 0; i < arRow.length; i++)
                arRow[i] = objRs.getObject(i + 1);
            listRow.add(arRow);
        }
        objRs.close();
        objTable.rowData = listRow.toArray(new Object[0][]);
        objTable.rowCount = objTable.rowData.length;
        return objTable;
    }

    /**
     * EnterpriseService.do: the statements of the request's WebQuery run on the stand-in's data, each ":VAR" bound to the
     * value of the request's atom VAR. DATATABLE answers {@code <Response><Service Result="Y"/><WebQuery Cols="n"><Row><Col>}
     * (text, "" for null); TRANSACTIONEX runs all or none; a failure answers Result="N" and its Message. OPENBLOB
     * answers the bytes of the first column of the first row, or 404. A session that has not logged in through Login.do
     * is refused the same way.
     */
    private byte[] enterpriseService(byte[] arBody, boolean bLoggedIn) throws Exception
    {
        Document objAnswer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element objResponse = (Element) objAnswer.appendChild(objAnswer.createElement("Response"));
        Element objService = (Element) objResponse.appendChild(objAnswer.createElement("Service"));
        String strEvent = "";
        try {
            Element objModel = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(arBody))
                    .getDocumentElement().getElementsByTagName("Model").item(0);
            HashMap<String, String> mapAtom = new HashMap<>();
            NodeList listItem = objModel.getElementsByTagName("Item");
            for (int i = 0; i < listItem.getLength(); i++)
                mapAtom.put(((Element) listItem.item(i)).getAttribute("Var"), listItem.item(i).getTextContent());
            Element objQuery = (Element) objModel.getElementsByTagName("WebQuery").item(0);
            strEvent = objQuery.getAttribute("Event");
            if (!bLoggedIn)
                throw new SQLException("The session is not logged in");
            NodeList listQuery = objQuery.getElementsByTagName("Query");
            switch (strEvent) {
                case "TRANSACTIONEX":
                    m_objConn.setAutoCommit(false);
                    try {
                        for (int i = 0; i < listQuery.getLength(); i++)
                            prepare(listQuery.item(i).getTextContent(), mapAtom).executeUpdate();
                        m_objConn.commit();
                    }
                    catch (SQLException e) {
                        m_objConn.rollback();
                        throw e;
                    }
                    finally {
                        m_objConn.setAutoCommit(true);
                    }
                    break;
                case "OPENBLOB": {
                    ResultSet objRs = prepare(listQuery.item(0).getTextContent(), mapAtom).executeQuery();
                    return objRs.next() ? objRs.getBytes(1) : null;
                }
                default: {
                    JBinDataTable objTable = toTable(prepare(listQuery.item(0).getTextContent(), mapAtom).executeQuery(), 0, 0, null);
                    Element objRows = (Element) objResponse.appendChild(objAnswer.createElement("WebQuery"));
                    objRows.setAttribute("Cols", String.valueOf(objTable.colCount));
                    for (Object[] arRow : objTable.rowData) {
                        Element objRow = (Element) objRows.appendChild(objAnswer.createElement("Row"));
                        for (Object objValue : arRow)
                            objRow.appendChild(objAnswer.createElement("Col")).setTextContent(objValue == null ? "" : objValue.toString());
                    }
                }
            }
            objService.setAttribute("Result", "Y");
        }
        catch (Exception e) {
            if ("OPENBLOB".equals(strEvent))
                return null;
            objService.setAttribute("Result", "N");
            objService.setAttribute("Message", String.valueOf(e.getMessage()));
        }
        StringWriter objText = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(objAnswer), new StreamResult(objText));
        return text(objText.toString());
    }

    /** The statement on the stand-in's connection, each ":VAR" made a parameter set to the atom's value. */
    private PreparedStatement prepare(String strQuery, HashMap<String, String> mapAtom) throws SQLException
    {
        Matcher objMatch = Pattern.compile(":(\\w+)").matcher(strQuery);
        ArrayList<String> listValue = new ArrayList<>();
        while (objMatch.find()) {
            if (!mapAtom.containsKey(objMatch.group(1)))
                throw new SQLException("No atom " + objMatch.group(1) + " in the request");
            listValue.add(mapAtom.get(objMatch.group(1)));
        }
        PreparedStatement objStmt = m_objConn.prepareStatement(objMatch.replaceAll("?"));
        for (int i = 0; i < listValue.size(); i++)
            objStmt.setString(i + 1, listValue.get(i));
        return objStmt;
    }

    /** The designer's emulation: prepare, start and stop it; while it runs, its login, department and model. */
    private byte[] emulate(String strService) throws SQLException, IOException
    {
        ResultSet objRs = m_objConn.createStatement().executeQuery("SELECT E.USER_ID, U.PASSWORD, U.DEP_CODE, E.MODEL_FILE, D.S02, D.S03, D.S04, D.S05"
                + " FROM dbo.TOP_EMULATE E JOIN dbo.TOP_USER U ON U.USER_ID = E.USER_ID JOIN dbo.TOP_DEP D ON D.S01 = U.DEP_CODE");
        if (!objRs.next())
            return text("No emulation is set up");
        File fileModel = new File(m_fileDir, objRs.getString(4));

        switch (strService == null ? "" : strService) {
            case "startEmulating":
                if (!fileModel.isFile())
                    return text("No model " + fileModel.getName());
                m_nEmulState = 1;
                return text("Y");
            case "starting":
                if (m_nEmulState == 0)
                    return text("The emulation is not prepared");
                m_nEmulState = 2;
                return text("Y");
            case "stop":
                m_nEmulState = 0;
                return text("Y");
            case "logininfo":
                // user$password$department
                return text(m_nEmulState == 2 ? objRs.getString(1) + "$" + objRs.getString(2) + "$" + objRs.getString(3) : "");
            case "depinfo":
                // code$name$db$moduleKey$dbKind, as UserInfo.setDepInfo reads it
                return text(m_nEmulState == 2 ? objRs.getString(3) + "$" + objRs.getString(5) + "$" + objRs.getString(6) + "$" + objRs.getString(7) + "$" + objRs.getInt(8) : "");
            case "model":
                return m_nEmulState == 2 ? Files.readAllBytes(fileModel.toPath()) : null;
            default:
                return null;
        }
    }

    /**
     * The struct-data relay: calls the web service _url by _method with the Base64 query _q, the content type _ct, the
     * body up to the cookie separator and the cookie after it; answers its body, then the separator and the cookies it
     * set (null, 404, when it failed). JsonService and TextService/XmlService send separators of their own, each five
     * dashes, letters joined by '-' and five dashes: the answer takes the one that the request held (JsonService's when
     * it held none).
     */
    private static byte[] relay(HashMap<String, String> mapQuery, byte[] arBody) throws IOException
    {
        String strSeparator = "-----a-c-m-e-c-o-r-p-----";
        String strQuery = new String(Base64.getDecoder().decode(mapQuery.get("_q")), StandardCharsets.UTF_8);
        String strUrl = URLDecoder.decode(mapQuery.get("_url"), StandardCharsets.UTF_8);
        HttpURLConnection objConn = (HttpURLConnection) new URL(strQuery.isEmpty() ? strUrl : strUrl + "?" + strQuery).openConnection();
        objConn.setRequestMethod(mapQuery.get("_method"));
        String strBody = new String(arBody, StandardCharsets.UTF_8);
        Matcher objSeparator = Pattern.compile("-----[a-z](-[a-z])*-----").matcher(strBody);
        if (objSeparator.find()) {
            strSeparator = objSeparator.group();
            objConn.setRequestProperty("Cookie", strBody.substring(objSeparator.end()));
            strBody = strBody.substring(0, objSeparator.start());
        }
        if (objConn.getRequestMethod().equals("POST")) {
            objConn.setRequestProperty("Content-Type", mapQuery.get("_ct"));
            objConn.setDoOutput(true);
            objConn.getOutputStream().write(strBody.getBytes(StandardCharsets.UTF_8));
        }
        if (objConn.getResponseCode() >= 400)
            return null;
        byte[] arReply = objConn.getInputStream().readAllBytes();
        List<String> listCookie = null;
        for (Map.Entry<String, List<String>> objHeader : objConn.getHeaderFields().entrySet())
            if ("Set-Cookie".equalsIgnoreCase(objHeader.getKey()))
                listCookie = objHeader.getValue();
        return listCookie == null ? arReply : (new String(arReply, StandardCharsets.UTF_8) + strSeparator + String.join(";", listCookie)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The public holiday service (SpcdeInfoService/getRestDeInfo?ServiceKey=&solYear=yyyy&solMonth=MM): the holidays
     * of dbo.TOP_HOLIDAY in that month of the year as {@code <response><header><resultCode>00</resultCode>
     * <resultMsg/></header><body><items><item><dateName/><locdate>yyyyMMdd</locdate>...}; a key that
     * dbo.TOP_HOLIDAY_KEY doesn't hold answers resultCode 30 and no body.
     */
    private byte[] holiday(HashMap<String, String> mapQuery) throws Exception
    {
        PreparedStatement objStmt = m_objConn.prepareStatement("SELECT COUNT(*) FROM dbo.TOP_HOLIDAY_KEY WHERE SERVICE_KEY = ?");
        objStmt.setString(1, mapQuery.get("ServiceKey"));
        ResultSet objRs = objStmt.executeQuery();
        boolean bKey = objRs.next() && objRs.getInt(1) > 0;
        Document objAnswer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element objResponse = (Element) objAnswer.appendChild(objAnswer.createElement("response"));
        Element objHeader = (Element) objResponse.appendChild(objAnswer.createElement("header"));
        objHeader.appendChild(objAnswer.createElement("resultCode")).setTextContent(bKey ? "00" : "30");
        objHeader.appendChild(objAnswer.createElement("resultMsg")).setTextContent(bKey ? "NORMAL SERVICE." : "SERVICE_KEY_IS_NOT_REGISTERED_ERROR");
        if (bKey) {
            Element objItems = (Element) objResponse.appendChild(objAnswer.createElement("body")).appendChild(objAnswer.createElement("items"));
            objStmt = m_objConn.prepareStatement("SELECT MONTH_DAY, DATE_NAME FROM dbo.TOP_HOLIDAY WHERE LEFT(MONTH_DAY, 2) = ? ORDER BY MONTH_DAY");
            objStmt.setString(1, mapQuery.get("solMonth"));
            objRs = objStmt.executeQuery();
            while (objRs.next()) {
                Element objItem = (Element) objItems.appendChild(objAnswer.createElement("item"));
                objItem.appendChild(objAnswer.createElement("dateKind")).setTextContent("01");
                objItem.appendChild(objAnswer.createElement("dateName")).setTextContent(objRs.getString(2));
                objItem.appendChild(objAnswer.createElement("isHoliday")).setTextContent("Y");
                objItem.appendChild(objAnswer.createElement("locdate")).setTextContent(mapQuery.get("solYear") + objRs.getString(1));
            }
        }
        StringWriter objText = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(objAnswer), new StreamResult(objText));
        return text(objText.toString());
    }

    /**
     * ups/Upload.do: a multipart post (delimited by its first line); the bytes of its part "file" are kept under the
     * text of its part "filename". An empty answer, or 404 when either part is missing.
     */
    private byte[] upload(byte[] arBody)
    {
        String strBody = "\r\n" + new String(arBody, StandardCharsets.ISO_8859_1);
        String strDelimiter = strBody.substring(0, strBody.indexOf("\r\n", 2));
        String strName = null;
        byte[] arFile = null;
        for (String strPart : strBody.split(Pattern.quote(strDelimiter))) {
            int nData = strPart.indexOf("\r\n\r\n");
            if (nData < 0)
                continue;
            byte[] arData = strPart.substring(nData + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (strPart.substring(0, nData).contains("name=\"filename\""))
                strName = new String(arData, StandardCharsets.UTF_8);
            else if (strPart.substring(0, nData).contains("name=\"file\""))
                arFile = arData;
        }
        if (strName == null || arFile == null)
            return null;
        m_mapFile.put(strName, arFile);
        return new byte[0];
    }

    private static byte[] text(String strText)
    {
        return strText == null ? null : strText.getBytes(StandardCharsets.UTF_8);
    }

    private static Object readObject(byte[] arBody) throws IOException, ClassNotFoundException
    {
        return new ObjectInputStream(new ByteArrayInputStream(arBody)).readObject();
    }

    private static byte[] writeObject(Object objReply) throws IOException
    {
        ByteArrayOutputStream objBytes = new ByteArrayOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(objBytes);
        objOut.writeObject(objReply);
        objOut.close();
        return objBytes.toByteArray();
    }
}
