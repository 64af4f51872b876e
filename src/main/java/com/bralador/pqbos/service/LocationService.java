/*
 * Runs a foreground service that requests fused location updates and passes each fix to a script
 * handler. onStartCommand reads the start parameters from the intent and calls
 * startLocationService. That method posts the ongoing notification and makes sure a script server
 * exists for the given key, either by reusing one registered under that key or by logging in and
 * loading the model file to open one. It then registers mLocationCallback with a request built
 * from the distance or the interval. Each fix is stored in PhoneManager.s_strLogLocation and sent
 * to the handler named "IM" plus EVS_S_SERVICELOCATION. stopLocationService removes the
 * registration and ends the foreground state, and in alarm mode it runs after the first fix.
 */
package com.bralador.pqbos.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.R;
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

public class LocationService extends BaseService {
    /**
     * Notification id given to startForeground, which rejects an id of 0, so this value must stay
     * nonzero.
     */
    public static final int LOCATION_SERVICE_ID = 175;
    /**
     * onStartCommand compares the intent action against these two with equals; any other action,
     * or none, starts and stops nothing.
     */
    public static final String SERVICE_GPS_START = "LocGPSStart";
    public static final String SERVICE_GPS_STOP = "LocGPSStop";
    /**
     * Rebuilt on every start; its channel id must match the channel created below, or on API 26+
     * the notification cannot be posted.
     */
    private NotificationCompat.Builder builder;
    /**
     * Receives fixes when no server is registered under strKey. Once set, it is kept for the life
     * of the service, so later starts skip the login and the model load.
     */
    private CScriptServer serviceScriptServer;
    /**
     * Set from each start intent. When true, the notification is silent, the service stops after
     * its first fix and onStartCommand returns START_STICKY.
     */
    private boolean isStartByAlaram = false;

