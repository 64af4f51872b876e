package com.bralador.pqandroid.model.gmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Log;

import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.DeveloperService;
import com.bralador.pqbos.service.MobileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.AppServer;

/** The start against the application-server stand-in: login, global info, the model opened on the server and closed with the form. */
@RunWith(RobolectricTestRunner.class)
public class MapModelActivityLoginTest {

	/** The asset as the first start copies it, with the settings' server (and developer.uri) on nPort and the user's password strPwd. */
	private static void copyAsset(String strAsset, File objTarget, int nPort, String strPwd, boolean bDeveloperMode) throws Exception {
		Context objContext = RuntimeEnvironment.getApplication();
		try (InputStream in = objContext.getAssets().open(strAsset)) {
			byte[] arData = in.readAllBytes();
			if (strAsset.endsWith(".properties"))
				arData = new String(arData, StandardCharsets.UTF_8).replace("127.0.0.1:8080/", "127.0.0.1:" + nPort + "/")
						.replace("password=demo1234", "password=" + strPwd).replace("developer.mode=false", "developer.mode=" + bDeveloperMode)
						.getBytes(StandardCharsets.UTF_8);
			Files.write(objTarget.toPath(), arData);
		}
	}

	/** The app's settings and start project filled from the assets, as the first start copies them, with those settings. */
	private static void fillSettings(int nPort, String strPwd, boolean bDeveloperMode) throws Exception {
		copyAsset("pqandroid.properties", new File(RuntimeEnvironment.getApplication().getFilesDir(), "pqandroid.properties"), nPort, strPwd, bDeveloperMode);
		for (String strName : RuntimeEnvironment.getApplication().getAssets().list("Start"))
			copyAsset("Start/" + strName, new File(FileLib.getProjectDir("Start"), strName), nPort, strPwd, bDeveloperMode);
	}

	/** A start of the app with those settings. */
	private static ActivityController<MapModelActivity> start(int nPort, String strPwd, boolean bDeveloperMode) throws Exception {
		fillSettings(nPort, strPwd, bDeveloperMode);
		return Robolectric.buildActivity(MapModelActivity.class).setup();
	}

	/** Starts the stand-in on a free port and fills the app's settings and start project from the assets, pointed at it. */
	public static int startStandIn() throws Exception {
		int nPort = AppServer.start(0, "stubs/appserver.sql");
		fillSettings(nPort, "demo1234", false);
		return nPort;
	}

	@Test
	public void startLogsInAndClosesTheModelOnTheServer() throws Exception {
		int nPort = AppServer.start(0, "stubs/appserver.sql");
		try {
			ShadowLog.clear();
			UserInfo.setUserId("");
			ActivityController<MapModelActivity> objController = start(nPort, "demo1234", false);
			MapModelActivity activity = objController.get();
			assertTrue(activity.getDocument().getAtomList().size() > 0);
			assertEquals("Bralador", CScriptApp.lookupGlobalInfo("COMPANY"));
			// the login's data source binds the inquiry actions, and its session reaches the data service
			assertNotNull(activity.getDocument().getSQLModel());
			assertEquals("Head office", DataService.executeOpenScalarX("SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'", "56", 0, "TOP_COMM", false));

			String strLog = "";
			for (ShadowLog.LogItem objItem : ShadowLog.getLogsForTag("MapModelActivity"))
				if (objItem.type == Log.INFO)
					strLog = objItem.msg;
			String strUID = strLog.substring(strLog.lastIndexOf(' ') + 1);
			assertTrue(strLog, strLog.contains(" opened on the server as ") && !strUID.equals("null"));

			objController.pause().stop().destroy();
			// closed with the form: closing it once more finds it no longer open
			HttpURLConnection huc = (HttpURLConnection) new URL("http://127.0.0.1:" + nPort + "/pq/PortalService.do").openConnection();
			huc.setRequestProperty("Cookie", "JSESSIONID=" + MobileService.s_strSessionID);
			huc.setDoOutput(true);
			// the form body goes serialised, as PortalService sends it
			try (ObjectOutputStream objOut = new ObjectOutputStream(huc.getOutputStream())) {
				objOut.writeObject(("ServiceName=executeCloseModel&ModelUID=" + strUID).getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream objBody = new ByteArrayOutputStream();
			huc.getInputStream().transferTo(objBody);
			assertEquals("No open model " + strUID, objBody.toString("UTF-8"));
		} finally {
			AppServer.stop();
		}
	}

	/** A refused login at a later start in the same process: no inquiry is bound, and the session no longer runs queries as the earlier user. */
	@Test
	public void refusedLoginAfterAnEarlierStartRunsNoQueries() throws Exception {
		int nPort = AppServer.start(0, "stubs/appserver.sql");
		try {
			UserInfo.setUserId("");
			assertNotNull(start(nPort, "demo1234", false).get().getDocument().getSQLModel());

			UserInfo.setUserId("");
			MapModelActivity activity = start(nPort, "wrong", false).get();
			assertEquals("Wrong password", UserInfo.getLoginResult());
			assertNull(activity.getDocument().getSQLModel());
			assertNull(DataService.executeOpenScalarX("SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'", "56", 0, "TOP_COMM", false));
		} finally {
			AppServer.stop();
		}
	}

	/** Developer mode: a refusal of the emulation shows and the start form opens; a prepared one gives the login and the model. */
	@Test
	public void developerModeLogsInAndOpensTheEmulationsModel() throws Exception {
		int nPort = AppServer.start(0, "stubs/appserver.sql");
		try {
			UserInfo.setUserId("");
			MapModelActivity activity = start(nPort, "demo1234", true).get();
			assertEquals("The emulation is not prepared", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("Start", activity.getDocument().getFrameAttrib().getName());
			assertNotNull(activity.getDocument().getSQLModel());

			// the designer prepares the emulation; the settings' password no longer matters
			assertEquals("Y", DeveloperService.executePrestartEmulator());
			UserInfo.setUserId("");
			UserInfo.setDepInfo("");
			activity = start(nPort, "wrong", true).get();
			assertEquals("Sample", activity.getDocument().getFrameAttrib().getName());
			assertEquals("demo", UserInfo.getUserId());
			assertEquals("10000", UserInfo.getDepInfoArray().get(0).getDeptCode());
			assertNotNull(activity.getDocument().getSQLModel());
		} finally {
			AppServer.stop();
		}
	}
}
