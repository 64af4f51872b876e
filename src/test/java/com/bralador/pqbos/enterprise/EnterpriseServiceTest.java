/*
 * Runs the enterprise model service against a local application server started once per class from
 * stubs/appserver.sql. Before each test the start form is opened, the data service is pointed at
 * the server and demo logs in. Tests then build ServiceParameter objects from the document and
 * check what ExecuteService answers, the names and events it sets, the result table, the message
 * and the XML from MakeRequest. The last test replaces the JVM-wide default SSL context and
 * restores it.
 */
package com.bralador.pqbos.enterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.enterprise.define.QUERY_EVENT;
import com.bralador.pqbos.enterprise.define.SERVICE_DEFINE;
import com.bralador.pqbos.enterprise.define.SERVICE_EVENT_DEFINE;
import com.bralador.pqbos.enterprise.library.XmlLib;
import com.bralador.pqbos.enterprise.param.ServiceParameter;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.MobileServiceTest;
import com.bralador.pqbos.toplight.DocQueryMgr.DocQueryMgr;
import com.bralador.pqbos.toplight.LightJDoc;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import javax.net.ssl.SSLContext;

import stubs.AppServer;

/** The start form's atoms go with model requests to the stand-in's EnterpriseService.do, after the enterprise login. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseServiceTest {

	/**
	 * Base URL shared by all tests; it ends in /pq/ so service names such as DataService.do can be
	 * appended.
	 */
	private static String s_strUrl;
	private LightJDoc m_objDoc;
	private EnterpriseService m_service;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and start answers the port it got.
		s_strUrl = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/";
	}

	@AfterClass
	public static void stopServer() {
		AppServer.stop();
	}

	@Before
	public void openStartFormAndLogIn() throws Exception {
		// The document comes from the real launcher activity, so the atoms CODE and AMOUNT used in
		// the queries exist.
		m_objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		EnvironmentInfo objEnv = new EnvironmentInfo();
		objEnv.setServerAddress(s_strUrl);
		// The static data service is pointed at this server before the login. The https test
		// re-points it, so every test sets it again here.
		DataService.initDataService(objEnv, objEnv.getServerUrl() + "DataService.do?", 0, 0, true);
		// A failed login fails setup, so each test begins in a logged-in session.
		assertTrue(new LoginService("PQ", s_strUrl).executeLogin("demo", "demo1234", "Start", "10000", ""));
		m_service = new EnterpriseService();
	}

	/** The model service runs only in a session that logged in through Login.do. */
	@Test
	public void aSessionWithoutLoginIsRefused() throws Exception {
		ServiceParameter param = new ServiceParameter(m_objDoc);
		param.setQuery("SELECT 1");
		assertTrue(m_service.ExecuteService(param, true, 0));

		// a refused login leaves its session without a user
		assertFalse(new LoginService("PQ", s_strUrl).executeLogin("demo", "wrong", "Start", "10000", ""));
		// The same parameter now fails, and getMessage carries the server's refusal text.
		assertFalse(m_service.ExecuteService(param, true, 0));
		assertEquals("The session is not logged in", param.getMessage());
	}

	@Test
	public void loadAndSaveRunTheModelsQueriesWithItsAtoms() {
		// The atom's value binds to :AMOUNT. With 40, the item table yields exactly one row, A004
		// and Screw.
		m_objDoc.getAtomByVarName("AMOUNT").setValue("40");
		ServiceParameter param = new ServiceParameter(m_objDoc);
		param.setQuery("SELECT CODE, NAME FROM dbo.ITEM WHERE PRICE = :AMOUNT");
		// The load form, with true and 0, names the service QUERY and fills the result table.
		assertTrue(m_service.ExecuteService(param, true, 0));
		assertEquals(SERVICE_DEFINE.QUERY, param.getServiceName());
		assertEquals(1, param.getResultTable().rowCount);
		assertArrayEquals(new Object[] {"A004", "Screw"}, param.getResultTable().rowData[0]);

		// CODE reads with its prefix
		m_objDoc.getAtomByVarName("CODE").setValue("A004");
		param.setQuery("INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES (:CODE, :AMOUNT)");
		// The save form, with false and 1, sets event TRANSACTIONEX and service event INSERT, and
		// leaves no result table.
		assertTrue(m_service.ExecuteService(param, false, 1));
		assertEquals(QUERY_EVENT.TRANSACTIONEX, param.getEventName());
		assertEquals(SERVICE_EVENT_DEFINE.INSERT, param.getServiceEventName());
		assertNull(param.getResultTable());

		// The overload taking "query" and "load" reads back the saved row; QTY arrives as the
		// string "40".
		param.setEventName(QUERY_EVENT.DATATABLE);
		param.setQuery("SELECT QTY FROM dbo.ITEM_ORDER WHERE CODE = :CODE");
		assertTrue(m_service.ExecuteService(param, "query", "load"));
		assertArrayEquals(new Object[] {"40"}, param.getResultTable().rowData[0]);
	}

	@Test
	public void aRefusedSaveAnswersFalseWithTheServersMessage() {
		ServiceParameter param = new ServiceParameter(m_objDoc);
		// Two statements in one save; the second names a missing table, so the call answers false
		// and the message names NO_TABLE.
		param.setQuery("INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A001', 1)", "INSERT INTO dbo.NO_TABLE VALUES (1)");
		assertFalse(m_service.ExecuteService(param, false, 2));
		assertTrue(param.getMessage(), param.getMessage().contains("NO_TABLE"));
	}

	@Test
	public void openBlobAnswersWhetherTheServerStreamedTheBlob() {
		ServiceParameter param = new ServiceParameter(m_objDoc);
		param.setEventName(QUERY_EVENT.OPENBLOB);
		param.setQuery("SELECT X'0708FF'");
		// A query that yields a literal blob counts as streamed; the next query finds no row and
		// answers false.
		assertTrue(m_service.ExecuteService(param, true, 0));

		// no row: no stream
		param.setQuery("SELECT PHOTO FROM dbo.ITEM WHERE CODE = 'NONE'");
		assertFalse(m_service.ExecuteService(param, true, 0));
	}

	@Test
	public void filterAtomMapLimitsTheAtomsInTheRequest() throws Exception {
		ServiceParameter param = new ServiceParameter(m_objDoc);
		param.setServiceName(SERVICE_DEFINE.QUERY);
		param.setServiceEventName(SERVICE_EVENT_DEFINE.LOAD);
		Element request = XmlLib.loadXmlDocument(m_service.MakeRequest(param));
		// Without a filter, the request lists the document's atoms as Item elements, more than
		// one.
		assertTrue(request.getElementsByTagName("Item").getLength() > 1);

		// Filtering on CODE leaves a single Item, whose Var attribute is CODE.
		m_service.SetFilterAtomMap(param, m_objDoc.getAtomByVarName("CODE"), new DocQueryMgr());
		request = XmlLib.loadXmlDocument(m_service.MakeRequest(param));
		assertEquals(1, request.getElementsByTagName("Item").getLength());
		assertEquals("CODE", ((Element) request.getElementsByTagName("Item").item(0)).getAttribute("Var"));

		// an atom left out is not there for the server's query
		param.setQuery("SELECT :AMOUNT");
		// A query that uses :AMOUNT then fails, and its message names AMOUNT.
		assertFalse(m_service.ExecuteService(param, true, 0));
		assertTrue(param.getMessage(), param.getMessage().contains("AMOUNT"));
	}

	@Test
	public void modelServiceAndRecordMovesSendNoWebQuery() throws Exception {
		ServiceParameter param = new ServiceParameter(m_objDoc);
		param.setServiceName(SERVICE_DEFINE.MODEL);
		param.setServiceEventName(SERVICE_EVENT_DEFINE.LOAD);
		// A MODEL request has a Model element but no WebQuery, and so does a QUERY with NEXT; only
		// QUERY with LOAD puts WebQuery under Model.
		assertNull(XmlLib.getChild(XmlLib.getChild(XmlLib.loadXmlDocument(m_service.MakeRequest(param)), "Model"), "WebQuery"));
		param.setServiceName(SERVICE_DEFINE.QUERY);
		param.setServiceEventName(SERVICE_EVENT_DEFINE.NEXT);
		assertNull(XmlLib.getChild(XmlLib.getChild(XmlLib.loadXmlDocument(m_service.MakeRequest(param)), "Model"), "WebQuery"));
		param.setServiceEventName(SERVICE_EVENT_DEFINE.LOAD);
		assertEquals("Model", XmlLib.getChild(XmlLib.getChild(XmlLib.loadXmlDocument(m_service.MakeRequest(param)), "Model"), "WebQuery").getParentNode().getNodeName());
	}

	/** Over https the model service takes a trusted certificate only for its own host: a server whose certificate names another gets no request. */
	@Test
	public void serviceRefusesACertificateForAnotherHost() throws Exception {
		// A one-element array lets the server's handler count requests from a lambda; it stays 0
		// if no request gets past the handshake.
		int[] arRequests = {0};
		HttpsServer objServer = MobileServiceTest.secureServer(arRequests);
		// The default context now accepts any certificate, so only the host-name check can refuse
		// the server. The old context is kept for the finally block.
		SSLContext objDefault = LoginServiceTest.trustAnyCertificate();
		try {
			EnvironmentInfo objEnv = new EnvironmentInfo();
			objEnv.setServerAddress("https://127.0.0.1:" + objServer.getAddress().getPort() + "/pq/");
			// The static data service is re-pointed at the https server; the next test's setup
			// sets it back.
			DataService.initDataService(objEnv, objEnv.getServerUrl() + "DataService.do?", 0, 0, true);
			EnterpriseService service = new EnterpriseService();
			ServiceParameter param = new ServiceParameter(m_objDoc);
			param.setQuery("SELECT 1");
			assertFalse(service.ExecuteService(param, true, 0));
			param.setEventName(QUERY_EVENT.OPENBLOB);
			// The blob path is refused the same way as the query.
			assertFalse(service.ExecuteService(param, true, 0));
			assertEquals(0, arRequests[0]);
		} finally {
			// SSLContext.setDefault is JVM-wide, so restoring it keeps later tests from running
			// with the accept-everything context.
			SSLContext.setDefault(objDefault);
			objServer.stop(0);
		}
	}
}
