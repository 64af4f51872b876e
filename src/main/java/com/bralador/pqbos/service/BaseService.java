/*
 * Base Android service that reads an action string from each start intent and sends it on to
 * ForegroundService or LocationService as a new intent. For SERVICE_START it drives the script
 * server instead. Forwarded intents are marked with an "isStarted" extra, so a copy that comes
 * back here is passed over. Platform checks of running services decide whether stop or destroy
 * commands are sent. onDestroy reads a saved "hasOn" preference to decide whether the script
 * server gets a stop message and has its timers cleared.
 */
package com.bralador.pqbos.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bralador.pqandroid.R;
import com.bralador.pqandroid.sensor.BaseSensorManager;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqbos.script.server.CScriptServer;
import com.bralador.pqbos.script.server.CServiceServer;
import com.bralador.pqbos.topatom.share.SharedPreferencesHelper;
import com.bralador.pqcore.define.EVS_TYPE;
import com.bralador.pqcore.library.StringLib;

public class BaseService extends Service {

    /**
     * Action name that makes this service start the script server and send it the service-start
     * message.
     */
    public static final String SERVICE_START   = "ServiceStart";
    protected NotificationManager m_NotificationManager;
    /**
     * Created lazily on the first SERVICE_START and reused for later starts and for onDestroy.
     */
    protected CScriptServer m_objServiceScriptServer;
    protected BaseSensorManager m_objSensorManager;


