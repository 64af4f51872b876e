/*
 * Exercises the push-token path. The token task's completion listener writes the token to
 * pushid.txt, publishes it as the PUSH_ID global and sends it to the licence server, and the
 * static sync methods answer failure when that server refuses. setUp points the static server
 * address and licence file at a local LicenseServer and a fresh temporary file, seeds PUSH_ID with
 * "none" and makes AsyncTask work run inline. This way each test starts from the same shared
 * static state, and the server's recorded requests can be inspected right after the call.
 */
package com.bralador.pqandroid.receiver.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqandroid.application.LauncherDefine;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseState;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseStruct;
import com.bralador.pqandroid.license.platformlicense.security.LicenseFile;
import com.bralador.pqandroid.license.platformlicense.service.UpdateApplication;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.script.CScriptApp;
import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import stubs.AppServer;
import stubs.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class FCMManagerTest
{
    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards, so every test
     * writes its own license.properties.
     */
    @Rule
    public TemporaryFolder m_objTemp = new TemporaryFolder();

    /**
     * Local licence server that records each request it receives as a string in m_listRequest. It
     * is created in setUp and stopped in tearDown.
     */
    private LicenseServer m_objServer;
    private FCMManager m_objManager;
    private File m_objPushFile;

    @Before
    public void setUp() throws IOException
    {
        Context objContext = RuntimeEnvironment.getApplication();
        ContextApplication.getInstance().setApplicationContext(objContext);
        m_objServer = new LicenseServer();
        // These static fields are shared by all tests, so setUp sets the server address and the
        // licence file again before each one.
        UpdateApplication.s_strServerAddress = m_objServer.getAddress();
        LicenseFile.s_objFile = m_objTemp.newFile("license.properties");
        // "none" is the baseline that failedTaskAndEmptyTokenChangeNothing expects to be left
        // untouched.
        CScriptApp.addGlobalInfo("PUSH_ID", "none");
        // the token task's registration runs on the test thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // This static path is reset to empty before each test so nothing set by an earlier test
        // carries over.
        FCMManager.strFilePath = "";
        m_objManager = new FCMManager(objContext);
        // The listener is expected to write the token here; tests either read this file or check
        // that it is absent.
        m_objPushFile = new File(FileLib.getProjectPath(objContext.getString(R.string.active_app_name)), "pushid.txt");
    }

    @After
    public void tearDown()
    {
        // Stops the server that setUp started for this test.
        m_objServer.stop();
    }

    /** The start project as the first start copies it, with the settings' licence server at strAddress */
    private static void copyStartProject(String strAddress) throws IOException
    {
        Context objContext = RuntimeEnvironment.getApplication();
        // Copies every file of the Start assets into the Start project directory. Only .properties
        // files are rewritten, with the fixed local licence URL replaced by strAddress so the
        // start talks to this test's server; all other files are copied byte for byte.
        for (String strName : objContext.getAssets().list("Start"))
        {
            try (InputStream objIn = objContext.getAssets().open("Start/" + strName))
            {
                byte[] arData = objIn.readAllBytes();
                if (strName.endsWith(".properties"))
                    arData = new String(arData, StandardCharsets.UTF_8).replace("http://127.0.0.1:8090/license", strAddress).getBytes(StandardCharsets.UTF_8);
                Files.write(new File(FileLib.getProjectDir("Start"), strName).toPath(), arData);
            }
        }
    }

    @Test
    public void afterTheStartATokenRegistersAndTheRefusedSyncFails() throws IOException
    {
        // the start sets the licence file and server from the settings
        LicenseFile.s_objFile = null;
        // Both statics are cleared so only the activity start, reading the copied settings, can
        // fill them again. The write to LicenseFile.s_objFile below relies on the start having set
        // it.
        UpdateApplication.s_strServerAddress = "";
        copyStartProject(m_objServer.getAddress());
        Robolectric.buildActivity(MapModelActivity.class).setup();

        Properties objLicense = new Properties();
        objLicense.setProperty("Application.SERIAL_NUMBER", "A-100");
        try (FileOutputStream objOut = new FileOutputStream(LicenseFile.s_objFile))
        {
            objLicense.store(objOut, "");
        }
        // The listener gets an already-completed task holding token-1; because AsyncTask runs
        // inline, its registration requests finish before the asserts.
        m_objManager.getCompleteListener().onComplete(Tasks.forResult("token-1"));

        Properties objPush = new Properties();
        try (FileInputStream objIn = new FileInputStream(m_objPushFile))
        {
            objPush.load(objIn);
        }
        assertEquals("token-1", objPush.getProperty("Push.Id"));
        assertEquals("token-1", CScriptApp.lookupGlobalInfo("PUSH_ID"));
        objLicense = new Properties();
        try (FileInputStream objIn = new FileInputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "license.properties")))
        {
            objLicense.load(objIn);
        }
        // After the registration, the licence in the app's files directory carries the launcher's
        // product code.
        assertEquals(LauncherDefine.PRODUCT_CODE, objLicense.getProperty("Platform.PRODUCT"));
        // the install check, then the application licence update; the stand-in refuses both
        assertEquals(2, m_objServer.m_listRequest.size());
        assertTrue(m_objServer.m_listRequest.get(0).contains("SERIAL_NUMBER=A-100"));
        // The first request carries the serial A-100 but no token, so the token reaches the server
        // only in the second request.
        assertFalse(m_objServer.m_listRequest.get(0).contains("PUSH_TOKEN"));
        assertTrue(m_objServer.m_listRequest.get(1).contains("PUSH_TOKEN=token-1"));

        // Called directly, both refusals show up: false from the application update and FAILED
        // from the sync.
        assertFalse(FCMManager.updateLicenseApplication("token-1"));
        assertEquals(LicenseState.FAILED, FCMManager.synchronizeServerPushToken(true, "token-1"));
    }

    @Test
    public void anotherServersPageIsNoAcceptance() throws Exception
    {
        // the application server answers DataService.do without a session with a 200 page
        UpdateApplication.s_strServerAddress = "http://127.0.0.1:" + AppServer.start(0, "stubs/appserver.sql") + "/pq/DataService.do";
        try
        {
            // A 200 page from a server that is not the licence server must not count as an
            // accepted install.
            assertEquals(LicenseState.FAILED, LicenseFile.checkInstallApplication());
        }
        finally
        {
            // The finally block stops the server even when the assertion fails, so later tests can
            // start it again.
            AppServer.stop();
        }
    }

    @Test
    public void failedTaskAndEmptyTokenChangeNothing()
    {
        // A failed task and then an empty token are both delivered; neither may create the push
        // file, change PUSH_ID or contact the server.
        m_objManager.getCompleteListener().onComplete(Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")));
        m_objManager.getCompleteListener().onComplete(Tasks.forResult(""));

        assertFalse(m_objPushFile.exists());
        assertEquals("none", CScriptApp.lookupGlobalInfo("PUSH_ID"));
        assertTrue(m_objServer.m_listRequest.isEmpty());
    }

    @Test
    public void unreadableCycleDateSkipsTheLicenceUpdates()
    {
        // With a cycle value that cannot be read, the sync sends nothing. The same call with a
        // readable eight-digit value sends exactly one request.
        LicenseFile.setFieldValue(LicenseStruct.CYCTIME, "none");
        FCMManager.synchronizeServerPushToken(false, "token-2");
        assertTrue(m_objServer.m_listRequest.isEmpty());

        LicenseFile.setFieldValue(LicenseStruct.CYCTIME, "20240305");
        FCMManager.synchronizeServerPushToken(false, "token-2");
        assertEquals(1, m_objServer.m_listRequest.size());
    }

    @Test
    public void appSerialWinsAndPlaceholderProductIsNotSent() throws IOException
    {
        Properties objLicense = new Properties();
        // The licence holds both a platform and an application serial. The application's A-1 must
        // be the serial sent, while the platform phone number still goes along.
        objLicense.setProperty("Platform.SERIAL_NUMBER", "P-1");
        objLicense.setProperty("Platform.PHONE_NUMBER", "01012345678");
        objLicense.setProperty("Application.SERIAL_NUMBER", "A-1");
        // KCSSEAN is a placeholder product code that the update must leave out of the request.
        objLicense.setProperty("Application.PRODUCT_CODE", "KCSSEAN");
        try (FileOutputStream objOut = new FileOutputStream(LicenseFile.s_objFile))
        {
            objLicense.store(objOut, "");
        }

        FCMManager.updateLicenseApplication("token-3");

        // This is the first recorded request; the assertions pass it as their message so a failure
        // prints it.
        String strSent = m_objServer.m_listRequest.get(0);
        assertTrue(strSent, strSent.contains("SERIAL_NUMBER=A-1") && strSent.contains("PHONE_NUMBER=01012345678"));
        assertFalse(strSent, strSent.contains("KCSSEAN"));
    }
}
