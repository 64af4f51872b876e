package com.bralador.pqbos.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.define.service.SERVICE_DEFINE;
import com.bralador.pqcore.param.GlobalInfoParameter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.AppServer;

/** MobileService, PortalService and GlobalInfoService against the application-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileServiceTest {
	private static String s_strUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		s_strUrl = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/";
		// the clients' first write goes to DataService's port (0: the URL's own)
		DataService.initDataService(null, s_strUrl + "DataService.do?", 0, 0, false);
	}

	@AfterClass
	public static void stopServer() {
		AppServer.stop();
	}

	/** Before a login the server gives no UID; the document's LOGIN_AGAIN logs in and the resent request gets one. */
	@Test
	public void modelInitLogsInAgainAndPortalClosesTheModel() throws Exception {
		EnvironmentInfo objEnv = new EnvironmentInfo();
		objEnv.setServerAddress(s_strUrl);
		objEnv.setUserId("demo");
		objEnv.setUserPwd("demo1234");
		UserInfo.setUserId("");
		MobileService.s_strSessionID = "";
		LightJDoc objDoc = new LightJDoc(RuntimeEnvironment.getApplication(), objEnv, "");
		objDoc.setModelEventListener(objEvent -> {
			if (objEvent.getType() == ModelEventType.LOGIN_AGAIN)
				new LoginManager(objEnv).executeAutologinAgain();
		});

		String strUID = new MobileService("PQ", s_strUrl, 0, 0).executeModelInit(objDoc);
		assertFalse(strUID.isEmpty());

		new PortalService("PQ", s_strUrl, 0, 0, false).executePost(strUID);
		HttpURLConnection huc = (HttpURLConnection) new URL(s_strUrl + "PortalService.do").openConnection();
		huc.setRequestProperty("Cookie", "JSESSIONID=" + MobileService.s_strSessionID);
		huc.setDoOutput(true);
		// the form body goes serialised, as PortalService sends it
		try (ObjectOutputStream objOut = new ObjectOutputStream(huc.getOutputStream())) {
			objOut.writeObject(("ServiceName=executeCloseModel&ModelUID=" + strUID).getBytes("UTF-8"));
		}
		ByteArrayOutputStream objBody = new ByteArrayOutputStream();
		huc.getInputStream().transferTo(objBody);
		assertEquals("No open model " + strUID, objBody.toString("UTF-8"));
	}

	@Test
	public void depListAndGlobalInfoComeFromTheServersData() throws Exception {
		JBinDataTable objTable = new MobileService("PQ", s_strUrl, 0, 0).getDepList();
		assertEquals(2, objTable.rowCount);
		assertArrayEquals(new Object[] {"20000", "Sales", "TOP_COMM", "TOP_COMM", 0}, objTable.rowData[1]);

		GlobalInfoParameter objInfo = new GlobalInfoService("PQ", s_strUrl, 0, 0, false).executeGlobalInfoService();
		assertEquals(SERVICE_DEFINE.GLOBALINFO, objInfo.getService());
		assertEquals("Welcome", objInfo.getGlobalInfo().get("NOTICE"));
	}
}
