package com.bralador.pqbos.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.MobileServiceTest;
import com.bralador.pqcore.exception.PQRemoteException;
import com.icegreen.greenmail.util.DummyTrustManager;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	/** The enterprise login keeps the session of its key for the login and the data service; a wrong password gives the server's reason. */
	@Test
	public void loginSucceedsOrGivesTheReason() throws Exception {
		String strUrl = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/";
		try {
			DataService.s_strJSessionKey = "";
			assertTrue(new LoginService("PQ", strUrl).executeLogin("demo", "demo1234", "Start", "10000", ""));
			DataService.initDataService(null, strUrl + "DataService.do?", 0, 0, false);
			assertEquals("Head office", DataService.executeOpenScalarX("SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'", "56", 0, "TOP_COMM", false));

			assertFalse(new LoginService("PQ", strUrl).executeLogin("demo", "wrong", "Start", "10000", ""));
			assertEquals("Wrong password", UserInfo.getLoginResult());
		} finally {
			AppServer.stop();
		}
	}

	/** Makes the default SSL context one that trusts any certificate, as if the test server's were a trusted one; answers the context it replaced. */
	static SSLContext trustAnyCertificate() throws Exception {
		SSLContext objDefault = SSLContext.getDefault();
		SSLContext objTrusting = SSLContext.getInstance("TLS");
		objTrusting.init(null, new TrustManager[]{new DummyTrustManager()}, null);
		SSLContext.setDefault(objTrusting);
		return objDefault;
	}

	/** Over https the login takes a trusted certificate only for its own host: a server whose certificate names another gets no request. */
	@Test
	public void loginRefusesACertificateForAnotherHost() throws Exception {
		int[] arRequests = {0};
		HttpsServer objServer = MobileServiceTest.secureServer(arRequests);
		SSLContext objDefault = trustAnyCertificate();
		try {
			new LoginService("PQ", "https://127.0.0.1:" + objServer.getAddress().getPort() + "/pq/").executeLogin("demo", "demo1234", "Start", "10000", "");
			fail();
		} catch (PQRemoteException e) {
			assertEquals(0, arRequests[0]);
		} finally {
			SSLContext.setDefault(objDefault);
			objServer.stop(0);
		}
	}
}
