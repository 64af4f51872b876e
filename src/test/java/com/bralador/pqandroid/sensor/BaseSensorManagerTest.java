/*
 * Checks that a step-detector event still reaches the service script's OnServiceStep handler when
 * the activity in front is a plain Activity. The test loads Start/Service.QPM, starts its script
 * and opens it as a service script server under the key "plain". A ModelSensor with that key then
 * receives one step event, and the first CFuncExe log entry shows the handler call.
 */
package com.bralador.pqandroid.sensor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Sensor;

import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.toplight.LightJDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseSensorManagerTest {

	@Test
	public void stepWithoutAMapModelInFrontStillReachesTheServiceScript() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LightJDoc doc = new FileReader().readFile(activity, new File("src/main/assets/Start/Service.QPM"), new EnvironmentInfo());
		doc.initScript();
		CScriptApp.OpenServiceScriptServer(doc, "plain", "plain", 0);

		ModelSensor objSensor = new ModelSensor(activity);
		// The sensor's key must match the key the service server was opened under, "plain".
		objSensor.setStrKey("plain");
		objSensor.setSensorManager(0);
		SensorStatus.setSensorUnlock();
		// The log is cleared right before the event so that entry 0 of CFuncExe is the handler
		// call.
		ShadowLog.clear();
		Thread.sleep(2);
		objSensor.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[]{1f}).build());
		assertEquals("OnServiceStep()", ShadowLog.getLogsForTag("CFuncExe").get(0).msg);
	}
}
