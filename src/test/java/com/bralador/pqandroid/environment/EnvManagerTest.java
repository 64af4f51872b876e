/*
 * Tests EnvManager's loading and saving of the common and project properties files, in a temporary
 * folder with the Robolectric application as context. writeSettings writes both files; the project
 * file keeps server, SSL port, user id and password plain, encrypted with SecurityLib under KEY,
 * or encrypted and then hex-encoded. load runs initCommonProperties before initProjectProperties
 * on a new EnvironmentInfo. describe joins its fields with UserInfo's static user values into one
 * line, so a whole load can be compared at once. Further tests cover the encrypted global server
 * entry and the store version file.
 */
package com.bralador.pqandroid.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralador.lib.library.SecurityLib;
import com.bralador.pqandroid.store.entity.StoreProduct;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class EnvManagerTest {

	private static final String KEY = "property-key-placeholder";
	/**
	 * The department info is written plain in every case, and is expected back unchanged both in
	 * EnvironmentInfo and in UserInfo.
	 */
	private static final String DEPINFO = "D1$영업부$DB1$M1$0,D2$Ops$DB2$M2$1";

	@Rule
	public TemporaryFolder m_objFolder = new TemporaryFolder();

	/** A value as the file holds it: encrypted with security, then hex with Hexa. */
	private static String stored(String strValue, boolean bSecurity, boolean bHexa) {
		// With security off the hex flag has no effect here, which is why the cases below have no
		// security-off, hex-on pair.
		if (!bSecurity)
			return strValue;
		String strEnc = SecurityLib.encrypt(strValue, KEY);
		return bHexa ? SecurityLib.convertStringToHex(strEnc) : strEnc;
	}

	private File writeSettings(boolean bSecurity, boolean bHexa) throws Exception {
		File objDir = m_objFolder.newFolder();
		String g = "com.bralador.pqandroid.";
		Files.write(new File(objDir, "pqandroid.properties").toPath(), (
				g + "security=false\n" + g + "Hexa=false\n"
				+ g + "developer.uri=http://127.0.0.1:8081/dev\n"
				+ g + "user.gmail.id=mailer@example.com\n"
				+ g + "report.enable=false\n"
				+ g + "timeout=7\n").getBytes(StandardCharsets.UTF_8));
		String p = "com.bralador.pqandroid.project.";
		Files.write(new File(objDir, "project.properties").toPath(), (
				p + "security=" + bSecurity + "\n" + p + "Hexa=" + bHexa + "\n"
				+ p + "label=Sales\n" + p + "name=Start.QPM\n"
				+ p + "server.uri=" + stored("127.0.0.1:8080/pq/", bSecurity, bHexa) + "\n"
				+ p + "sslportnumber=" + stored("8443", bSecurity, bHexa) + "\n"
				+ p + "user.id=" + stored("kim", bSecurity, bHexa) + "\n"
				+ p + "user.password=" + stored("secret-pw", bSecurity, bHexa) + "\n"
				+ p + "user.depinfo=" + DEPINFO + "\n"
				+ p + "autologin=true\n" + p + "usessl=true\n").getBytes(StandardCharsets.UTF_8));
		return objDir;
	}

	private static Properties read(File objFile) throws Exception {
		Properties objProperties = new Properties();
		try (InputStream objIn = new FileInputStream(objFile)) {
			objProperties.load(objIn);
		}
		return objProperties;
	}

	private static EnvironmentInfo load(File objDir) {
		EnvironmentInfo objEnv = new EnvironmentInfo();
		EnvManager objManager = new EnvManager();
		objManager.initCommonProperties(RuntimeEnvironment.getApplication(), objDir, objEnv);
		objManager.initProjectProperties(RuntimeEnvironment.getApplication(), objDir, objEnv);
		return objEnv;
	}

	private static String describe(EnvironmentInfo e) {
		return e.getSecurity() + "|" + e.getHexa() + "|" + e.getServerUrl() + "|" + e.getServerPort() + "|" + e.getSSL() + "|" + e.isSSL()
				+ "|" + e.getTimeOut() + "|" + e.getProjectName() + "|" + e.getStartQpmName() + "|" + e.getUserId() + "|" + e.getUserPwd()
				+ "|" + e.getDeveloperUrl() + "|" + e.isEnableReport() + "|" + e.getAutoLogin() + "|" + e.getDepInfo()
				+ "|" + UserInfo.getUserId() + "|" + UserInfo.getUserPwd() + "|" + UserInfo.getDepInfo() + "|" + UserInfo.getGmailId();
	}

	@Test
	public void settingsLoadSaveAndReloadUnchanged() throws Exception {
		// The three cases are plain, encrypted, and encrypted then hex-encoded.
		boolean[][] arCases = {{false, false}, {true, false}, {true, true}};
		for (boolean[] arCase : arCases) {
			File objDir = writeSettings(arCase[0], arCase[1]);
			EnvironmentInfo objEnv = load(objDir);
			String strExpected = arCase[0] + "|" + arCase[1] + "|http://127.0.0.1:8080/pq/|8080|8443|true|7000|Sales|Start.QPM|kim|secret-pw"
					+ "|http://127.0.0.1:8081/dev/|false|true|" + DEPINFO + "|kim|secret-pw|" + DEPINFO + "|mailer@example.com";
			assertEquals(strExpected, describe(objEnv));

			EnvManager objManager = new EnvManager();
			// Every save form is written one after another over the same folder, and the reload
			// below must still give the identical line, so no save may lose or alter a value.
			objManager.saveCommonProperties(objDir, objEnv);
			objManager.saveCommonProperties(objDir, objEnv, 4);
			objManager.saveProjectProperties(objDir, objEnv);
			objManager.saveProjectProperties(objDir, objEnv, 3);
			objManager.saveProjectProperties(objDir, objEnv, 6);
			assertEquals("security=" + arCase[0] + " Hexa=" + arCase[1], strExpected, describe(load(objDir)));

			// Only encrypted files are checked for the absence of the plain server, port, user id
			// and password.
			if (arCase[0]) {
				Properties objFile = read(new File(objDir, "project.properties"));
				String p = "com.bralador.pqandroid.project.";
				for (String strKey : new String[] {"server.uri", "sslportnumber", "user.id", "user.password"})
					assertFalse(strKey, objFile.getProperty(p + strKey).matches(".*(127\\.0\\.0\\.1|8443|kim|secret).*"));
			}
		}
	}

	@Test
	public void globalServerSettingIsStoredEncrypted() throws Exception {
		File objDir = writeSettings(false, false);
		EnvironmentInfo objEnv = load(objDir);
		// The common file says security=false, yet after this save the server entry must be
		// neither empty nor readable as the address.
		new EnvManager().saveCommonProperties(objDir, objEnv, 3);

		String strStored = read(new File(objDir, "pqandroid.properties")).getProperty("com.bralador.pqandroid.server.uri");
		assertFalse(strStored, strStored.isEmpty() || strStored.contains("127.0.0.1"));
		EnvironmentInfo objReloaded = new EnvironmentInfo();
		new EnvManager().initCommonProperties(RuntimeEnvironment.getApplication(), objDir, objReloaded);
		// initCommonProperties must turn the stored entry back into the full address with scheme.
		assertEquals("http://127.0.0.1:8080/pq/", objReloaded.getServerAddress());
	}

	@Test
	public void storeAppVersionIsReadUnderTheKeyItWasSavedWith() throws Exception {
		File objDir = m_objFolder.newFolder();
		EnvManager objManager = new EnvManager();
		objManager.saveStoreProperties(objDir, new StoreProduct("pqapp.sales", "1.2"), true);

		// A version is saved under the product key and read back under that key; a key with
		// "_test" appended gives "0", and an unknown key gives "-1".
		assertEquals("1.2", objManager.initStoreProperties(objDir, "pqapp.sales"));
		assertEquals("0", objManager.initStoreProperties(objDir, "pqapp.sales_test"));
		assertEquals("-1", objManager.initStoreProperties(objDir, "pqapp.other"));
	}
}
