/*
 * Runs DataService's remote calls against a local application server, started once for the class
 * from a SQL script and followed by an auto-login with the demo account. The class setup keeps the
 * environment in a static field, which the expired-session test reuses to build its document and
 * to log in again. Tests that change DataService's shared static state (the session key, the post
 * URL, the attached LightJDoc) put it back in a finally block, so later tests still reach the
 * server with a valid session. The tests cover queries, blobs, a stored procedure, transaction
 * events, a cursor page, error display, a session retry, unreachable services and the session
 * test.
 */
package com.bralador.pqbos.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.function.cursor.CursorHandler;
import com.bralador.pqbos.model.ModelEventType;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQDataServiceException;
import com.bralador.pqcore.exception.PQRemoteException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.AppServer;

/** DataService's events run for real on the application-server stand-in's database. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
	/**
	 * Shared by every test; the expired-session test builds its LightJDoc and fresh LoginManagers
	 * from it.
	 */
	private static EnvironmentInfo s_objEnv;

	@BeforeClass
	public static void startServerAndLogIn() throws Exception {
		s_objEnv = new EnvironmentInfo();
		// AppServer.start loads the SQL script and returns the port that the server address is
		// built on, so the server must run before any address is set.
		s_objEnv.setServerAddress("http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/");
		s_objEnv.setUserId("demo");
		s_objEnv.setUserPwd("demo1234");
		UserInfo.setUserId("");
		// DataService is initialised with the data service URL before the login below, because the
		// auto-login and every later call go through it.
		DataService.initDataService(s_objEnv, s_objEnv.getServerUrl() + "DataService.do?", 0, 0, true);
		// A failed login would leave every test without a session, so the setup asserts it.
		assertTrue(new LoginManager(s_objEnv).executeAutologinAgain());
	}

	@AfterClass
	public static void stopServer() {
		// Stopped once after the whole class, matching the single start in the class setup.
		AppServer.stop();
	}

	@Test
	public void queriesBlobsAndProceduresAnswer() throws Exception {
		// The final false sends each call to the server; LocalDBServiceTest passes true to use the
		// device's database instead.
		assertEquals("Head office", DataService.executeOpenScalarX("SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'", "56", 0, "TOP_COMM", false));
		// A row comes back as an Object array in column order, and here the price compares as the
		// Integer 40, while the device's database gives a Long in LocalDBServiceTest.
		assertArrayEquals(new Object[] {"A004", "Screw", 40}, DataService.executeOpenRowX("SELECT CODE, NAME, PRICE FROM dbo.ITEM WHERE CODE = 'A004'", "56", 0, "TOP_COMM", false));
		// executeOpenX returns a whole table; only its row count of five items is checked.
		assertEquals(5, DataService.executeOpenX("SELECT CODE FROM dbo.ITEM", "69", 0, "TOP_COMM", false).rowCount);

		// The bytes go into PHOTO of the row that the where clause matches, and they are then read
		// back byte for byte.
		DataService.executeBlob(new byte[] {7, 8}, "PHOTO", "dbo.ITEM", "CODE = 'A001'", "56", 0, "TOP_COMM", false);
		assertArrayEquals(new byte[] {7, 8}, (byte[]) DataService.executeOpenBlob("SELECT PHOTO FROM dbo.ITEM WHERE CODE = 'A001'", "56", 0, "TOP_COMM", false));

		// Procedure parameters go as name and value pairs; with @PRICE set to 20, the first cell
		// of the first row is expected to be A003.
		assertEquals("A003", DataService.executeProcedure("ITEM_BELOW", new String[][] {{"@PRICE", "20"}}, 0, "TOP_COMM", "56").rowData[0][0]);
	}

	/** Each transaction event and the cursor make one round trip (LocalDBServiceTest checks their rules on the device's database). */
	@Test
	public void transactionEventsAndCursorReachTheServer() throws Exception {
		// Begin, two inserts, commit, rollback and finally each go to the server in turn; the
		// count of three below shows that the rollback after the commit undid none of the inserts.
		DataService.executeTransactionBegin("", "56", 0, "TOP_COMM", false);
		DataService.executeSQL("INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A001', 1)", "56", 0, "TOP_COMM", false);
		// executeKeySQL returns the generated key as a string, which is spliced into the WHERE
		// clause below to find the A002 row.
		String strKey = DataService.executeKeySQL("INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A002', 2)", "56", 0, "TOP_COMM", "", false, false);
		DataService.executeTransactionCommit("", "56", false, 0);
		DataService.executeTransactionRollback("", "56", false, 0);
		DataService.executeTransactionFinally("", "56", 0, "TOP_COMM", false);
		// executeTranSQL takes an array of statements and runs them as one batch.
		DataService.executeTranSQL(new String[] {"INSERT INTO dbo.ITEM_ORDER (CODE, QTY) VALUES ('A003', 3)"}, "56", 0, "TOP_COMM", false);
		assertEquals("A002", DataService.executeOpenScalarX("SELECT CODE FROM dbo.ITEM_ORDER WHERE ORDER_NO = " + strKey, "56", 0, "TOP_COMM", false));
		assertEquals("3", DataService.executeOpenScalarX("SELECT COUNT(*) FROM dbo.ITEM_ORDER WHERE (CODE, QTY) IN (('A001', 1), ('A002', 2), ('A003', 3))", "56", 0, "TOP_COMM", false));

		// The flag set under the id 77 is read back under the same id.
		DataService.executeSetCanTransaction("77", true);
		assertTrue(DataService.executeGetCanTransaction("77", false));

		CursorHandler objHandler = new CursorHandler();
		// The first call names the query and cursor C1, and the 2 after the first 0 is taken as
		// the page size; the first page then holds A001 and A002 of five items, so CURSOR_REMAIN
		// is true.
		JCursorDBTable objPage = DataService.executeCusor("SELECT CODE FROM dbo.ITEM ORDER BY CODE", objHandler, "C1", 0, 2, 0, "TOP_COMM", "56", false);
		assertEquals("A002", objPage.TABLE.rowData[1][0]);
		assertTrue(objPage.CURSOR_REMAIN);
	}

	/** The text the activity shows: the Snackbar's in its content, else the last Toast. */
	private static String shownMessage(View objView) {
		// Searches depth-first: a TextView answers with its text, and a ViewGroup answers with its
		// first child's non-null answer; any other view, or an empty group, gives null.
		if (objView instanceof TextView)
			return ((TextView) objView).getText().toString();
		// The loop condition also tests instanceof, so for a view that is not a group the loop
		// never runs and the cast is never reached.
		for (int i = 0; objView instanceof ViewGroup && i < ((ViewGroup) objView).getChildCount(); i++) {
			String strText = shownMessage(((ViewGroup) objView).getChildAt(i));
			if (strText != null)
				return strText;
		}
		return null;
	}

	/** The server's SQL error is thrown as PQRemoteException with the user's text, and DBErrorMsgLib shows it formatted by the kind of the server's text. */
	@Test
	public void sqlErrorIsThrownAndShownByKind() throws Exception {
		// The activity is set up first, giving the message a content view to appear in and a
		// context for the string resource.
		Activity objActivity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowToast.reset();
		// The query has FORM in place of FROM, so the server answers with a syntax error, as the
		// reason assertion below expects.
		String strQuery = "SELECT * FORM dbo.ITEM";
		try {
			DataService.executeOpenX(strQuery, "69", 0, "TOP_COMM", false);
			// Reaching this line means no exception was thrown, which fails the test.
			fail();
		} catch (PQRemoteException e) {
			// The message is the app's own text, while getReason carries the server's text.
			assertEquals(objActivity.getString(R.string.msg_dataservice_12), e.getMessage());
			assertTrue(e.getReason(), e.getReason().startsWith("Syntax error"));
			// Idling the main looper lets the posted Snackbar or Toast appear before it is looked
			// up.
			shadowOf(Looper.getMainLooper()).idle();
			String strShown = shownMessage(objActivity.findViewById(android.R.id.content));
			// If no text view is found under the content, the text must have come from a Toast.
			strShown = strShown != null ? strShown : ShadowToast.getTextOfLatestToast();
			// a syntax error: the user's text, the server's text in two parts and the query
			assertTrue(strShown, strShown.startsWith("[" + e.getMessage() + "]\n") && strShown.endsWith("\n\nQuery : " + strQuery));
		}
	}

	/** A session the server no longer knows: LOGIN_AGAIN logs in again and the request goes once more, and only once. */
	@Test
	public void expiredSessionLogsInAgainAndRetriesOnce() throws Exception {
		// One-element arrays let the lambda count logins and be switched off, since captured
		// locals must be effectively final.
		int[] arLogins = {0};
		boolean[] arLogIn = {true};
		LightJDoc objDoc = new LightJDoc(RuntimeEnvironment.getApplication(), s_objEnv, "");
		objDoc.setModelEventListener(objEvent -> {
			// Every LOGIN_AGAIN is counted, but the listener logs in again only while arLogIn[0]
			// is true.
			if (objEvent.getType() == ModelEventType.LOGIN_AGAIN) {
				arLogins[0]++;
				if (arLogIn[0])
					new LoginManager(s_objEnv).executeAutologinAgain();
			}
		});
		DataService.setLightJDoc(objDoc);
		String strQuery = "SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'";
		try {
			// Overwriting the session key makes the server treat the next request as coming from
			// an unknown session.
			DataService.s_strJSessionKey = "EXPIRED";
			// With re-login on, the single retry gets the real answer after exactly one
			// LOGIN_AGAIN.
			assertEquals("Head office", DataService.executeOpenScalarX(strQuery, "56", 0, "TOP_COMM", false));
			assertEquals(1, arLogins[0]);

			arLogIn[0] = false;
			DataService.s_strJSessionKey = "EXPIRED";
			// With re-login off, the retry fails as well and the call returns null; the count
			// rising by one to 2 shows that no further retry was made.
			assertNull(DataService.executeOpenScalarX(strQuery, "56", 0, "TOP_COMM", false));
			assertEquals(2, arLogins[0]);
		} finally {
			// Detaching the document and logging in again gives the other tests a valid session.
			DataService.setLightJDoc(null);
			assertTrue(new LoginManager(s_objEnv).executeAutologinAgain());
		}
	}

	/** No data service address, one the server doesn't serve, or one where no server listens: the declared PQDataServiceException, not a null result. */
	@Test
	public void missingServiceThrows() throws Exception {
		// The current post URL is saved so that the finally block can restore it for the other
		// tests.
		String strPostUrl = DataService.s_strPostUrl;
		DataService.setLightJDoc(null);
		try {
			// An empty URL is rejected with the msg_dataservice_1 text.
			DataService.s_strPostUrl = "";
			try {
				DataService.executeOpenScalarX("SELECT 1", "56", 0, "TOP_COMM", false);
				fail();
			} catch (PQDataServiceException e) {
				assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_dataservice_1), e.getMessage());
			}
			// The same host and port with a path the server doesn't serve; the message only has to
			// start with msg_dataservice_11, since more text may follow.
			DataService.s_strPostUrl = strPostUrl.replace("DataService.do?", "NoService.do?");
			try {
				DataService.executeOpenScalarX("SELECT 1", "56", 0, "TOP_COMM", false);
				fail();
			} catch (PQDataServiceException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(RuntimeEnvironment.getApplication().getString(R.string.msg_dataservice_11)));
			}
			// Binding port 0 takes a free local port, and closing the socket at the end of the try
			// leaves nothing listening there, so the request below finds no server.
			try (ServerSocket objSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				DataService.s_strPostUrl = "http://127.0.0.1:" + objSocket.getLocalPort() + "/pq/DataService.do?";
			}
			try {
				DataService.executeOpenScalarX("SELECT 1", "56", 0, "TOP_COMM", false);
				fail();
			} catch (PQDataServiceException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(RuntimeEnvironment.getApplication().getString(R.string.msg_dataservice_11)));
			}
		} finally {
			DataService.s_strPostUrl = strPostUrl;
		}
	}

	/** The session test's request reaches the server, which keeps the location that a data request carries (this one carries none). */
	@Test
	public void sessionTestReachesTheServer() {
		// A non-null marker is set first, so the null afterward shows the session request reached
		// the server and carried no location.
		AppServer.s_strLocation = "before";
		DataService.testSessionRequest();
		assertNull(AppServer.s_strLocation);
	}
}
