/*
 * Drives GPS tracking in two ways: through a start intent that BaseService forwards to
 * LocationService, and through LocationWorker run directly. Location requests and callbacks are
 * recorded in ShadowLocationServices' static lists. Each delivered fix is checked in the script
 * calls that BaseServiceTest.calls() reads from the log, and a later data request is checked to
 * carry the last fix's latitude and longitude to the server. The lists, the log and the user id
 * are reset before each test, while one server runs for the whole class.
 */
package com.bralador.pqbos.service;

import static com.bralador.pqbos.service.BaseServiceTest.calls;
import static com.bralador.pqbos.service.BaseServiceTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.script.CScriptApp;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import stubs.AppServer;

/**
 * GPS tracking: LocationService started through BaseService, and LocationWorker's LocationTrace. The
 * host's fused location provider is ShadowLocationServices; a service without the app's script logs
 * in to the application-server stand-in and reads the start project's service model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class LocationServiceTest {
	/**
	 * The intents and the worker data all carry this absolute path of the start project's service
	 * model.
	 */
	private static final String MODEL = new File(BaseServiceTest.SERVICE_QPM).getAbsolutePath();
	/**
	 * Set once by the class setup and used in every URL that settings() builds.
	 */
	private static int s_nPort;
	private Application m_objApp;

	@BeforeClass
	public static void startServer() throws Exception {
		s_nPort = AppServer.start(0, "stubs/appserver.sql");
	}

	@AfterClass
	public static void stopServer() {
		AppServer.stop();
	}

	@Before
	public void setUp() {
		// The static request and callback lists and the log outlive a test, so they are cleared
		// before each one, along with the user id.
		m_objApp = RuntimeEnvironment.getApplication();
		UserInfo.setUserId("");
		ShadowLocationServices.s_alRequest.clear();
		ShadowLocationServices.s_alCallback.clear();
		ShadowLog.clear();
	}

	private static EnvironmentInfo settings() {
		// Returns a fresh EnvironmentInfo on each call, pointing at the local server with the
		// Start project, the demo account and the department info.
		EnvironmentInfo objEnv = new EnvironmentInfo();
		objEnv.setServerAddress("http://127.0.0.1:" + s_nPort + "/pq");
		objEnv.setProjectName("Start");
		objEnv.setUserId("demo");
		objEnv.setUserPwd("demo1234");
		objEnv.setDepInfo("10000$Head office$TOP_COMM$TOP_COMM$0");
		return objEnv;
	}

	@Test
	public void gpsStartShowsTheNotificationAndHandsEachFixToTheScript() throws Exception {
		// BaseService answers with the intent it forwards, and the test then runs LocationService
		// with that intent by hand.
		Intent start = send(new Intent("LocGPSStart").putExtra("modelPath", MODEL).putExtra("strKey", "gps")
				.putExtra("EnvInfo", settings()).putExtra("interval", 5000L));
		assertEquals(LocationService.class.getName(), start.getComponent().getClassName());

		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
		Notification objNotification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(LocationService.LOCATION_SERVICE_ID, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals("위치정보를 앱에 기록중입니다.", objNotification.extras.getString(Notification.EXTRA_TITLE));
		// The interval extra of 5000 ms reaches the first location request unchanged.
		assertEquals(5000L, ShadowLocationServices.s_alRequest.get(0).getInterval());

		// Each delivered fix runs the script's OnServiceLocation once, with latitude before
		// longitude.
		ShadowLocationServices.deliver(37.5665, 126.978);
		ShadowLocationServices.deliver(35.1796, 129.0756);
		assertEquals(Arrays.asList("OnServiceLocation(4, , 37.5665, 126.978, )", "OnServiceLocation(4, , 35.1796, 129.0756, )"), calls());
		// a data request after the fixes carries the last one
		DataService.executeOpenScalarX("SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'", "56", 0, "TOP_COMM", false);
		// The server records the location as "latitude,longitude" taken from the second, latest
		// fix.
		assertEquals("35.1796,129.0756", AppServer.s_strLocation);

		// GPS stop is forwarded only when the host reports LocationService running in the
		// foreground, as BaseServiceTest checks.
		BaseServiceTest.hostRuns(LocationService.class, true);
		service.withIntent(send(new Intent(LocationService.SERVICE_GPS_STOP))).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The empty callback list shows the stop removed the callback, so no more fixes reach the
		// script.
		assertTrue(ShadowLocationServices.s_alCallback.isEmpty());
	}

	/** A service model that can't be read: the service stops itself, asking for no fixes, instead of crashing. */
	@Test
	public void gpsStartWithoutItsModelStops() throws Exception {
		// Missing.QPM does not exist, and no interval extra is given.
		Intent start = send(new Intent("LocGPSStart").putExtra("modelPath", new File("Missing.QPM").getAbsolutePath()).putExtra("strKey", "nomodel")
				.putExtra("EnvInfo", settings()));
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
		// Stopped by itself with no location request recorded means the service stopped before
		// asking for fixes.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(ShadowLocationServices.s_alRequest.isEmpty());
	}

	private LocationWorker worker(Data objData) {
		// Builds a worker from the given input data with an executor that runs each task on the
		// calling thread, passing null for the remaining collaborators.
		return new LocationWorker(m_objApp, new WorkerParameters(UUID.randomUUID(), objData, Collections.<String>emptyList(),
				new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));
	}

	@Test
	public void workerOnTheAlarmLogsInAndKeepsTracingWithOneCallback() throws Exception {
		// The flag is stored under the key isStartByAlaram, and the settings go in as Gson JSON
		// because Data holds only simple values.
		Data objData = new Data.Builder().putBoolean("isStartByAlaram", true).putString("EnvInfo", new Gson().toJson(settings()))
				.putString("modelPath", MODEL).putString("strKey", "alarm").putLong("interval", 60000L).build();
		assertEquals(ListenableWorker.Result.success(), worker(objData).doWork());
		// The user id that setUp emptied is demo afterward, and a script server is open under the
		// strKey alarm, so doWork logged in and opened the script.
		assertEquals("demo", UserInfo.getUserId());
		assertNotNull(CScriptApp.getScriptServer("alarm"));

		ShadowLocationServices.deliver(37.5665, 126.978);
		ShadowLocationServices.deliver(35.1796, 129.0756);
		// the next alarm's work replaces the callback: each fix still reaches the script once
		assertEquals(ListenableWorker.Result.success(), worker(objData).doWork());
		ShadowLocationServices.deliver(37.4563, 126.7052);
		assertEquals(Arrays.asList("OnServiceLocation(4, , 37.5665, 126.978, )", "OnServiceLocation(4, , 35.1796, 129.0756, )",
				"OnServiceLocation(4, , 37.4563, 126.7052, )"), calls());
		// Two runs leave one callback, so the second run replaced the first callback rather than
		// adding a second one.
		assertEquals(1, ShadowLocationServices.s_alCallback.size());
		DataService.executeOpenScalarX("SELECT S02 FROM TOP_COMM.dbo.TOP_DEP WHERE S01='10000'", "56", 0, "TOP_COMM", false);
		// The third fix is the latest, so the data request carries its coordinates.
		assertEquals("37.4563,126.7052", AppServer.s_strLocation);
	}

	@Test
	public void workerWithoutTheAlarmFlagDoesNothing() {
		Data objData = new Data.Builder().putString("EnvInfo", new Gson().toJson(settings())).putString("modelPath", MODEL)
				.putString("strKey", "noalarm").build();
		// Without the alarm flag, the worker still reports success but asks for no fixes and opens
		// no script server under noalarm.
		assertEquals(ListenableWorker.Result.success(), worker(objData).doWork());
		assertTrue(ShadowLocationServices.s_alRequest.isEmpty());
		assertNull(CScriptApp.getScriptServer("noalarm"));
	}
}
