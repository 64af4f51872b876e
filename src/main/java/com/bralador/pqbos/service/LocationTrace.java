/*
 * Performs the same script setup and location request as LocationService, but as a plain object
 * holding a Context instead of as a service, so there is no notification and no stop path.
 * startLocationService finds or builds the script server for the key and builds the request from
 * the distance or the interval. It then registers this instance's callback, first removing the one
 * registered by the previous trace through the static field. Each fix is stored in
 * PhoneManager.s_strLogLocation and sent to the script handler named "IM" plus
 * EVS_S_SERVICELOCATION.
 */
package com.bralador.pqbos.service;

import android.content.Context;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqandroid.define.ApplicationInfo;
import com.bralador.pqandroid.environment.HttpClientInfo;
import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqandroid.login.LoginManager;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.environment.UserInfo;
import com.bralador.pqbos.phone.PhoneManager;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.script.server.CScriptServer;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.define.EVS_TYPE;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.state.StateManager;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.File;
import java.io.FileNotFoundException;

public class LocationTrace {
    /**
     * Used for the two singletons, for readFile and for the fused client.
     */
    private final Context applicationContext;

    /**
     * Held per instance, so each new trace starts without a server and either adopts the one
     * registered under the key or loads the model again.
     */
    private CScriptServer serviceScriptServer;

    private LightJDoc m_objDocument;
    /**
     * The callback reads this on each fix to find the registered server.
     */
    private String strKey;

    // The callback of the last trace started: a new trace's request replaces it, so an alarm's
    // work does not stack a second one.
    private static LocationCallback s_objLocationCallback = null;

    public LocationTrace(Context context) {
        applicationContext = context;

    }

