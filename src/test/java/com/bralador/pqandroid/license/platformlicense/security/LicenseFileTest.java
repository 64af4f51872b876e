package com.bralador.pqandroid.license.platformlicense.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseState;
import com.bralador.pqandroid.license.platformlicense.service.UpdateApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Properties;

import stubs.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseFileTest
{
    @Rule
    public TemporaryFolder m_objTemp = new TemporaryFolder();

    private LicenseServer m_objServer;

    @After
    public void tearDown()
    {
        m_objServer.stop();
    }

    @Test
    public void installCheckSendsTheAppLicenceAndFailsWhenRefused() throws Exception
    {
        m_objServer = new LicenseServer();
        UpdateApplication.s_strServerAddress = m_objServer.getAddress();
        LicenseFile.s_objFile = m_objTemp.newFile("license.properties");

        Properties objLicense = new Properties();
        objLicense.setProperty("Application.SERIAL_NUMBER", "A-100");
        objLicense.setProperty("Application.PRODUCT_CODE", "PQFORM");
        try (FileOutputStream objOut = new FileOutputStream(LicenseFile.s_objFile))
        {
            objLicense.store(objOut, "");
        }

        assertEquals(LicenseState.FAILED, LicenseFile.checkInstallApplication());
        assertEquals(1, m_objServer.m_listRequest.size());
        String strSent = m_objServer.m_listRequest.get(0);
        assertTrue(strSent, strSent.contains("SERIAL_NUMBER=A-100") && strSent.contains("PRODUCT_CODE=PQFORM"));
    }
}
