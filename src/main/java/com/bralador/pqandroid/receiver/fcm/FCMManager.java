/*
 * Gets the device push token, saves it to pushid.txt in the project folder and syncs it to the
 * license data. The storage folder is chosen in a constructor and held in static fields, so any
 * instance can reach it. A token comes in through the listener from getCompleteListener or through
 * a direct call to initFCM. A non-empty token starts an AsyncTask that runs registerServer off the
 * calling thread. registerServer writes the file, may run the install check, and then calls
 * synchronizeServerPushToken, which runs updateLicensePlatform and then updateLicenseApplication.
 */
package com.bralador.pqandroid.receiver.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqandroid.application.LauncherDefine;
import com.bralador.pqandroid.environment.LocaleManager;
import com.bralador.pqandroid.license.platformlicense.enumfield.ApplicationField;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseState;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseStruct;
import com.bralador.pqandroid.license.platformlicense.enumfield.PlatformField;
import com.bralador.pqandroid.license.platformlicense.security.LicenseFile;
import com.bralador.pqandroid.license.platformlicense.service.UpdateApplication;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.phone.PhoneManager;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqcore.library.StringLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Properties;

/**
 * Pushid 처리
 * 디바이스 토큰 값을 가져옴
 * pushid.txt 에 저장함
 */
public class FCMManager
{
    static final String TAG = "FCMManager";

    /**
     * Context, environment and file path are static, so each new FCMManager replaces the values
     * that every other instance and the static methods read.
     */
    public static Context mContext = null;
    public static EnvironmentInfo m_objEnvironmentInfo;
    private OnCompleteListener<String> objCompleteListener = null;
    /**
     * Folder that holds pushid.txt. It stays empty until a constructor sets it.
     */
    public static String strFilePath = "";

    public FCMManager(EnvironmentInfo environmentInfo, Context context)
    {
        m_objEnvironmentInfo = environmentInfo;
        mContext = context;

        // A project name from the environment wins over the app-name resource. If both the
        // environment and the context are null, strPathFile keeps whatever value an earlier
        // instance left.
        if( null!=environmentInfo && !StringLib.isEmpty(m_objEnvironmentInfo.getProjectName()) )
        {
            strFilePath = FileLib.getProjectPath(m_objEnvironmentInfo.getProjectName());
        }
        else if( null!=mContext )
        {
            strFilePath = FileLib.getProjectPath(context.getString(R.string.active_app_name));
        }
    }

    public void initFCM(String strToken)
    {
        String msg = strToken;
        Log.d(TAG, "FCM Token is " + msg);

        File objFile = new File(strFilePath, "pushid.txt");

        // A non-empty token starts background registration whether or not pushid.txt exists, so
        // the same token is registered again on each call. An empty token is only logged.
        if(StringLib.isEmpty(strToken))
        {
            Log.d(TAG, "FCM Token Null");
        }
        else if(objFile.exists())
        {
            Log.d(TAG, "FCM File Exists, but Register New Token");
            updateApplicationURL updateApplicationURL = new updateApplicationURL();
            updateApplicationURL.execute(msg);
        }
        else
        {
            Log.d(TAG, "FCM Token Exists");
            updateApplicationURL updateApplicationURL = new updateApplicationURL();
            updateApplicationURL.execute(msg);
        }
    }

    public FCMManager(Context context)
    {
        mContext = context;
        strFilePath = FileLib.getProjectPath(context.getString(R.string.active_app_name));
    }

    public OnCompleteListener<String> getCompleteListener()
    {
        // The listener is built once per instance and then reused. A failed task is logged and
        // ends there. A successful task passes its result string to initFCM.
        if(null==objCompleteListener)
        {
            objCompleteListener = ( task -> {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult();
                String msg = "FCM Token" + token;
                Log.d(TAG, msg);
                initFCM(token);
            });
        }

        return objCompleteListener;
    }

