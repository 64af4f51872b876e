/*
 * Runs the service clients against a local application server, which startServer starts once for
 * the class and stopServer stops, and runs HttpsMediaSSLSocketFactory against a loopback HTTPS
 * server built by secureServer. Every test shares the URL in s_strUrl. MobileService keeps its
 * session ID and SSL choice in static fields, so a test that sets s_bSSL resets it in a finally
 * block. The TLS test likewise puts back the JVM-wide trust-store properties and the default
 * HttpsURLConnection socket factory.
 */
package com.bralador.pqbos.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.define.service.SERVICE_DEFINE;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.param.GlobalInfoParameter;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.params.BasicHttpParams;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import stubs.AppServer;

/** MobileService, PortalService and GlobalInfoService against the application-server stand-in; HttpsMediaSSLSocketFactory against a loopback TLS server. */
@RunWith(RobolectricTestRunner.class)
public class MobileServiceTest {
	private static String s_strUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		// The value AppServer.start returns for port 0 becomes the URL's port, and the SQL
		// resource loads the rows the assertions below expect.
		s_strUrl = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/";
		// the clients' first write goes to DataService's port (0: the URL's own)
		DataService.initDataService(null, s_strUrl + "DataService.do?", 0, 0, false);
	}

	@AfterClass
	public static void stopServer() {
		AppServer.stop();
	}

	/** A loopback HTTPS server with GreenMail's self-signed test certificate, which names no host; it counts the requests and answers "Y". */
	public static HttpsServer secureServer(int[] arRequests) throws Exception {
		// The same PKCS12 resource later serves the client as its trust store, so the
		// certificate's chain passes and only its host can fail.
		KeyStore objStore = KeyStore.getInstance("PKCS12");
		objStore.load(MobileServiceTest.class.getClassLoader().getResourceAsStream("greenmail.p12"), "changeit".toCharArray());
		KeyManagerFactory objKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		objKeys.init(objStore, "changeit".toCharArray());
		SSLContext objContext = SSLContext.getInstance("TLS");
		objContext.init(objKeys.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which callers read back through getAddress. A
		// backlog of 0 takes the system default.
		HttpsServer objServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		objServer.setHttpsConfigurator(new HttpsConfigurator(objContext));
		// Each request on any path adds one to the caller's counter. The handler drains the body
		// so the client's write completes, then answers with a declared length of exactly one
		// byte.
		objServer.createContext("/", objExchange -> {
			arRequests[0]++;
			objExchange.getRequestBody().readAllBytes();
			objExchange.sendResponseHeaders(200, 1);
			objExchange.getResponseBody().write('Y');
			objExchange.close();
		});
		objServer.start();
		return objServer;
	}

	/** Before a login the server gives no UID; the document's LOGIN_AGAIN logs in and the resent request gets one. */
	@Test
	public void modelInitLogsInAgainAndPortalClosesTheModel() throws Exception {
		EnvironmentInfo objEnv = new EnvironmentInfo();
		objEnv.setServerAddress(s_strUrl);
		objEnv.setUserId("demo");
		objEnv.setUserPwd("demo1234");
		// With no user ID and no session there is no login to match, so the first model-init
		// request comes back without a UID.
		UserInfo.setUserId("");
		MobileService.s_strSessionID = "";
		LightJDoc objDoc = new LightJDoc(RuntimeEnvironment.getApplication(), objEnv, "");
		// Only LOGIN_AGAIN is acted on, by logging in again with the environment's user ID and
		// password.
		objDoc.setModelEventListener(objEvent -> {
			if (objEvent.getType() == ModelEventType.LOGIN_AGAIN)
				new LoginManager(objEnv).executeAutologinAgain();
		});

		// The third and fourth arguments are the post and SSL ports; 0 for both keeps the URL's
		// own port.
		String strUID = new MobileService("PQ", s_strUrl, 0, 0).executeModelInit(objDoc);
		assertFalse(strUID.isEmpty());

		new PortalService("PQ", s_strUrl, 0, 0, false).executePost(strUID);
		// The cookie carries the session ID that MobileService kept from its login, so the close
		// request lands in the same server session as the post.
		HttpURLConnection huc = (HttpURLConnection) new URL(s_strUrl + "PortalService.do").openConnection();
		huc.setRequestProperty("Cookie", "JSESSIONID=" + MobileService.s_strSessionID);
		huc.setDoOutput(true);
		// the form body goes serialised, as PortalService sends it
		try (ObjectOutputStream objOut = new ObjectOutputStream(huc.getOutputStream())) {
			// Closing the stream at the end of the try block finishes the request body before
			// getInputStream reads the reply.
			objOut.writeObject(("ServiceName=executeCloseModel&ModelUID=" + strUID).getBytes("UTF-8"));
		}
		ByteArrayOutputStream objBody = new ByteArrayOutputStream();
		huc.getInputStream().transferTo(objBody);
		// The portal post has already closed the model, so this close finds no open model with
		// that UID.
		assertEquals("No open model " + strUID, objBody.toString("UTF-8"));
	}

	@Test
	public void depListAndGlobalInfoComeFromTheServersData() throws Exception {
		JBinDataTable objTable = new MobileService("PQ", s_strUrl, 0, 0).getDepList();
		assertEquals(2, objTable.rowCount);
		// Row index 1 is the second of the two rows. Its last column must be the Integer 0, not
		// the string "0", because assertArrayEquals compares with equals.
		assertArrayEquals(new Object[] {"20000", "Sales", "TOP_COMM", "TOP_COMM", 0}, objTable.rowData[1]);

		GlobalInfoParameter objInfo = new GlobalInfoService("PQ", s_strUrl, 0, 0, false).executeGlobalInfoService();
		assertEquals(SERVICE_DEFINE.GLOBALINFO, objInfo.getService());
		assertEquals("Welcome", objInfo.getGlobalInfo().get("NOTICE"));
	}

	/** A post or SSL port where no server listens: the declared PQRemoteException, not the request back as its answer; the global info comes empty. */
	@Test
	public void portWithoutServerThrows() throws Exception {
		int nPort;
		try (ServerSocket objSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			nPort = objSocket.getLocalPort();
		}
		try {
			// A nonzero third argument replaces the URL's port for the post, so the refused
			// connection must surface as PQRemoteException. The AssertionError thrown by fail() is
			// not swallowed by this catch.
			new MobileService("PQ", s_strUrl, nPort, 0).getDepList();
			fail();
		} catch (PQRemoteException e) {
		}
		// The flag is static, so the finally block resets it; otherwise later tests would use the
		// SSL port too.
		MobileService.s_bSSL = true;
		try {
			new MobileService("PQ", s_strUrl, 0, nPort).getDepList();
			fail();
		} catch (PQRemoteException e) {
		} finally {
			MobileService.s_bSSL = false;
		}
		// Unlike getDepList, the global-info call on a dead port does not throw; it returns a
		// parameter with an empty map.
		assertTrue(new GlobalInfoService("PQ", s_strUrl, nPort, 0, false).executeGlobalInfoService().getGlobalInfo().isEmpty());
	}

	/** The media socket factory, and the default that it sets, take only a trusted certificate, and only for its own host. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)	// the JDK's default trust reads javax.net.ssl.trustStore anew
	public void mediaSocketFactoryChecksTheCertificateAndItsHost() throws Exception {
		HttpsServer objServer = secureServer(new int[1]);
		int nPort = objServer.getAddress().getPort();
		// fixHttpsURLConnection replaces this process-wide default, so it is saved here and put
		// back in finally.
		javax.net.ssl.SSLSocketFactory objDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
		File objTrusted = File.createTempFile("trusted", ".p12");
		try {
			try {
				// With no trust-store property set, the handshake against the server's self-signed
				// certificate must end in SSLException.
				HttpsMediaSSLSocketFactory.getFixedSocketFactory().connectSocket(null, "127.0.0.1", nPort, null, 0, new BasicHttpParams());
				fail();
			} catch (SSLException e) {
			}
			new HttpsMediaSSLSocketFactory(HttpsMediaSSLSocketFactory.getKeystore()).fixHttpsURLConnection();
			try {
				((SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket("127.0.0.1", nPort)).startHandshake();
				fail();
			} catch (SSLException e) {
			}

			// the certificate trusted, but not made out to 127.0.0.1
			Files.copy(getClass().getClassLoader().getResourceAsStream("greenmail.p12"), objTrusted.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// With this property set and Conscrypt off, the default trust now accepts the server's
			// chain. The SSLException expected next therefore comes from the host check.
			System.setProperty("javax.net.ssl.trustStore", objTrusted.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			try {
				HttpsMediaSSLSocketFactory.getFixedSocketFactory().connectSocket(null, "127.0.0.1", nPort, null, 0, new BasicHttpParams());
				fail();
			} catch (SSLException e) {
			}
		} finally {
			// These properties and the default factory are JVM-wide, so later tests in the same
			// run would see them if they were left set. stop(0) closes the server without waiting.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			HttpsURLConnection.setDefaultSSLSocketFactory(objDefault);
			objTrusted.delete();
			objServer.stop(0);
		}
	}
}
