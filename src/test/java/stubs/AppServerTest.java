package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.lib.library.SecurityLib;
import com.bralador.pqcore.db.dbmanager.BlobInfo;
import com.bralador.pqcore.db.dbmanager.CursorInfo;
import com.bralador.pqcore.define.service.SERVICE_DEFINE;
import com.bralador.pqcore.param.DataServiceParameter;
import com.bralador.pqcore.param.GlobalInfoParameter;
import com.bralador.pqcore.param.MobileServiceParameter;

import org.apache.commons.codec.binary.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Drives the application-server stand-in in the wire format of the app's service clients (headers, cookies,
 * query strings and Java-serialised bodies as they send them).
 */
public class AppServerTest
{
    private static String s_strBase;
    private static String s_strSession;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s_strBase = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/";
    }

    @AfterClass
    public static void stopServer()
    {
        AppServer.stop();
    }

    /** A Login.do, Emulate.do or PortalService.do call: its body as text (null for an HTTP error), the session header in s_strSession. */
    private static String text(String strPath, String strCookie, String strForm) throws Exception
    {
        HttpURLConnection huc = (HttpURLConnection) new URL(s_strBase + strPath).openConnection();
        huc.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
        huc.setRequestProperty("Content-Type", strForm != null ? "application/x-www-form-urlencoded" : "text/html");
        huc.setRequestProperty("Cookie", strCookie);
        huc.setDoOutput(true);
        if (strForm != null)
            huc.getOutputStream().write(strForm.getBytes("UTF-8"));
        if (huc.getResponseCode() != 200)
            return null;
        s_strSession = huc.getHeaderFields().containsKey("JSESSIONID") ? huc.getHeaderFields().get("JSESSIONID").get(0) : null;
        ByteArrayOutputStream objBody = new ByteArrayOutputStream();
        huc.getInputStream().transferTo(objBody);
        return objBody.toString("UTF-8");
    }

    /** A GlobalInfoService.do, MobileService.do or DataService.do call: the serialised answer. */
    private static Object post(String strPath, String strCookie, Object objRequest) throws Exception
    {
        HttpURLConnection huc = (HttpURLConnection) new URL(s_strBase + strPath).openConnection();
        huc.setRequestProperty("Content-Type", "application/octet-stream");
        huc.setRequestProperty("Cookie", strCookie);
        huc.setRequestProperty("mac", "");
        huc.setDoOutput(true);
        ObjectOutputStream objOut = new ObjectOutputStream(huc.getOutputStream());
        objOut.writeObject(objRequest);
        objOut.close();
        try (InputStream objIn = huc.getInputStream()) {
            return new ObjectInputStream(objIn).readObject();
        }
    }

    /** getKey, then login as LoginService encodes the password; the answer, the session in s_strSession. */
    private static String login(String strId, String strPwd, boolean bCloud) throws Exception
    {
        int nKey = Integer.parseInt(text("Login.do?ServiceName=getKey", "platform=Android;", null));
        String strSession = s_strSession;
        String strEnPwd = new String(Base64.encodeBase64(SecurityLib.xorEncrypt(strPwd, nKey).getBytes()), "utf-8").replaceAll("[+]", "-");
        if (bCloud)
            strId = new String(Base64.encodeBase64(SecurityLib.xorEncrypt(strId, nKey).getBytes()), "utf-8").replaceAll("[+]", "-");
        String strResult = text("Login.do?ServiceName=login&pn=android&clk=android&userId=" + strId + "&password=" + strEnPwd + "&depCode=10000&loginType=1&projectLicenseCode=PQ&lat=0" + (bCloud ? "&encrypt=Y" : ""),
                "platform=Android;JSESSIONID=" + strSession + ";", null);
        s_strSession = strSession;
        return strResult;
    }

    private static DataServiceParameter data(DataServiceParameter objParam) throws Exception
    {
        return (DataServiceParameter) post("DataService.do?requestModelPath=/models/Start.QPM&location=&ModelUID=" + objParam.getUniqueID() + "&AtomVar=", "JSESSIONID=" + s_strSession, objParam);
    }

    private static String scalar(String strQuery) throws Exception
    {
        return data(new DataServiceParameter("Scalar", strQuery, "56", 0, "TOP_COMM")).getResultScalar();
    }

    @Test
    public void loginAnswersYOrTheReason() throws Exception
    {
        assertEquals("Y", login("demo", "demo1234", false));
        assertNotNull(s_strSession);
        assertEquals("Y", login("sales", "sales5678", true));
        assertEquals("Wrong password", login("demo", "demo12345", false));
        assertEquals("Unknown user nobody", login("nobody", "demo1234", false));
        assertEquals("Ask for a key first", text("Login.do?ServiceName=login&userId=demo&password=AA==", "platform=Android;", null));
    }

    @Test
    public void globalInfoAnswersTheSettings() throws Exception
    {
        GlobalInfoParameter objParam = new GlobalInfoParameter();
        objParam.setService(SERVICE_DEFINE.GLOBALINFO);
        objParam = (GlobalInfoParameter) post("GlobalInfoService.do?", "platform=Android;", objParam);
        assertEquals("Bralador", objParam.getGlobalInfo().get("COMPANY"));
    }

    @Test
    public void modelUIDAfterLoginAndPortalClosesIt() throws Exception
    {
        text("Login.do?ServiceName=getKey", "platform=Android;", null);
        MobileServiceParameter objParam = new MobileServiceParameter("TransactionManagerForAndroid");
        objParam.setModelName("Start");
        assertEquals("", ((MobileServiceParameter) post("MobileService.do", "platform=Android;JSESSIONID=" + s_strSession + ";", objParam)).getModelUID());

        login("demo", "demo1234", false);
        String strCookie = "platform=Android;JSESSIONID=" + s_strSession + ";";
        String strUID = ((MobileServiceParameter) post("MobileService.do", strCookie, objParam)).getModelUID();
        assertFalse(strUID.isEmpty());
        assertEquals("Y", text("PortalService.do", strCookie, "ServiceName=executeCloseModel&ModelUID=" + strUID));
        assertEquals("No open model " + strUID, text("PortalService.do", strCookie, "ServiceName=executeCloseModel&ModelUID=" + strUID));

        objParam = (MobileServiceParameter) post("MobileService.do", strCookie, new MobileServiceParameter("GetDepList"));
        assertEquals(2, objParam.getResultTable().rowCount);
        assertArrayEquals(new Object[] {"10000", "Head office", "TOP_COMM", "TOP_COMM", 0}, objParam.getResultTable().rowData[0]);
    }

    @Test
    public void emulatorServesLoginDepartmentAndModelOnlyWhileRunning() throws Exception
    {
        assertEquals("The emulation is not prepared", text("Emulate.do?sn=starting", null, null));
        assertEquals("", text("Emulate.do?sn=logininfo", null, null));
        assertEquals("Y", text("Emulate.do?sn=startEmulating", null, null));
        assertEquals("Y", text("Emulate.do?sn=starting", null, null));
        assertEquals("demo$demo1234$10000", text("Emulate.do?sn=logininfo", null, null));
        assertEquals("10000$Head office$TOP_COMM$TOP_COMM$0", text("Emulate.do?sn=depinfo", null, null));
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/Developer.QPM")), "UTF-8"), text("Emulate.do?sn=model", null, null));
        assertEquals("Y", text("Emulate.do?sn=stop", null, null));
        assertNull(text("Emulate.do?sn=model", null, null));
    }

    @Test
    public void dataServiceAnswersQueriesBlobsAndProcedures() throws Exception
    {
        login("demo", "demo1234", false);
        assertEquals("Head office", scalar("SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'"));
        assertArrayEquals(new Object[] {"A002", "Nut", 80}, data(new DataServiceParameter("DataRow", "SELECT CODE, NAME, PRICE FROM dbo.ITEM WHERE CODE = 'A002'", "56", 0, "TOP_COMM")).getResultDataRow());
        assertEquals(5, data(new DataServiceParameter("DataTable", "SELECT CODE, NAME FROM dbo.ITEM", "56", 0, "TOP_COMM")).getResultDataTable().rowCount);

        DataServiceParameter objParam = new DataServiceParameter("executeBlob", "", "56", 0, "TOP_COMM");
        objParam.setBlobInfo(new BlobInfo(new byte[] {1, 2, 3}, "dbo.ITEM", "PHOTO", "CODE = 'A003'"));
        data(objParam);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) data(new DataServiceParameter("OpenBlob", "SELECT PHOTO FROM dbo.ITEM WHERE CODE = 'A003'", "56", 0, "TOP_COMM")).getResultBlob());

        objParam = new DataServiceParameter("Procedure", "ITEM_BELOW", "56", 0, "TOP_COMM");
        objParam.setProcedureParams(new String[][] {{"@PRICE", "20"}});
        objParam = data(objParam);
        assertEquals(2, objParam.getResultDataTable().rowCount);
        assertEquals("A005", objParam.getResultDataTable().rowData[1][0]);
    }

    @Test
    public void dataServiceTransactionsCommitOrRollBack() throws Exception
    {
        login("demo", "demo1234", false);
        String strCount = "SELECT COUNT(*) FROM dbo.ITEM_ORDER";
        int nCount = Integer.parseInt(scalar(strCount));

        data(new DataServiceParameter("TransactionBegin", "", "56", 0, "TOP_COMM"));
        data(new DataServiceParameter("Transaction", "INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A001', 1)", "56", 0, "TOP_COMM"));
        data(new DataServiceParameter("TransactionRollback", "", "56", 0));
        data(new DataServiceParameter("TranactionFinally", "", "56", 0, "TOP_COMM"));
        assertEquals(String.valueOf(nCount), scalar(strCount));

        data(new DataServiceParameter("TransactionBegin", "", "56", 0, "TOP_COMM"));
        DataServiceParameter objParam = new DataServiceParameter("TransactionKey", "INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A002', 2)", "56", 0, "TOP_COMM");
        objParam.setRealValue("");
        String strKey = data(objParam).getRealValue();
        data(new DataServiceParameter("TransactionCommit", "", "56", 0));
        data(new DataServiceParameter("TranactionFinally", "", "56", 0, "TOP_COMM"));
        assertEquals("A002", scalar("SELECT CODE FROM dbo.ITEM_ORDER WHERE ORDER_NO = " + strKey));

        // a batch is all or none
        objParam = data(new DataServiceParameter("TransactionEx", new String[] {"INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A003', 3)", "INSERT INTO dbo.NO_TABLE VALUES (1)"}, "56", 0, "TOP_COMM"));
        assertTrue(objParam.getIsOccurException());
        assertEquals(String.valueOf(nCount + 1), scalar(strCount));

        objParam = new DataServiceParameter("SetCanTransaction", "", "77");
        objParam.setCanTransaction(true);
        data(objParam);
        assertTrue(data(new DataServiceParameter("GetCanTransaction", "", "77")).getCanTransaction());
        assertFalse(data(new DataServiceParameter("GetCanTransaction", "", "78")).getCanTransaction());
    }

    @Test
    public void dataServiceCursorGivesPages() throws Exception
    {
        login("demo", "demo1234", false);
        CursorInfo objCursor = new CursorInfo();
        objCursor.setPageSize(2);
        StringBuilder sbCodes = new StringBuilder();
        for (int nAction = 0; nAction == 0 || objCursor.getCursorRemain(); nAction = 1) {
            objCursor.setCursorAction(nAction);
            DataServiceParameter objParam = new DataServiceParameter("Cursor", nAction == 0 ? "SELECT CODE FROM dbo.ITEM ORDER BY CODE" : "", "56", 0, "TOP_COMM");
            objParam.setCursor(objCursor);
            objParam = data(objParam);
            JCursorDBTable objPage = objParam.getResultCursorTable();
            for (Object[] arRow : objPage.TABLE.rowData)
                sbCodes.append(arRow[0]).append(objPage.CURSOR_REMAIN ? "," : ";");
            objCursor = objParam.getCursorInfo();
        }
        assertEquals("A001,A002,A003,A004,A005;", sbCodes.toString());
    }

    @Test
    public void dataServiceReportsErrorsAsTheClientReadsThem() throws Exception
    {
        text("Login.do?ServiceName=getKey", "platform=Android;", null);
        DataServiceParameter objParam = data(new DataServiceParameter("Scalar", "SELECT 1", "56", 0, "TOP_COMM"));
        assertTrue(objParam.getIsOccurException());
        assertEquals("The session is not logged in", objParam.getExceptionMessage());

        login("demo", "demo1234", false);
        objParam = data(new DataServiceParameter("DataTable", "SELECT * FROM dbo.NO_TABLE", "56", 0, "TOP_COMM"));
        assertTrue(objParam.getIsOccurException());
        assertTrue(objParam.getExceptionMessage(), objParam.getExceptionMessage().contains("NO_TABLE"));
    }
}