    /**
     * Updates keep coming after this returns; the only removal is done by the next call on any
     * trace, through the static callback.
     */
    public void startLocationService( EnvironmentInfo objEnvironmentInfo
            , String strModelPath, String strInputKey, long nTime, float distance) {
        this.strKey = strInputKey;


        if(CScriptApp.getScriptServer(strKey) != null && serviceScriptServer == null) {
            serviceScriptServer = CScriptApp.getScriptServer(strKey);
        }
        else if(CScriptApp.getScriptServer(strKey) == null && serviceScriptServer == null) {
            try {
                // Relaxes strict mode for the calling thread so the autologin and file read are
                // allowed on it.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // Only a null context leaves the singletons as they were, and in that case the
                // code logs whether each one already holds a context.
                if (getApplicationContext() != null) {
                    ContextApplication.getInstance().setApplicationContext(getApplicationContext());
                    LauncherApplication.getInstance().setApplicationContext(getApplicationContext());
                }else {
                    Log.e("LocaRecive","Has Context applicatoin ? "+(ContextApplication.getInstance().getApplicationContext() != null));
                    Log.e("LocaRecive","Has Launcher applicatoin ? "+(LauncherApplication.getInstance().getApplicationContext() != null));
                }
                UserInfo.setDepInfo(objEnvironmentInfo.getDepInfo());
                // 위치 검색을 위한 PQ자동 로그인
                LoginManager loginManager = new LoginManager(objEnvironmentInfo);
                loginManager.executeAutologinAgain();

                // 전자액션의 DB및 Http요청을 위한 설정 입력
                LauncherApplication.getInstance().setServiceEnvironmentInfo(objEnvironmentInfo);
                ApplicationInfo.setPackageName(objEnvironmentInfo.getPackageName());
                ApplicationInfo.setProjectName(objEnvironmentInfo.getProjectName());

                // 파일 읽기
                FileLib.isFilePathProjectAdd(80);
                // Unlike the service, this reads with this object's own context instead of
                // ContextApplication's.
                m_objDocument = new FileReader().readFile(getApplicationContext(), new File(strModelPath), objEnvironmentInfo);

                // 전자액션의 Http요청을 위한 설정 입력
                HttpClientInfo.initEnvironmentInfo(objEnvironmentInfo, objEnvironmentInfo.getServerUrl(),
                        objEnvironmentInfo.isEnableReport(), objEnvironmentInfo.getServerPort(),
                        objEnvironmentInfo.getSSL(), objEnvironmentInfo.getTimeOut());

            } catch (PQSerializeException | FileNotFoundException e) {
                e.printStackTrace();
            }

            StateManager stateManager = LauncherApplication.getInstance().getStateManager();
            if(stateManager != null) {
                SQLModel sqlModel = new SQLModel(stateManager, objEnvironmentInfo);
                m_objDocument.initInquiryAction(sqlModel);
            }

            m_objDocument.initScript();

            serviceScriptServer = CScriptApp.OpenServiceScriptServer(m_objDocument, strKey, strKey, 0);
        }


        /*
         *  거리 또는 주기에 따라 갱신을 요청한다.
         */
        LocationRequest locationRequest = LocationRequest.create();
        // Same rules as the service: distance 50 sets only the displacement, nTime 3000 gives 3000
        // and 2000, nTime 800 gives 800 for both, and a negative nTime becomes 1000.
        if (distance > 0)
            locationRequest.setSmallestDisplacement(distance);
        else if (nTime > 1000) {
            locationRequest.setInterval(nTime);
            locationRequest.setFastestInterval(nTime - 1000);
        }
        else {
            nTime = nTime < 0 ? 1000 :nTime;
            locationRequest.setInterval(nTime);
            locationRequest.setFastestInterval(nTime);
        }
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(applicationContext);
        // Removal needs the exact callback object registered before, which belongs to an earlier
        // LocationTrace instance, so the static field is used here and not mLocationCallback.
        if (s_objLocationCallback != null)
            client.removeLocationUpdates(s_objLocationCallback);
        s_objLocationCallback = mLocationCallback;
        // Callbacks run on the main looper, so they keep arriving after the calling thread, such
        // as a worker's, has finished.
        client.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());

    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /*
     *  Location Status Callback
     */
    private final LocationCallback mLocationCallback = new LocationCallback(){
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            if (locationResult != null && locationResult.getLastLocation() != null){
                double dLatitude = locationResult.getLastLocation().getLatitude();
                double dLongitude = locationResult.getLastLocation().getLongitude();
                // Sent with each data request from now on.
                PhoneManager.s_strLogLocation = dLatitude + "," + dLongitude;

                Log.e("LOCATION_UPDATE","Is currently Updating");


                try {
                    // The callback runs on the main thread, so this relaxes the main thread's
                    // strict mode before the script handler runs, which the service's callback
                    // does not do.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    CVariantX[] pvaArgs = new CVariantX[5];
                    pvaArgs[0] = new CVariantX();
                    pvaArgs[0].setValue("4");
                    pvaArgs[1] = new CVariantX();
                    pvaArgs[1].setValue("");
                    pvaArgs[2] = new CVariantX();
                    pvaArgs[2].setValue(String.valueOf(dLatitude));
                    pvaArgs[3] = new CVariantX();
                    pvaArgs[3].setValue(String.valueOf(dLongitude));
                    pvaArgs[4] = new CVariantX();
                    pvaArgs[4].setValue("");

                    // The registered server is tried first if it defines the handler, then this
                    // trace's own. Nothing stops the trace after a fix, so it keeps reporting.
                    if (CScriptApp.getScriptServer(strKey) != null
                            && CScriptApp.getScriptServer(strKey).findFunction("IM" + EVS_TYPE.EVS_S_SERVICELOCATION)) {
                        CScriptApp.getScriptServer(strKey).callMsgHandler("IM" + EVS_TYPE.EVS_S_SERVICELOCATION, pvaArgs, null);
                    } else if (serviceScriptServer != null &&
                            serviceScriptServer.findFunction("IM" + EVS_TYPE.EVS_S_SERVICELOCATION)) {
                        serviceScriptServer.callMsgHandler("IM" + EVS_TYPE.EVS_S_SERVICELOCATION, pvaArgs, null);
                    }
                } catch (Exception e){
                    // Script errors are printed and swallowed so later fixes still arrive.
                    e.printStackTrace();
                }

            }
        }
    };
}