    @Override
    public void onCreate() {
        super.onCreate();

        m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, so nothing is sent on in that case.
        if(intent == null){
            Log.i("BaseService", "Do Nothing but Intent is Null");
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        Intent cmdIntent = null;

        // Intents this class has already forwarded carry isStarted=true and are ignored here,
        // which keeps them from being sent on again. Intents with no action are ignored too.
        if(intent.getBooleanExtra("isStarted", false) || action == null){
            intent.putExtra("isStarted", true);

            return super.onStartCommand(intent, flags, startId);
        }

        switch (action) {

            // Sent only when a ForegroundService instance shows up in the running-service list, so
            // a stop never starts a fresh service.
            case "FServiceDestroy":
                if (isForegroudServiceRunning()) {
                    cmdIntent = new Intent(CServiceServer.s_Context, ForegroundService.class);
                    cmdIntent.setAction("FServiceDestroy");
                }
                break;

            case SERVICE_START: {
                    String strKey = intent.getStringExtra("strKey");
                    // A missing or empty "strKey" extra falls back to the fixed "_@Service_" key.
                    strKey = (StringLib.isEmpty(strKey) ? "_@Service_" : strKey);
                    // The key only matters on the first start; after that the cached server is
                    // reused even if a later intent carries a different key.
                    if (m_objServiceScriptServer == null) {
                        m_objServiceScriptServer = CScriptApp.getScriptServer(strKey);
                    }

                    try {
                        // The message name is "IM" joined with the event code. Any exception from
                        // the handler is printed and swallowed, so the service keeps running.
                        m_objServiceScriptServer.callMsgHandler("IM" + EVS_TYPE.EVS_S_SERVICESTART, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Forwarded with no running check. The sampling interval defaults to 100 ms when
            // "diffTime" is absent, and the model path and key are copied as they arrive.
            case "FServiceSensorStart": {
                    long tickMS = intent.getLongExtra("diffTime", 100L);
                    String strCurrentModelPath = intent.getStringExtra("modelPath");

                    cmdIntent = new Intent(CServiceServer.s_Context, ForegroundService.class);
                    cmdIntent.setAction("FServiceSensorStart");
                    cmdIntent.putExtra("diffTime", tickMS);
                    cmdIntent.putExtra("modelPath", strCurrentModelPath);
                    cmdIntent.putExtra("strKey", intent.getStringExtra("strKey"));
                }
                break;

            // Like FServiceDestroy, this is forwarded only while ForegroundService is running.
            case "FServiceSensorStop":
                if (isForegroudServiceRunning()) {
                    cmdIntent = new Intent(CServiceServer.s_Context, ForegroundService.class);
                    cmdIntent.setAction("FServiceSensorStop");
                }
                break;

            case "LocGPSStart": {
                    // Without extras the serialized EnvInfo cannot be read, so the request is
                    // logged and dropped.
                    if (intent.getExtras() != null) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        Intent notificationIntent = new Intent();
                        PendingIntent pendingIntent;

                        // From Android 12 (S) on, a PendingIntent must declare whether it can be
                        // changed, so FLAG_IMMUTABLE is used there and FLAG_UPDATE_CURRENT on
                        // older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "location_notification_channel");
                        notificationBuilder.setSmallIcon(R.drawable.icon);
                        notificationBuilder.setContentTitle("\uc704\uce58\uc815\ubcf4\ub97c \uc571\uc5d0 \uae30\ub85d\ud558\uae30 \uc704\ud574 \uc900\ube44\ud569\ub2c8\ub2e4.");
                        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                        notificationBuilder.setContentText("\uc704\uce58 \uc815\ubcf4 \uac31\uc2e0\ub300\uae30");
                        notificationBuilder.setContentIntent(pendingIntent);
                        notificationBuilder.setAutoCancel(true);
                        notificationBuilder.setSilent(true);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                        // Notification channels exist only from Android 8 (O) on. The channel is
                        // created only when it is missing, because creating it again would replace
                        // its user-visible settings.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (notificationManager != null && notificationManager.getNotificationChannel("location_notification_channel") == null) {
                                NotificationChannel notificationChannel = new NotificationChannel("location_notification_channel", "Location Service", NotificationManager.IMPORTANCE_HIGH);
                                notificationChannel.setDescription("This channel is used by location service");
                                notificationManager.createNotificationChannel(notificationChannel);
                            }
                        }

                        // A service started through startForegroundService must call
                        // startForeground soon afterwards. This call does that for BaseService
                        // using notification id 174.
                        startForeground(174, notificationBuilder.build());

                        String strCurrentModelPath = intent.getStringExtra("modelPath");
                        String strKey = intent.getStringExtra("strKey");
                        EnvironmentInfo objEnvInfo = (EnvironmentInfo) intent.getExtras().getSerializable("EnvInfo");
                        float distance = intent.getFloatExtra("distance", 0.0F);
                        // Defaults when the extras are absent: a 3000 ms update interval, 0.0
                        // distance, and not started by alarm.
                        long interval = intent.getLongExtra("interval", 3000L);
                        boolean isStartByAlaram = intent.getBooleanExtra("isStartByAlaram", false);

                        cmdIntent = new Intent(getApplicationContext(), LocationService.class);
                        cmdIntent.setAction("LocGPSStart");
                        cmdIntent.putExtra("modelPath", strCurrentModelPath);
                        cmdIntent.putExtra("strKey", strKey);
                        cmdIntent.putExtra("EnvInfo", objEnvInfo);
                        cmdIntent.putExtra("interval", interval);
                        cmdIntent.putExtra("distance", distance);
                        cmdIntent.putExtra("isStartByAlaram", isStartByAlaram);
                        // The notification is removed right after forwarding is set up;
                        // LocationService receives the location settings through cmdIntent.
                        stopForeground(true);

                    } else {
                        Log.e("LocServ", "Failed to Instantiate Service");
                    }
                }
                break;

            // Sent only when LocationService is both running and in the foreground, per
            // isLocationServiceRunning.
            case "LocGPSStop":
                if (isLocationServiceRunning()) {
                    cmdIntent = new Intent(CServiceServer.s_Context, LocationService.class);
                    cmdIntent.setAction("LocGPSStop");
                }
                break;
        }

        // cmdIntent stays null when the action is unknown, when a running check fails, and always
        // for SERVICE_START, so nothing is forwarded in those cases.
        if(cmdIntent != null){
            cmdIntent.putExtra("isStarted", true);

            // From Android 8 (O) on, a background app must use startForegroundService. The target
            // then has to call startForeground itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(cmdIntent);
            } else {
                getApplicationContext().startService(cmdIntent);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true as soon as any running service entry has ForegroundService's class name. Unlike
     * isLocationServiceRunning, it does not check whether that service is in the foreground.
     */
    public Boolean isForegroudServiceRunning(){
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)){
            if(ForegroundService.class.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    private boolean isLocationServiceRunning(){
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationService.class.getName().equals(service.service.getClassName())) {
                    // A LocationService that is running but not in the foreground counts as not
                    // running, so LocGPSStop is not forwarded to it.
                    if (service.foreground) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {

        try {
            String hasOn;
            SharedPreferencesHelper spHelper = new SharedPreferencesHelper(getApplicationContext().getString(R.string.project_name));
            hasOn = spHelper.getMySharedPreferences("hasOn");

            // With the placeholder project name "projectname", the preference is ignored and
            // shutdown always runs.
            if (getApplicationContext().getString(R.string.project_name).equals("projectname")) {
                hasOn = "false";
            } else {
                // A missing or empty preference counts as "true", which keeps the script server's
                // timers alive.
                if (hasOn == null || hasOn.equals("")) {
                    hasOn = "true";
                }
            }

            if (hasOn.equals("false")) {
                Log.e("Service", "isDestroyed");

                if (m_objServiceScriptServer != null) {
                    // The stop message goes out before all script timers are killed, so handlers
                    // run while their timers still exist. Exceptions are printed and
                    // super.onDestroy still runs.
                    m_objServiceScriptServer.callMsgHandler("IM" + EVS_TYPE.EVS_S_SERVICESTOP, null, null);
                    m_objServiceScriptServer.ScriptKillTimerAll();
                }
            } else {
                Log.e("Service", "isDestroyed but Alarm will Continue" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Start-only service: returning null refuses all binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