    private LightJDoc m_objDocument;
    /**
     * The callback reads this key on every fix, so a later start with another key redirects
     * updates that are already flowing.
     */
    private String strKey;

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Called from onStartCommand on the main thread. nTime is in milliseconds and distance in
     * meters, as the fused provider takes them, and distance wins when it is above zero.
     */
    public void startLocationService(EnvironmentInfo objEnvironmentInfo
            , String strModelPath, String strInputKey, long nTime, float distance) {
        this.strKey = strInputKey;
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = null;
        Intent notificationIntent =  new Intent();
        // Falls back to the context held by ContextApplication when the service has no application
        // context yet; both branches build the same pending intent and builder.
        if (getApplicationContext() != null) {
            // API 31 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
            // there and FLAG_UPDATE_CURRENT on older versions.
            pendingIntent = PendingIntent.getActivity(
                    getApplicationContext()
                    , 0
                    , notificationIntent
                    ,  Build.VERSION.SDK_INT >=31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(getApplicationContext(), "location_notification_channel");
        } else {
            Context objContext = ContextApplication.getInstance().getApplicationContext();
            pendingIntent = PendingIntent.getActivity(
                    objContext
                    , 0
                    , notificationIntent,  Build.VERSION.SDK_INT >=31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(objContext, "location_notification_channel");
        }


        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle("위치정보를 앱에 기록중입니다.");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentText("위치 정보 갱신중");
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);

        // Alarm-driven starts stay silent, so the sound and vibration enabled by DEFAULT_ALL do
        // not fire on every periodic one-shot fix.
        if (isStartByAlaram) {
            builder.setSilent(true);
        }

        builder.setPriority(Notification.PRIORITY_MAX); // deprecated in API 26; the channel importance below applies there


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationChannel channel = null;
            if (null != notificationManager) {
                // The channel is created only once. An existing channel's importance cannot be
                // raised by code later, so changing IMPORTANCE_HIGH here affects only devices
                // where the channel does not exist yet.
                if (notificationManager.getNotificationChannel("location_notification_channel") == null) {
                    channel = new NotificationChannel("location_notification_channel", "Location Service", NotificationManager.IMPORTANCE_HIGH);
                    String description = "This channel is used by location service";
                    channel.setDescription(description);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }

        // Posted before the login and model loading below, so the service is already in the
        // foreground state while that work runs.
        startForeground(LOCATION_SERVICE_ID,  builder.build() );

        // Three cases. A server registered under strKey is adopted. If none is registered and none
        // is held, one is built from the model. If this service already holds one, both branches
        // are skipped and it is reused even when the key has changed.
        if(CScriptApp.getScriptServer(strKey) != null && serviceScriptServer == null) {
            serviceScriptServer = CScriptApp.getScriptServer(strKey);
        }
        else if(CScriptApp.getScriptServer(strKey) == null && serviceScriptServer == null) {
            try {
                // Permits disk and network access on the calling main thread so the autologin and
                // file read that follow are not stopped by strict mode; the policy stays in force
                // on that thread afterwards.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                if (getApplicationContext() != null) {
                    // Pushes this service's context into both application singletons; the readFile
                    // call below reads it back through ContextApplication.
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
                m_objDocument = new FileReader().readFile(ContextApplication.getInstance().getApplicationContext(), new File(strModelPath), objEnvironmentInfo);

                // 전자액션의 Http요청을 위한 설정 입력
                HttpClientInfo.initEnvironmentInfo(objEnvironmentInfo, objEnvironmentInfo.getServerUrl(),
                        objEnvironmentInfo.isEnableReport(), objEnvironmentInfo.getServerPort(),
                        objEnvironmentInfo.getSSL(), objEnvironmentInfo.getTimeOut());

            } catch (PQSerializeException | FileNotFoundException e) {
                e.printStackTrace();
                // Without its model the service has no script to feed.
                stopLocationService();
                // Returning here skips the location request, so a stopped service has no updates
                // registered.
                return;
            }

            StateManager stateManager = LauncherApplication.getInstance().getStateManager();
            // Inquiry actions are wired to the database only when a StateManager exists; without
            // one, the document still gets its script initialized.
            if(stateManager != null) {
                SQLModel sqlModel = new SQLModel(stateManager, objEnvironmentInfo);
                m_objDocument.initInquiryAction(sqlModel);
            }

            m_objDocument.initScript();

            // The opened server is kept in the field so the callback can fall back to it when
            // getScriptServer(strKey) returns nothing.
            serviceScriptServer = CScriptApp.OpenServiceScriptServer(m_objDocument, strKey, strKey, 0);
        }


        /*
         *  거리 또는 주기에 따라 갱신을 요청한다.
         */
        LocationRequest locationRequest = LocationRequest.create();
        // With distance 50, only the smallest displacement is set and the interval stays at the
        // provider default. Otherwise nTime 3000 gives an interval of 3000 and a fastest interval
        // of 2000, and nTime 800 gives 800 for both. A negative nTime becomes 1000, while 0 is
        // used as given for both.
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

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        // Callbacks arrive on the main looper. Calling again with the same callback replaces its
        // earlier request instead of adding one, and the same instance must reach
        // removeLocationUpdates for updates to end.
        client.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());
    }

    /**
     * Only starting through intents is supported; binding throws.
     */
    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts a sticky service, falls straight
        // through to the return.
        if (intent != null) {
            String action = intent.getAction();
            if (null != action) {
                if (action.equals(SERVICE_GPS_START)){
                    // Without extras nothing is started; a toast and a log line are the only
                    // effects.
                    if( intent.getExtras() != null) {
                        String strModelPath = intent.getStringExtra("modelPath");
                        String strKey = intent.getStringExtra("strKey");
                        // EnvInfo arrives here as a Serializable extra, while the worker path
                        // passes it as JSON.
                        EnvironmentInfo environmentInfo = (EnvironmentInfo) intent.getExtras().getSerializable("EnvInfo");
                        float distance = intent.getFloatExtra("distance", 0);
                        // With the defaults of 3000 ms and distance 0, an intent that omits both
                        // asks for time-based updates with a fastest interval of 2000 ms.
                        long interval = intent.getLongExtra("interval", 3000);
                        isStartByAlaram = intent.getBooleanExtra("isStartByAlaram", false);

                        startLocationService(environmentInfo, strModelPath, strKey, interval, distance);

                    }else {
                        Toast.makeText(ContextApplication.getInstance().getActivityContext(),"Unable to Start GPS Service",Toast.LENGTH_SHORT).show();
                        Log.e("LocServ","Failed to Instantiate Service");
                    }
                }
                else if (action.equals(SERVICE_GPS_STOP)) {
                    stopLocationService();
                }
            }
        }

        // Alarm starts ask the system to recreate the service if it is killed; other starts take
        // BaseService's result.
        if (isStartByAlaram){
            return START_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /*
     *  Stop Location Status Callback
     */
    private void stopLocationService() {

        // Reached on the stop action, on a failed model load, and after the first fix in alarm
        // mode; stopForeground(true) also removes the notification.
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        client.removeLocationUpdates(mLocationCallback);

        stopForeground(true);
        stopSelf();
    }


    @Override
    public void onDestroy() {
        // Only logs; removing updates and leaving the foreground state are done in
        // stopLocationService.
        Log.e("LocationService","isDestroyed");
    }


    /*
     *  Location Status Callback
     */
    private final LocationCallback mLocationCallback = new LocationCallback(){
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the batch's last location is used; earlier locations in the same result are
            // ignored.
            super.onLocationResult(locationResult);

            if (locationResult != null && locationResult.getLastLocation() != null){
                double dLatitude = locationResult.getLastLocation().getLatitude();
                double dLongitude = locationResult.getLastLocation().getLongitude();
                // Sent with each data request from now on.
                PhoneManager.s_strLogLocation = dLatitude + "," + dLongitude;

                Log.e("LOCATION_UPDATE","Is currently Updating");


                try {
                    // Five arguments in fixed order: "4", an empty string, latitude, longitude and
                    // another empty string. The coordinates are String.valueOf of the doubles, so
                    // 37.5 becomes "37.5".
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

                    // The server registered under strKey takes precedence, but only if it defines
                    // the handler; otherwise the field's server is tried. If neither defines it,
                    // the fix is kept only in s_strLogLocation.
                    if (CScriptApp.getScriptServer(strKey) != null
                            && CScriptApp.getScriptServer(strKey).findFunction("IM" + EVS_TYPE.EVS_S_SERVICELOCATION)) {
                        CScriptApp.getScriptServer(strKey).callMsgHandler("IM" + EVS_TYPE.EVS_S_SERVICELOCATION, pvaArgs, null);
                    } else if (serviceScriptServer != null &&
                            serviceScriptServer.findFunction("IM" + EVS_TYPE.EVS_S_SERVICELOCATION)) {
                        serviceScriptServer.callMsgHandler("IM" + EVS_TYPE.EVS_S_SERVICELOCATION, pvaArgs, null);
                    }
                } catch (Exception e){
                    // Script failures are printed and swallowed so later fixes still arrive.
                    e.printStackTrace();
                }

                // In alarm mode one fix is enough, so updates and the service end here after the
                // handler has run.
                if (isStartByAlaram) {
                    stopLocationService();
                }
            }
        }
    };

}
