package com.bralador.pqbos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqandroid.sensor.SensorStatus;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.script.server.CFuncServer;
import com.bralador.pqbos.script.server.CServiceServer;
import com.bralador.pqbos.toplight.LightJDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The commands that the app's script sends to BaseService, and the step counting of ForegroundService. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {
	/** The start project's service script: handlers IM200 (start) ... IM203 (step) of the form. */
	static final String SERVICE_QPM = "src/main/assets/Start/Service.QPM";

	@Before
	public void setUp() {
		CServiceServer.s_Context = null;	// each test's script start sets it, as the app's does
		CFuncServer.s_Context = null;
		SensorStatus.setSensorUnlock();
		ShadowLog.clear();
	}

	/** Reads the service model and opens its script under strKey, as the app's script does. */
	static void openServiceScript(String strKey) throws Exception {
		LightJDoc doc = new FileReader().readFile(RuntimeEnvironment.getApplication(), new File(SERVICE_QPM), new EnvironmentInfo());
		doc.initScript();
		CScriptApp.OpenServiceScriptServer(doc, strKey, strKey, 0);
	}

	/** The script functions run so far (the CFuncExe stand-in logs each call). */
	static List<String> calls() {
		List<String> alCalls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CFuncExe"))
			alCalls.add(item.msg);
		return alCalls;
	}

	/** Starts BaseService with the app's intent; answers the command it forwards, or null. */
	static Intent send(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(BaseService.class, intent.setClass(app, BaseService.class)).create().startCommand(0, 1);
		return shadowOf(app).getNextStartedService();
	}

	/** The host's answer to getRunningServices: the service runs, in the foreground or not. */
	static void hostRuns(Class<? extends Service> cls, boolean bForeground) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo objInfo = new ActivityManager.RunningServiceInfo();
		objInfo.service = new ComponentName(app, cls);
		objInfo.foreground = bForeground;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(objInfo));
	}

	@Test
	public void serviceStartRunsTheStartHandler() throws Exception {
		openServiceScript("_@Service_");
		assertNull(send(new Intent(BaseService.SERVICE_START)));
		assertEquals(Collections.singletonList("OnServiceStart()"), calls());
	}

	/** The host's step detector: an event comes later than the 0 ms the script asks between steps. */
	private static void step(ShadowSensorManager objSensors) throws InterruptedException {
		Thread.sleep(2);
		objSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[]{1f}).build());
	}

	@Test
	public void sensorStartCountsStepsStopEndsThemAndANewStartCountsAgain() throws Exception {
		MapModelActivity activity = Robolectric.buildActivity(MapModelActivity.class).setup().get();
		ShadowSensorManager objSensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		objSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
		openServiceScript("steps");
		ShadowLog.clear();	// the form's own script calls

		Intent start = send(new Intent(ForegroundService.SERVICE_SENSOR_START).putExtra("strKey", "steps")
				.putExtra("modelPath", SERVICE_QPM).putExtra("diffTime", 0L));
		assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
		ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
		assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
		// a tap on the notification goes to the app's receiver
		assertTrue(shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).isBroadcast());
		step(objSensors);
		step(objSensors);
		assertEquals(Arrays.asList("OnServiceStep()", "OnServiceStep()"), calls());

		hostRuns(ForegroundService.class, false);
		service.withIntent(send(new Intent(ForegroundService.SERVICE_SENSOR_STOP))).startCommand(0, 2);
		assertFalse(objSensors.hasListener(service.get()));
		step(objSensors);
		assertEquals(2, calls().size());

		service.withIntent(start).startCommand(0, 3);
		step(objSensors);
		assertEquals(3, calls().size());
	}

	@Test
	public void gpsStopReachesOnlyALocationServiceInTheForeground() throws Exception {
		openServiceScript("_@Service_");
		hostRuns(LocationService.class, false);
		assertNull(send(new Intent(LocationService.SERVICE_GPS_STOP)));

		hostRuns(LocationService.class, true);
		Intent stop = send(new Intent(LocationService.SERVICE_GPS_STOP));
		assertEquals(LocationService.class.getName(), stop.getComponent().getClassName());
		assertEquals(LocationService.SERVICE_GPS_STOP, stop.getAction());
		assertTrue(stop.getBooleanExtra("isStarted", false));
	}
}