    /**
     * Runs on the AsyncTask worker thread, not the caller's thread. A null id does nothing, and
     * the id is not saved as a global.
     */
    public static void registerServer(String strPushId)
    {
        if (strPushId == null)
            return;

        File objFile = new File(strFilePath, "pushid.txt");

        // PUSH_ID is published to the script globals before any file work, so scripts see the new
        // id even if the file write below fails.
        CScriptApp.addGlobalInfo("PUSH_ID", strPushId);

        try
        {
            if (objFile.isAbsolute())
            {
                Log.i(TAG, "ProjectRootPath : " + objFile.getAbsolutePath());
            }
            else
            {
                Log.i(TAG, "ProjectRootPath : " + objFile.getPath());
            }

            if (objFile.exists() != true)
            {
                // createNewFile returns false only when the file appeared after the exists check.
                // The write below still replaces its content.
                if (!objFile.createNewFile())
                {
                    Log.i(TAG, "pushid.txt is existing!");
                }
            }

            // A fresh Properties object holds only Push.Id, so the file is rewritten with that
            // single key and any other keys are lost.
            Properties objProperties = new Properties();

            update(objProperties, "Push.Id", strPushId);
            store(objProperties, objFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.e(TAG, "createNewFile fail "  + objFile.toString());
            // If the file write fails, the method returns before the license install check and the
            // server sync.
            return;
        }

        try
        {
            SharedPreferences pref = ContextApplication.getInstance().getApplicationContext().getSharedPreferences("Application2", Context.MODE_PRIVATE);
            // The install check runs only while the RunTime flag in the Application2 preferences
            // is false or missing.
            boolean bRunTime = pref.getBoolean("RunTime", false);
            if (!bRunTime) {
                LicenseFile.checkInstallApplication();
            }

            synchronizeServerPushToken(false, strPushId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 푸쉬 토큰과 핸드폰 번호 및 기타 필드값을 라이센스 정보에 동기화시킴
     */
    public static LicenseState synchronizeServerPushToken(boolean bRuntime, String strPushId)
    {
        LicenseState nState = LicenseState.FAILED;

        // A CYCTIME that is present but not in yyyyMMdd form throws ParseException, which skips
        // both license updates. Either way the method returns FAILED, because nState is never
        // reassigned.
        String strCYCTIME = LicenseFile.getFieldValue(LicenseStruct.CYCTIME);

        SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyyMMdd");

        try
        {
            if (false==StringLib.isEmpty(strCYCTIME))
            {
                sdfFormat.parse(strCYCTIME);
            }

            String strProductCode = LicenseFile.getFieldValue(LicenseStruct.PRODUCT);

            // An empty product code is replaced by the launcher default, and the default is also
            // written back to the license so later reads find it.
            if (StringLib.isEmpty(strProductCode) == true) {
                strProductCode = LauncherDefine.PRODUCT_CODE;
                LicenseFile.setFieldValue(LicenseStruct.PRODUCT, strProductCode);
            }

            // Updates run only for a product code longer than two characters. For example, a
            // two-character code skips both calls.
            if (strProductCode.length() > 2) {

                if (bRuntime) {

                    // Platform runs before application because updateLicensePlatform may store a
                    // newly read phone number, which updateLicenseApplication then reads from the
                    // license.
                    updateLicensePlatform(strPushId);
                    updateLicenseApplication(strPushId);
                } else // 등록
                {
                    updateLicensePlatform(strPushId);
                    updateLicenseApplication(strPushId);
                }
            }
        }
        catch (ParseException e1)
        {
            e1.printStackTrace();
        }

        return nState;
    }

    private static Properties update(Properties objProperties, String strProperty, String strValue)
    {
        // The value is trimmed before it is stored. A null value throws NullPointerException here.
        objProperties.setProperty(strProperty, strValue.trim());
        return objProperties;
    }

    private static void store(Properties objProperties, File objFile) throws IOException
    {
        try
        {
            // FileOutputStream truncates the file, so each store replaces the earlier content
            // rather than appending to it.
            FileOutputStream objFileOutputStream = new FileOutputStream(objFile);

            try
            {
                objProperties.store(objFileOutputStream, "");
            }
            catch (IOException e)
            {
                // Every IOException is rethrown unchanged. The finally block closes the stream
                // even after a failed write.
                throw e;
            }
            finally
            {
                try
                {
                    objFileOutputStream.close();
                }
                catch (IOException e)
                {
                    throw e;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
    }

    public static boolean updateLicensePlatform(String strPushID)
    {
        HashMap<PlatformField, String> HPField = new HashMap<PlatformField, String>();

        // A phone number is read from the device only when the license has none. Once one is
        // stored here, later calls reuse it.
        if(LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER).isEmpty())
        {

            try {
                PhoneManager objPhoneManager = new PhoneManager();
                String strPhoneNumber = objPhoneManager.getPhoneNumber(mContext);
                String strPhoneNumberLicense = mContext.getResources().getString(R.string.licensephonenumber);
                // The flag is true only when the licensephonenumber resource is non-empty, is not
                // the _license_phone_number_ placeholder and is not "true". A country code is
                // added only when the flag is false.
                boolean bPhoneNumberLicense = (strPhoneNumberLicense.isEmpty()==false && strPhoneNumberLicense.equals("_license_phone_number_")==false && strPhoneNumberLicense.equals("true")==false);
                if(bPhoneNumberLicense == false)
                {
                    if (LocaleManager.getInstance().isJapaness()) {
                        // Example: in a Korean locale, 01012345678 becomes 8201012345678. Other
                        // locales keep the number as the device gave it.
                        strPhoneNumber = "81" + strPhoneNumber;
                    } else if (LocaleManager.getInstance().isKorean()) {
                        strPhoneNumber = "82" + strPhoneNumber;
                    }
                }
                HPField.put(PlatformField.PHONE_NUMBER, strPhoneNumber);
                LicenseFile.setFieldValue(LicenseStruct.PHONE_NUMBER, strPhoneNumber);
            }catch (Exception e)
            {
                // Any failure while reading the number is logged and swallowed, so HPField then
                // has no phone entry and the license stays empty.
                Log.e(TAG, "Error on Receiving Empty Number");
            }
        }
        else
        {

            HPField.put(PlatformField.PHONE_NUMBER, LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));
        }

        HPField.put(PlatformField.PUSH_TOKEN, strPushID);

        Log.d(TAG, "updateLicensePlatform PUSH_TOKEN : " + strPushID);
        Log.d(TAG, "updateLicensePlatform PHONE_NUMBER : " + LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));

        // Returns true on every path, including when the phone lookup failed.
        return true;

    }

    public static boolean updateLicenseApplication(String strPushID)
    {
        String strResult = "";
        HashMap<ApplicationField, String> HAField = new HashMap<ApplicationField, String>();

        // The same lookup as in updateLicensePlatform, but the resource flag is not checked and
        // nothing is written back to the license. The country code is added whenever the locale is
        // Japanese or Korean.
        if(LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER).isEmpty())
        {
            try {
                PhoneManager objPhoneManager = new PhoneManager();
                String strPhoneNumber = objPhoneManager.getPhoneNumber(mContext);
                if (LocaleManager.getInstance().isJapaness()) {
                    strPhoneNumber = "81" + strPhoneNumber;
                } else if (LocaleManager.getInstance().isKorean()) {
                    strPhoneNumber = "82" + strPhoneNumber;
                }
                HAField.put(ApplicationField.PHONE_NUMBER, strPhoneNumber);
            }catch (Exception e)
            {
                Log.e(TAG, "Error on Receiving Empty Number");
            }
        }
        else
        {
            HAField.put(ApplicationField.PHONE_NUMBER, LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));
        }

        HAField.put(ApplicationField.PUSH_TOKEN, strPushID);

        // The application-level serial number is preferred. The license-struct serial number is
        // the fallback when the first is null or empty.
        if(LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER) != null && !LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER).isEmpty())
        {
            HAField.put(ApplicationField.SERIAL_NUMBER, LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER));
            Log.d(TAG, "updateLicenseApplication getAppFiledValue.SERIAL_NUMBER : " + LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER));
        }
        else
        {
            HAField.put(ApplicationField.SERIAL_NUMBER, LicenseFile.getFieldValue(LicenseStruct.SERIAL_NUMBER));
            Log.d(TAG, "updateLicenseApplication getFieldValue.SERIAL_NUMBER : " + LicenseFile.getFieldValue(LicenseStruct.SERIAL_NUMBER));
        }

        // An application product code that is null, empty or equal to KCSSEAN is not used. The
        // code then comes from the package name.
        if(LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE) != null && !LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE).equals("KCSSEAN") && !LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE).isEmpty())
        {
            HAField.put(ApplicationField.PRODUCT_CODE, LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE));
            Log.d(TAG, "updateLicenseApplication.getAppFieldValue PRODUCT_CODE : " + LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE));
        }
        else
        {
            if( null!=mContext )
            {
                // 패키지명 마지막 부분의 '_' 뒤를 제품 코드로 사용
                String strPackageName = mContext.getPackageName();
                int nPosition = strPackageName.lastIndexOf(".");
                // Example: a package ending in .app_ABC yields the segment app_ABC, which splits
                // into app and ABC, so ABC becomes the product code. A segment with no underscore
                // or with two or more gives no product code.
                String strTrimName = strPackageName.substring(nPosition + 1);
                String[] strSplit = strTrimName.split("_");
                if (strSplit.length == 2)
                {
                    strTrimName = strSplit[1];

                    HAField.put(ApplicationField.PRODUCT_CODE, strTrimName);


                }
                Log.d(TAG, "updateLicenseApplication.context.getPackageName() : " + strTrimName);
            }
        }

        Log.d(TAG, "updateLicenseApplication PUSH_TOKEN : " + strPushID);
        Log.d(TAG, "updateLicenseApplication PHONE_NUMBER : " + LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));


        // 서버에 라이센스 정보 전송
        UpdateApplication objUpdate = new UpdateApplication();
        // The collected fields go to the server, and the response string becomes the result.
        strResult = objUpdate.executeUpdateApplication(HAField);


        Log.d(TAG, "updateLicenseApplication > mapField 전송 strResult : " + strResult);

        // Success means only that the update call returned a non-empty string.
        return !(strResult.isEmpty());

    }

    /**
     * Carries a token onto a background thread. Only the first argument of execute is used.
     */
    static class updateApplicationURL extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... arrPushId)
        {
            registerServer(arrPushId[0]);
            return null;
        }
    }

}
