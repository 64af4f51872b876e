package com.bralador.pqandroid.model.gmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.service.MobileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.AppServer;

/** The start against the application-server stand-in: login, global info, the model opened on the server and closed with the form. */
@RunWith(RobolectricTestRunner.class)
public class MapModelActivityLoginTest {

	/** The asset as the first start copies it, with the settings' server on nPort. */
	private static void copyAsset(String strAsset, File objTarget, int nPort) throws Exception {
		Context objContext = RuntimeEnvironment.getApplication();
		try (InputStream in = objContext.getAssets().open(strAsset)) {
			byte[] arData = in.readAllBytes();
			if (strAsset.endsWith(".properties"))
				arData = new String(arData, StandardCharsets.UTF_8).replace("127.0.0.1:8080/", "127.0.0.1:" + nPort + "/").getBytes(StandardCharsets.UTF_8);
			Files.write(objTarget.toPath(), arData);
		}
	}

	/** Starts the stand-in on a free port and fills the app's settings and start project from the assets, pointed at it. */
	public static int startStandIn() throws Exception {
		int nPort = AppServer.start(0, "stubs/appserver.sql");
		copyAsset("pqandroid.properties", new File(RuntimeEnvironment.getApplication().getFilesDir(), "pqandroid.properties"), nPort);
		for (String strName : RuntimeEnvironment.getApplication().getAssets().list("Start"))
			copyAsset("Start/" + strName, new File(FileLib.getProjectDir("Start"), strName), nPort);
		return nPort;
	}

	@Test
	public void startLogsInAndClosesTheModelOnTheServer() throws Exception {
		int nPort = AppServer.start(0, "stubs/appserver.sql");
		try {
			copyAsset("pqandroid.properties", new File(RuntimeEnvironment.getApplication().getFilesDir(), "pqandroid.properties"), nPort);
			for (String strName : RuntimeEnvironment.getApplication().getAssets().list("Start"))
				copyAsset("Start/" + strName, new File(FileLib.getProjectDir("Start"), strName), nPort);
			ShadowLog.clear();

			ActivityController<MapModelActivity> objController = Robolectric.buildActivity(MapModelActivity.class).setup();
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
			huc.getOutputStream().write(("ServiceName=executeCloseModel&ModelUID=" + strUID).getBytes(StandardCharsets.UTF_8));
			ByteArrayOutputStream objBody = new ByteArrayOutputStream();
			huc.getInputStream().transferTo(objBody);
			assertEquals("No open model " + strUID, objBody.toString("UTF-8"));
		} finally {
			AppServer.stop();
		}
	}
}
