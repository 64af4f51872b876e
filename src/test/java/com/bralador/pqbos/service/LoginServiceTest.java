/*
 * Checks LoginService.executeLogin in three cases: a normal account on a local server, a second
 * account in cloud mode, and a bare socket that answers only the first request, which is used to
 * see the time-out result. Cloud mode is a static UserInfo flag, so it is switched off again in
 * finally, together with stopping the server.
 */
package com.bralador.pqbos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqcore.exception.PQRemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	/** Port 0 keeps the port of the server URL. */
	@Test
	public void portZeroKeepsTheUrlsPort() throws Exception {
		String strUrl = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/";
		try {
			// A true result means the login succeeded while the port argument was 0 and the URL
			// carried the server's real port.
			assertTrue(new LoginService("PQ", strUrl, 0, 0, false).executeLogin("demo", "demo1234", "", "10000", ""));
		} finally {
			AppServer.stop();
		}
	}

	/** In cloud mode the user id goes encoded like the password. */
	@Test
	public void cloudLoginEncodesTheId() throws Exception {
		String strUrl = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/";
		UserInfo.setisCloud(true);
		try {
			assertTrue(new LoginService("PQ", strUrl, 0, 0, false).executeLogin("sales", "sales5678", "", "20000", ""));
		} finally {
			UserInfo.setisCloud(false);
			AppServer.stop();
		}
	}

	/** A server that gives the key but never answers the login: the time-out is reported. */
	@Test
	public void loginTimeOutIsReported() throws Exception {
		// The thread answers the first connection with a JSESSIONID header and a two-byte body,
		// then accepts a second connection and never writes to it.
		try (ServerSocket objServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					Socket objKey = objServer.accept();
					objKey.getInputStream().read(new byte[4096]);
					OutputStream objOut = objKey.getOutputStream();
					objOut.write("HTTP/1.1 200 OK\r\nJSESSIONID: S1\r\nContent-Length: 2\r\nConnection: close\r\n\r\n12".getBytes());
					objKey.close();
					// The accepted login connection is left open and silent, so the client waits
					// until it times out.
					objServer.accept();
				} catch (Exception e) {
				}
			}).start();
			try {
				new LoginService("PQ", "http://127.0.0.1:" + objServer.getLocalPort() + "/", 0, 0, false).executeLogin("demo", "demo1234", "", "10000", "");
				fail();
			} catch (PQRemoteException e) {
				// Besides being thrown, the time-out is recorded as the login result with the
				// msg_dataservice_9 text.
				assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_dataservice_9), UserInfo.getLoginResult());
			}
		}
	}
}
