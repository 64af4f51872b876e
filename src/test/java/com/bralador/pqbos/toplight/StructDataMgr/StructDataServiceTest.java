/*
 * Runs the struct-data objects declared by the script of StructData.QPM through
 * StructDataService.executeStructData against two web services on loopback: a plain HttpServer and
 * an HttpsServer whose self-signed key the JDK's keytool makes once per class. startAppServer also
 * starts AppServer, through which the relay objects reach the web service. openForm fills the
 * model's @PORT@ and @SPORT@ with the two servers' ports, loads it, creates every atom's view and
 * sets CODE. answer records each request's method, query, body and headers for the tests and
 * replies by path, and cookies move through the SESSION global info.
 */
package com.bralador.pqbos.toplight.StructDataMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.script.server.JsonServer;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.toplight.StructDataMgr.structdata.StructDataObject;
import com.bralador.pqbos.topsmartatom.CarosuelImageAtom;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.AppServer;

/**
 * A form whose script declares struct-data objects (StructData.QPM) runs them against a web service on
 * loopback, directly and through the relay of the application-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both sides of the HTTPS web service
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StructDataServiceTest {
	/**
	 * The reply for /xml; the relay test compares the returned text with it exactly and expects
	 * shop code S1, title Store and the items Bolt and Nut to bind.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<shop code=\"S1\">\n  <title>Store</title>\n"
			+ "  <list>\n    <item><name>Bolt</name></item>\n    <item><name>Nut</name></item>\n  </list>\n</shop>\n";
	/**
	 * URL of the AppServer, shared by every test, including the start-form test that points its
	 * own environment at it.
	 */
	private static String s_strServerUrl;
	/**
	 * Holds the keystore; JUnit removes the folder after the class.
	 */
	@ClassRule
	public static TemporaryFolder s_objFolder = new TemporaryFolder();
	/** The web service's key (for 127.0.0.1) and a client that trusts it. */
	private static SSLContext s_objServerTls, s_objClientTls;

	private HttpServer m_objWeb;
	private HttpsServer m_objSecureWeb;
	private LightJDoc m_objDoc;
	private Activity m_objActivity;
	/**
	 * Written by answer on the server's thread and read by the test after the call returns; each
	 * request overwrites the values of the one before.
	 */
	private String m_strMethod, m_strQuery, m_strBody;
	private Headers m_objHeaders;
	/**
	 * When set, /text sends only its first line and then throws out of the handler.
	 */
	private boolean m_bDrop;

	@BeforeClass
	public static void startAppServer() throws Exception {
		// Port 0 lets AppServer pick a free port, which it returns.
		s_strServerUrl = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/";

		File objStore = s_objFolder.newFile("web.p12");
		// Only the path is wanted; the empty file is removed so keytool creates the store itself.
		objStore.delete();
		Process objKeytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "web",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", objStore.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// A non-zero exit means the keystore was not made.
		assertEquals(0, objKeytool.waitFor());
		KeyStore objKeys = KeyStore.getInstance("PKCS12");
		try (InputStream objIn = new FileInputStream(objStore)) {
			objKeys.load(objIn, "secret".toCharArray());
		}
		KeyManagerFactory objKeyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		objKeyManager.init(objKeys, "secret".toCharArray());
		s_objServerTls = SSLContext.getInstance("TLS");
		// The server context has the key with default trust; the client context trusts only this
		// store's certificate, and only the HTTPS test installs it.
		s_objServerTls.init(objKeyManager.getKeyManagers(), null, null);
		TrustManagerFactory objTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		objTrust.init(objKeys);
		s_objClientTls = SSLContext.getInstance("TLS");
		s_objClientTls.init(null, objTrust.getTrustManagers(), null);
	}

	@AfterClass
	public static void stopAppServer() {
		AppServer.stop();
	}

	@Before
	public void openForm() throws Exception {
		// Port 0 picks a free loopback port; both servers hand every path to answer.
		m_objWeb = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_objWeb.createContext("/", this::answer);
		m_objWeb.start();
		m_objSecureWeb = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_objSecureWeb.setHttpsConfigurator(new HttpsConfigurator(s_objServerTls));
		m_objSecureWeb.createContext("/", this::answer);
		m_objSecureWeb.start();

		EnvironmentInfo objEnv = new EnvironmentInfo();
		objEnv.setServerAddress(s_strServerUrl);
		DataService.initDataService(objEnv, s_strServerUrl + "DataService.do?", 0, 0, false);

		// The model's web-service URLs carry the placeholders, so the ports just bound go into a
		// copy written to a temp file, which is then read.
		String strModel = new String(getClass().getResourceAsStream("StructData.QPM").readAllBytes(), StandardCharsets.UTF_8)
				.replace("@PORT@", String.valueOf(m_objWeb.getAddress().getPort()))
				.replace("@SPORT@", String.valueOf(m_objSecureWeb.getAddress().getPort()));
		File objFile = File.createTempFile("StructData", ".QPM");
		Files.write(objFile.toPath(), strModel.getBytes(StandardCharsets.UTF_8));
		m_objActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The document is read with an environment pointing at AppServer, then tied to a plain
		// Activity.
		m_objDoc = new FileReader().readFile(m_objActivity, objFile, objEnv);
		m_objDoc.setActivityCtx(m_objActivity);
		FrameLayout objLayout = new FrameLayout(m_objActivity);
		// Creating each atom's window gives the atoms views to bind answers into; the FrameLayout
		// itself is never shown.
		for (int i = 0; i < m_objDoc.getAtomList().size(); i++)
			((Atom) m_objDoc.getAtomList().get(i)).createWindowAtom(m_objActivity, objLayout);
		// CODE is the value the tests look for in queries, headers and bodies.
		m_objDoc.getAtomByVarName("CODE").setValue("A1");
	}

	@After
	public void stopWeb() {
		// A delay of 0 stops each server without waiting for open exchanges.
		m_objWeb.stop(0);
		m_objSecureWeb.stop(0);
	}

	/**
	 * The web service: JSON (setting a cookie), form-encoded text (its first line only, then the connection drops, with
	 * m_bDrop), XML (these two set a cookie when sent one), 500 on /fail, 404 elsewhere.
	 */
	private void answer(HttpExchange objExchange) throws IOException {
		// The request is recorded before replying, so the test can check it even when the reply
		// fails.
		m_strMethod = objExchange.getRequestMethod();
		m_strQuery = objExchange.getRequestURI().getRawQuery();
		m_strBody = new String(objExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		m_objHeaders = objExchange.getRequestHeaders();
		String strReply = "";
		int nStatus = 200;
		switch (objExchange.getRequestURI().getPath()) {
			case "/json":
				strReply = "{\"name\":\"img_s.jpg\",\"item\":{\"price\":12},\"rows\":[{\"v\":\"a\"},{\"v\":\"b\"}]}";
				// Only /json sets its own cookie, sid=42, whether or not one was sent.
				objExchange.getResponseHeaders().add("Set-Cookie", "sid=42");
				break;
			case "/text":
				strReply = "Hello+World%21\nagain";
				if (m_bDrop) {
					// Length 0 means chunked output: the first line is written and flushed, then
					// the exception ends the handler before the rest, so the client's read breaks
					// off.
					objExchange.sendResponseHeaders(200, 0);
					objExchange.getResponseBody().write("Hello+World%21\n".getBytes(StandardCharsets.UTF_8));
					objExchange.getResponseBody().flush();
					throw new IOException("dropped");
				}
				break;
			case "/xml":
				strReply = XML;
				break;
			default:
				// Any other path: /fail gives 500, everything else 404, both with an empty body.
				nStatus = objExchange.getRequestURI().getPath().equals("/fail") ? 500 : 404;
		}
		// Every path but /json answers a request that carried a Cookie header with shop=7.
		if (!objExchange.getRequestURI().getPath().equals("/json") && m_objHeaders.containsKey("Cookie"))
			objExchange.getResponseHeaders().add("Set-Cookie", "shop=7");
		byte[] arReply = strReply.getBytes(StandardCharsets.UTF_8);
		// -1 tells HttpServer there is no body, whereas 0 would mean chunked.
		objExchange.sendResponseHeaders(nStatus, arReply.length == 0 ? -1 : arReply.length);
		objExchange.getResponseBody().write(arReply);
		objExchange.close();
	}

	private ExtensionScrollAtom rows() {
		return (ExtensionScrollAtom) m_objDoc.getAtomByVarName("ROWS");
	}

	private String value(String strVar) {
		return m_objDoc.getAtomByVarName(strVar).getValue();
	}

	@Test
	public void jsonThroughTheRelayBindsByDottedPathAndCarriesTheCookieBothWays() throws Exception {
		CScriptApp.addGlobalInfo("SESSION", "tok=1");
		String strCode = value("CODE");

		// A JSON object returns its JsonServer; the web service still sees a POST with the query
		// q=CODE, the SESSION cookie and a JSON body.
		assertTrue(StructDataService.executeStructData(m_objDoc, "JSON_RELAY") instanceof JsonServer);
		// the relay decoded the query and forwarded the body and the cookie after the separator
		assertEquals("POST", m_strMethod);
		assertEquals("q=" + strCode, m_strQuery);
		assertEquals("tok=1", m_objHeaders.getFirst("Cookie"));
		assertEquals("application/json", m_objHeaders.getFirst("Content-Type"));
		JSONObject objSent = new JSONObject(m_strBody);
		assertEquals(strCode, objSent.getString("code"));
		assertEquals(3, objSent.getInt("qty"));

		// EMAIL gets img_b.jpg although the answer's name is img_s.jpg, so the binding changes the
		// value it takes.
		assertEquals("img_b.jpg", value("EMAIL"));
		// item.price reaches the global PRICE by its dotted path.
		assertEquals("12", CScriptApp.lookupGlobalInfo("PRICE"));
		// the array's elements are the rows of the scroll cell ROWV
		assertEquals(2, rows().getDataRowCount());
		assertEquals("a", rows().getValue(0, "ROWV"));
		assertEquals("b", rows().getValue(1, "ROWV"));
		// The answer's Set-Cookie replaces SESSION.
		assertEquals("sid=42", CScriptApp.lookupGlobalInfo("SESSION"));
	}

	@Test
	public void jsonDirectlyByGetAndPost() throws Exception {
		assertTrue(StructDataService.executeStructData(m_objDoc, "JSON_GET") instanceof JsonServer);
		assertEquals("GET", m_strMethod);
		assertEquals("q=" + value("CODE"), m_strQuery);
		// X-Key carries CODE as one of the object's headers.
		assertEquals(value("CODE"), m_objHeaders.getFirst("X-Key"));
		assertEquals("img_b.jpg", value("EMAIL"));

		// EMAIL is emptied so the value the POST binds can be seen.
		m_objDoc.getAtomByVarName("EMAIL").setValue("");
		CScriptApp.addGlobalInfo("SESSION", "tok=4");
		// OpenAPI "true" turns the relay POST into a direct one, which carries the object's cookie
		assertTrue(StructDataService.executeStructData(m_objDoc, "JSON_POST") instanceof JsonServer);
		assertEquals("POST", m_strMethod);
		assertEquals("tok=4", m_objHeaders.getFirst("Cookie"));
		// The direct POST sends a JSON body under the form-encoded content type.
		assertEquals("application/x-www-form-urlencoded", m_objHeaders.getFirst("Content-Type"));
		assertEquals(value("CODE"), new JSONObject(m_strBody).getString("code"));
		assertEquals("img_b.jpg", value("EMAIL"));
	}

	@Test
	public void textDirectlyByGetAndPostBindsTheWholeDecodedAnswer() {
		// Hello+World%21 is URL-decoded, and the two lines are joined without the newline.
		assertEquals("Hello World!again", StructDataService.executeStructData(m_objDoc, "TEXT_GET"));
		assertEquals("GET", m_strMethod);
		assertEquals("q=" + value("CODE"), m_strQuery);
		assertEquals("Hello World!again", CScriptApp.lookupGlobalInfo("NOTE"));

		// NOTE is cleared so the POST's own binding can be seen.
		CScriptApp.addGlobalInfo("NOTE", "");
		assertEquals("Hello World!again", StructDataService.executeStructData(m_objDoc, "TEXT_POST"));
		assertEquals("POST", m_strMethod);
		assertEquals("code=" + value("CODE"), m_strBody);
		assertEquals("application/x-www-form-urlencoded", m_objHeaders.getFirst("Content-Type"));
		assertEquals("Hello World!again", CScriptApp.lookupGlobalInfo("NOTE"));

		// an answer that breaks off while it is read binds nothing
		m_bDrop = true;
		// A broken read returns null and leaves NOTE as the POST set it.
		assertNull(StructDataService.executeStructData(m_objDoc, "TEXT_GET"));
		assertEquals("Hello World!again", CScriptApp.lookupGlobalInfo("NOTE"));
	}

	/** The direct POST goes to an HTTPS web service as to an HTTP one. */
	@Test
	public void textDirectlyByPostOverHttps() throws Exception {
		// The JVM-wide default context is swapped for the one that trusts the test key and
		// restored in finally so other tests keep the default.
		SSLContext objDefault = SSLContext.getDefault();
		SSLContext.setDefault(s_objClientTls);
		try {
			assertEquals("Hello World!again", StructDataService.executeStructData(m_objDoc, "TEXT_SPOST"));
		} finally {
			SSLContext.setDefault(objDefault);
		}
		assertEquals("POST", m_strMethod);
		assertEquals("code=" + value("CODE"), m_strBody);
	}

	/** TextService's and XmlService's relay requests carry the cookie after their own separator, and their answers give the cookies back. */
	@Test
	public void textThroughTheRelayCarriesTheCookieBothWays() {
		// SESSION is sent as the Cookie, and the reply's shop=7 replaces it.
		CScriptApp.addGlobalInfo("SESSION", "tok=3");
		assertEquals("Hello World!again", StructDataService.executeStructData(m_objDoc, "TEXT_RELAY"));
		assertEquals("code=" + value("CODE"), m_strBody);
		assertEquals("tok=3", m_objHeaders.getFirst("Cookie"));
		assertEquals("shop=7", CScriptApp.lookupGlobalInfo("SESSION"));
	}

	@Test
	public void xmlThroughTheRelayBindsTextAttributesAndRepeatedElements() {
		CScriptApp.addGlobalInfo("SESSION", "tok=2");
		assertEquals(XML, StructDataService.executeStructData(m_objDoc, "XML_RELAY"));
		assertEquals("tok=2", m_objHeaders.getFirst("Cookie"));
		assertEquals("shop=7", CScriptApp.lookupGlobalInfo("SESSION"));
		// OpenAPI "false" keeps the relay: the call reached the web service from the stand-in, not the app
		assertTrue(m_objHeaders.getFirst("User-Agent").startsWith("Java"));
		assertEquals("POST", m_strMethod);
		// The body is the assertion's message, so a failure shows what was sent.
		assertTrue(m_strBody, m_strBody.endsWith("<order><code>" + value("CODE") + "</code></order>"));

		// The shop element's code attribute binds to the global SHOP_CODE and its title to EMAIL.
		assertEquals("S1", CScriptApp.lookupGlobalInfo("SHOP_CODE"));
		assertEquals("Store", value("EMAIL"));
		// the repeated items are the rows of the scroll, which shows them
		assertEquals("Bolt", rows().getValue(0, "ROWV"));
		assertEquals("Nut", rows().getValue(1, "ROWV"));
		// The adapter count shows the scroll's list was refreshed with the two rows.
		assertEquals(2, rows().getControl().get_RecyclerAdapter().getItemCount());
	}

	/** An element that holds an empty one binds "", and each row's mixed content (text and CDATA) is its own. */
	@Test
	public void xmlEmptyElementsAndEachRowsMixedContentBind() {
		m_objDoc.getAtomByVarName("EMAIL").setValue("x");
		// Binds a given answer with the XML_FAIL object's bindings, without sending any request.
		new XmlService(m_objDoc).bindingResponseService(m_objDoc.getScriptServer().findStructData("XML_FAIL"), "<shop code=\"S2\">"
				+ "<title>\n  <br/>\n</title><list><item><content>Bolt<![CDATA[ M4]]></content></item>"
				+ "<item><content>Nut<![CDATA[ M5]]></content></item></list></shop>");
		// The title holds only whitespace and an empty br, which binds as "" and replaces the x
		// set before.
		assertEquals("", value("EMAIL"));
		// Each row's text and CDATA join, as Bolt with M4.
		assertEquals("Bolt M4", rows().getValue(0, "ROWV"));
		assertEquals("Nut M5", rows().getValue(1, "ROWV"));
	}

	@Test
	public void failedCallsShowTheirMessage() {
		// A failing JSON call returns null and shows msg_cfuncserver_6 as a toast.
		assertNull(StructDataService.executeStructData(m_objDoc, "JSON_FAIL"));
		assertEquals(m_objActivity.getString(R.string.msg_cfuncserver_6), ShadowToast.getTextOfLatestToast());

		assertNull(StructDataService.executeStructData(m_objDoc, "XML_FAIL"));
		assertEquals(m_objActivity.getString(R.string.msg_xmlservice_1), ShadowToast.getTextOfLatestToast());
		// the direct GET carried the object's content type and headers
		assertEquals("text/xml", m_objHeaders.getFirst("Content-Type"));
		assertEquals(value("CODE"), m_objHeaders.getFirst("X-Key"));
		// A name the script does not declare returns null.
		assertNull(StructDataService.executeStructData(m_objDoc, "NONE"));
	}

	@Test
	public void boundXmlAnswerRunsTheDirectQueriesOfTheStartFormAgain() throws Exception {
		// A second document, the start form of MapModelActivity, is logged in through AppServer
		// and given its inquiry model as the activity does.
		LightJDoc objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		EnvironmentInfo objEnv = objDoc.getEnvironmentInfo();
		objEnv.setServerAddress(s_strServerUrl);
		DataService.initDataService(objEnv, s_strServerUrl + "DataService.do?", 0, 0, false);
		assertTrue(new LoginManager(objEnv).executeAutologinAgain());
		objDoc.initInquiryAction(new SQLModel(LauncherApplication.getInstance().getStateManager(), objEnv));
		CarosuelImageAtom objGallery = (CarosuelImageAtom) objDoc.getAtomByVarName("GALLERY");
		ViewPager2 objPager = (ViewPager2) ((FrameLayout) objGallery.getAtomView()).getChildAt(0);
		// The named in-memory H2 database that AppServer answers from, opened here to change its
		// rows.
		try (Connection objConn = DriverManager.getConnection("jdbc:h2:mem:TOP_COMM;MODE=MSSQLServer")) {
			// Gives A001 and A003 a photo so the gallery's query returns rows; the update below
			// clears them again.
			objConn.createStatement().execute("UPDATE dbo.ITEM SET PHOTO = X'01' WHERE CODE IN ('A001', 'A003')");
			// GALLERY's query (the items' photos, two of them seeded) runs once the answer is bound, from empty each time
			new XmlService(objDoc).bindingResponseService(new StructDataObject(), "<shop/>");
			// The second bind must leave the count at 4, not add to it.
			assertEquals(4, objPager.getAdapter().getItemCount());
			new XmlService(objDoc).bindingResponseService(new StructDataObject(), "<shop/>");
			assertEquals(4, objPager.getAdapter().getItemCount());
			objConn.createStatement().execute("UPDATE dbo.ITEM SET PHOTO = NULL WHERE CODE IN ('A001', 'A003')");
		}
	}
}
