/*
 * Logs in with LoginManager.executeAutologinAgain against AppServer, which runs on a free port
 * with its SQL script, once for the whole class. settings points a new EnvironmentInfo at that
 * server and resets UserInfo's static user id and department info. Without that reset, one test's
 * login would carry over into the next.
 */
package com.bralador.pqandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.phone.PhoneManager;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.InstantService;
import com.bralador.pqbos.service.MobileService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AppServer;

/** Login through LoginManager and service.LoginService against the application-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
	private static int s_nPort;

	@BeforeClass
	public static void startServer() throws Exception {
		s_nPort = AppServer.start(0, "stubs/appserver.sql");
	}

	@AfterClass
	public static void stopServer() {
		AppServer.stop();
	}

	private static EnvironmentInfo settings(String strId, String strPwd) {
		EnvironmentInfo objEnv = new EnvironmentInfo();
		objEnv.setServerAddress("http://127.0.0.1:" + s_nPort + "/pq");
		objEnv.setUserId(strId);
		objEnv.setUserPwd(strPwd);
		UserInfo.setUserId("");
		UserInfo.setDepInfo("10000$Head office$TOP_COMM$TOP_COMM$0");
		return objEnv;
	}

	@Test
	public void autologinSharesTheSessionWithTheClients() {
		assertTrue(new LoginManager(settings("demo", "demo1234")).executeAutologinAgain());
		assertEquals("demo", UserInfo.getUserId());
		// After a successful login both service classes must share one non-empty session key, and
		// InstantService must hold the device's MAC address as PhoneManager reports it.
		assertFalse(DataService.s_strJSessionKey.isEmpty());
		assertEquals(DataService.s_strJSessionKey, MobileService.s_strSessionID);
		assertEquals(new PhoneManager().getMacAddress(RuntimeEnvironment.getApplication()), InstantService.s_strWifiMac);
	}

	@Test
	public void refusedLoginKeepsTheServersReason() {
		assertFalse(new LoginManager(settings("demo", "wrong")).executeAutologinAgain());
		// A refused login keeps the server's reason as the login result and leaves the user id
		// empty, as settings set it.
		assertEquals("Wrong password", UserInfo.getLoginResult());
		assertEquals("", UserInfo.getUserId());
	}
}
