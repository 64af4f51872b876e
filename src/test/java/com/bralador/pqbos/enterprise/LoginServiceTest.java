package com.bralador.pqbos.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
