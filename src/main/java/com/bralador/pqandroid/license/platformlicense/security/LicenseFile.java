package com.bralador.pqandroid.license.platformlicense.security;

import android.util.Log;

import com.bralador.pqandroid.license.platformlicense.enumfield.ApplicationField;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseState;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseStruct;
import com.bralador.pqandroid.license.platformlicense.service.UpdateApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * The licence on the device: a java.util.Properties file holding the platform licence
 * ("Platform.<LicenseStruct>") and the application licence ("Application.<ApplicationField>").
 * It is read on every call, so a change by another process is seen at once.
 */
public class LicenseFile
{
    static final String TAG = "LicenseFile";

    // The licence file (license.properties in the app's files folder), set by the start; null means none
    public static File s_objFile = null;

    public static String getFieldValue(LicenseStruct nField)
    {
        return load().getProperty("Platform." + nField.name(), "");
    }

    public static void setFieldValue(LicenseStruct nField, String strValue)
    {
        if (null == s_objFile)
        {
            Log.w(TAG, "no licence file, " + nField + " not kept");
            return;
        }

        Properties objProperties = load();
        objProperties.setProperty("Platform." + nField.name(), strValue);

        try (FileOutputStream objOut = new FileOutputStream(s_objFile))
        {
            objProperties.store(objOut, "");
        }
        catch (IOException e)
        {
            Log.e(TAG, "setFieldValue : " + e.getMessage());
        }
    }

    /**
     * Returns null when the application licence has no such field.
     */
    public static String getAppFieldValue(ApplicationField nField)
    {
        return load().getProperty("Application." + nField.name());
    }

    /**
     * Install check: the application licence's fields go to the licence server, and only its
     * acceptance makes the install licensed.
     */
    public static LicenseState checkInstallApplication()
    {
        HashMap<ApplicationField, String> mapField = new HashMap<ApplicationField, String>();

        for (ApplicationField nField : ApplicationField.values())
        {
            String strValue = getAppFieldValue(nField);
            if (null != strValue)
            {
                mapField.put(nField, strValue);
            }
        }

        String strResult = new UpdateApplication().executeUpdateApplication(mapField);
        Log.d(TAG, "checkInstallApplication : " + strResult);

        return strResult.isEmpty() ? LicenseState.FAILED : LicenseState.SUCCESS;
    }

    private static Properties load()
    {
        Properties objProperties = new Properties();

        if (null != s_objFile && s_objFile.exists())
        {
            try (FileInputStream objIn = new FileInputStream(s_objFile))
            {
                objProperties.load(objIn);
            }
            catch (IOException e)
            {
                Log.e(TAG, "load : " + e.getMessage());
            }
        }

        return objProperties;
    }
}
