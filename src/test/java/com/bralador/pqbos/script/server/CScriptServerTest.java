/*
 * Loads Sample.QPM and starts its script before each test, then checks how the script server
 * dispatches message handlers. It covers which IM names are found, what callMsgHandler and
 * executeScriptAction answer, when a call that does not wait runs, and how a service server is
 * registered and shares global info. Handler calls are observed through the CFuncExe log tag,
 * which load clears.
 */
package com.bralador.pqbos.script.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CScriptServerTest {
	private LightJDoc m_objDoc;

	@Before
	public void load() throws Exception {
		m_objDoc = new FileReader().readFile(RuntimeEnvironment.getApplication(),
				new File("src/main/assets/Sample.QPM"), new EnvironmentInfo());
		m_objDoc.initScript();
		ShadowLog.clear();
	}

	/**
	 * Collects the CFuncExe messages in order, one per handler call that actually ran.
	 */
	private static List<String> calls() {
		List<String> alCalls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CFuncExe"))
			alCalls.add(item.msg);
		return alCalls;
	}

	@Test
	public void declaredHandlersAreFoundAndReachedOthersAnswerMinusOne() throws Exception {
		CScriptServer objServer = m_objDoc.getScriptServer();
		assertTrue(objServer.findFunction("IM202"));
		assertFalse(objServer.findFunction("IM53"));   // declared for script 0, not for the form

		// Arguments pass as CVariantX values and appear in the log, giving OnServiceLocation(4,
		// 37.5).
		assertEquals(0, objServer.callMsgHandler("IM202", new CVariantX[]{new CVariantX("4"), new CVariantX("37.5")}, null));
		// Script 0 with action 53 reaches its declared handler, logged as OnItemClick(2,
		// ITEM_NAME). Script -1, script 1, the after-action of 53 and an unknown handler each
		// answer -1 and log nothing.
		assertEquals(0, m_objDoc.executeScriptAction(0, 53, new String[]{"2", "ITEM_NAME"}, true));
		assertEquals(-1, m_objDoc.executeScriptAction(-1, 53, null, true));
		assertEquals(-1, m_objDoc.executeScriptAction(1, 53, null, true));
		assertEquals(-1, m_objDoc.executeScriptAfterAction(0, 53, null));
		assertEquals(-1, objServer.callMsgHandler("IM999", null, null));

		List<String> expected = new ArrayList<>();
		expected.add("OnServiceLocation(4, 37.5)");
		expected.add("OnItemClick(2, ITEM_NAME)");
		assertEquals(expected, calls());
	}

	@Test
	public void callThatDoesNotWaitRunsOnTheMainThreadUnlessKilled() {
		// With wait false the call answers 0 at once and posts the handler to the main looper, so
		// it logs only when the looper idles.
		assertEquals(0, m_objDoc.executeScriptAction(0, 53, null, false));
		assertTrue(calls().isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls().size());

		m_objDoc.executeScriptAction(0, 53, null, false);
		// Killing all timers drops the second posted call, so the count stays at 1.
		m_objDoc.getScriptServer().ScriptKillTimerAll();
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls().size());
	}

	@Test
	public void serviceServerRunsTheDocumentScriptUnderItsKeyAndGlobalInfoIsShared() {
		// The service server is registered under its key and found by it, while an unknown key
		// gives null. CServiceServer's static context is the application.
		CScriptServer objService = CScriptApp.OpenServiceScriptServer(m_objDoc, "_@Service_", "_@Service_", 0);
		assertSame(objService, CScriptApp.getScriptServer("_@Service_"));
		assertNull(CScriptApp.getScriptServer("other"));
		assertEquals(0, objService.callMsgHandler("IM202", null, null));
		assertSame(RuntimeEnvironment.getApplication(), CServiceServer.s_Context);

		// Global info is static and shared, so USER_DEPT must be absent before this test adds it.
		assertFalse(CScriptApp.containsGlobalInfo("USER_DEPT"));
		CScriptApp.addGlobalInfo("USER_DEPT", "D-100");
		assertTrue(CScriptApp.containsGlobalInfo("USER_DEPT"));
		assertEquals("D-100", CScriptApp.lookupGlobalInfo("USER_DEPT"));
	}
}
