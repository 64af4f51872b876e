/*
 * Runs as an Android started service that promotes itself to the foreground and, on request, feeds
 * step sensor events into a ModelSensor. Each command arrives as an Intent action. The destroy
 * action raises a foreground notification that can reopen the app's launcher screen. The sensor
 * start action raises one that broadcasts to IntentReceiver, then builds, configures and registers
 * the sensor manager, and the stop action locks SensorStatus and unregisters the listener. Sensor
 * callbacks reach this class only after the start action has set the m_objSensorManager field and
 * registered this service, and each event is handed straight to that manager.
 */
package com.bralador.pqbos.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bralador.pqandroid.IntentReceiver;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.menu.MenuFileActivity;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqandroid.sensor.ModelSensor;
import com.bralador.pqandroid.sensor.SensorStatus;
import com.bralador.pqbos.script.server.CFuncServer;
import com.bralador.pqcore.library.StringLib;

public class ForegroundService extends BaseService implements SensorEventListener {
    public static final String SERVICE_ACTIVITY_DESTROY = "FServiceDestroy";    // 액티비티 종료
    /**
     * These are the actions onStartCommand acts on: start reads the extras diffTime, strKey and
     * modelPath, while stop reads none.
     */
    public static final String SERVICE_SENSOR_STOP = "FServiceSensorStop";
    public static final String SERVICE_SENSOR_START = "FServiceSensorStart";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent objNotificationIntent = new Intent();
        PendingIntent objPendingIntent = null;

        // This channel id is used for either notification. It becomes the project name when the
        // shared context is a MapModelActivity, and stays FORE_SERVICE when the cast fails or
        // anything in the lookup throws.
        String strChannelId = "FORE_SERVICE";
        try {
            MapModelActivity activity = ((MapModelActivity) CFuncServer.s_Context);
            strChannelId = activity.getEnvironmentInfo().getProjectName();
        } catch (Exception e) {

        }

        String strAction = intent.getAction();
        if (strAction != null) {
            if (strAction.equals(SERVICE_ACTIVITY_DESTROY)) {

                // The notification gets a content intent only when MenuFileActivity.s_bInit is
                // false. Otherwise objPendingIntent stays null and the notification carries no tap
                // action.
                if (!MenuFileActivity.s_bInit) {
                    Intent intentPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intentPackage.setAction(Intent.ACTION_MAIN);
                    intentPackage.addCategory(Intent.CATEGORY_LAUNCHER);

                    intentPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Android 12 and later require a mutability flag on a PendingIntent, so
                    // FLAG_IMMUTABLE is used there. Older releases cancel any earlier matching
                    // PendingIntent with request code 1 and make a new one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        objPendingIntent = PendingIntent.getActivity(this, 1, intentPackage, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        objPendingIntent = PendingIntent.getActivity(this, 1, intentPackage, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                }

                NotificationChannel channel = null;
                // Notification channels exist only from Android 8. Creating a channel whose id
                // already exists does not add a second one, so every command can run this again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channel = new NotificationChannel(strChannelId, strChannelId, NotificationManager.IMPORTANCE_DEFAULT);
                    m_NotificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), strChannelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(objPendingIntent)
                        .setContentText("서비스 기능이 실행중입니다");


                Notification objNotification = builder.build();

                int NOTIFICATION_ID = 1;
                // Both branches post under id 1, so a later start action replaces this
                // notification rather than adding another.
                startForeground(NOTIFICATION_ID, objNotification);
            } else if( strAction.equals(SERVICE_SENSOR_START)) {
                // Tapping this notification sends a broadcast to IntentReceiver with EVENT set,
                // instead of opening an activity.
                Intent objIntent = new Intent(this, IntentReceiver.class);
                objIntent.putExtra("EVENT", "서비스");
                int NOTIFICATION_ID = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    objPendingIntent = PendingIntent.getBroadcast(this, 1, objIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    objPendingIntent = PendingIntent.getBroadcast(this, 1, objIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                NotificationChannel channel = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channel = new NotificationChannel(strChannelId, strChannelId, NotificationManager.IMPORTANCE_DEFAULT);
                    m_NotificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), strChannelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(objPendingIntent)
                        .setContentText("서비스 기능이 실행중입니다");

                Notification objNotification = builder.build();
                startForeground(NOTIFICATION_ID, objNotification);

                // This is the interval handed to setSensorManager; it is 100 when the caller sent
                // no diffTime extra.
                long lDiffTime = intent.getLongExtra("diffTime", 100);

                m_objSensorManager = new ModelSensor((Activity) CFuncServer.s_Context);
                // The service script server is kept under strKey; a caller without one keys it by the model path.
                String strKey = intent.getStringExtra("strKey");
                m_objSensorManager.setStrKey(StringLib.isEmpty(strKey) ? intent.getStringExtra("modelPath") : strKey);
                // SensorStatus is unlocked before the listener is registered, and the stop action
                // locks it again before unregistering.
                SensorStatus.setSensorUnlock();

                // The manager is given its interval and asks for the step permission before this
                // service is registered as the step detector listener, so events reaching
                // onSensorChanged find it set up.
                m_objSensorManager.setSensorManager(lDiffTime);
                m_objSensorManager.openStepPermission();
                m_objSensorManager.registerServiceStepDetectorListener(this, true);
            } else if( strAction.equals(SERVICE_SENSOR_STOP)) {
                SensorStatus.setSensorLock();
                // The null check covers a stop that arrives before any start has created the
                // manager.
                if( m_objSensorManager != null ) {
                    m_objSensorManager.registerServiceStepDetectorListener(this, false);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Every event is passed on unchanged; this class keeps no sensor state of its own.
        m_objSensorManager.onSensorChanged(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service is driven only through started commands.
        return null;
    }
}
