/*
 * Walks the developer service's emulation against a local server reached through a designer
 * address. A start before preparation is refused with a message, then prepare and start each
 * answer Y. The login and department strings are read next, and the downloaded model file is
 * compared byte for byte with stubs/Developer.QPM and loaded as a document. Finally the stop
 * answers Y and clears the login info, and the server is stopped in finally so a failed step
 * cannot leave it running.
 */
package com.bralador.pqbos.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.toplight.LightJDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DeveloperServiceTest {

	/** The designer's emulation: prepared, started, its login and department, the model saved, stopped. */
	@Test
	public void emulationGivesLoginDepartmentAndModel() throws Exception {
		EnvironmentInfo objEnv = new EnvironmentInfo();
		objEnv.setDeveloperAddress("http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/designer");
		try {
			DeveloperService.initDeveloperService(objEnv);
			assertEquals("The emulation is not prepared", DeveloperService.executeStartingEmulator());
			assertEquals("Y", DeveloperService.executePrestartEmulator());
			assertEquals("Y", DeveloperService.executeStartingEmulator());
			assertEquals("demo$demo1234$10000", DeveloperService.getEmulatorLoginInfo());
			assertEquals("10000$Head office$TOP_COMM$TOP_COMM$0", DeveloperService.getEmulatorDepinfo());
			String strPath = DeveloperService.getEmulatorModelFile();
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/Developer.QPM")), Files.readAllBytes(Paths.get(strPath)));
			// the downloaded model loads
			LightJDoc objDoc = new FileReader().readFile(RuntimeEnvironment.getApplication(), new File(strPath), objEnv);
			// The frame name and a non-empty atom list show that the file parsed as a model, not
			// just that its bytes arrived.
			assertEquals("Sample", objDoc.getFrameAttrib().getName());
			assertFalse(objDoc.getAtomList().isEmpty());
			assertEquals("Y", DeveloperService.executeStopEmulator());
			assertEquals("", DeveloperService.getEmulatorLoginInfo());
		} finally {
			AppServer.stop();
		}
	}
}
