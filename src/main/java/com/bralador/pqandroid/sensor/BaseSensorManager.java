/*
 * Wraps the system SensorManager for an Activity that must also be a SensorEventListener, because
 * registration casts the Activity to that type. The Activity forwards each event to
 * onSensorChanged. That method drops events that come in too soon after the last one handled.
 * Orientation and acceleration changes go to the actionAcceleration hook, which subclasses can
 * override. Step events run script actions. Acceleration and orientation share the same
 * last-values and last-time fields, so their readings are compared against each other.
 */
package com.bralador.pqandroid.sensor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.script.CScriptApp;
import com.bralador.pqcore.define.EVS_TYPE;
import com.bralador.pqcore.library.TypeX;

import java.util.List;

/***
 * 센서 정보를 활용하기 위한 class
 * 감지를 원하는 class에서 사용
 * <br/><code>BaseSensorManager mSensorManager = new BaseSensorManager(this);</code>
 * <br/>SensorEventListener를 받아서 SensorChanged시 호출되는 onSensorChanged(SensorEvent sensorEvent) 에서
 * <br/><code>mSensorManager.onSensorChanged(sensorEvent);</code>를 호출해 줌
 */
public class BaseSensorManager
{
    protected SensorManager m_sensorManager;
    protected Activity m_objActivity;

    protected boolean isStepSensor = false;
    protected long m_lLastStepTime;
    protected long m_lLastTime;
    protected float m_fLastX;
    protected float m_fLastY;
    protected float m_fLastZ;
    protected long m_diffTime;
    protected long m_diffStepTime;
    /**
     * Per-axis thresholds. With the default of 0, any change at all on all three axes passes.
     */
    protected float m_fBaseX;
    protected float m_fBaseY;
    protected float m_fBaseZ;
    /**
     * The acceleration hook fires only while this is 0. The handler resets it to 0 once it reaches
     * 2.
     */
    protected int m_nRepeat;
    protected String strKey = "";

    public BaseSensorManager(Activity objActivity)
    {
        m_fLastX = 0;
        m_fLastY = 0;
        m_fLastZ = 0;
        // The default throttle is 500 ms for both motion events and step events.
        m_diffTime = 500;
        m_diffStepTime = 500;
        m_fBaseX = 0;
        m_fBaseY = 0;
        m_fBaseZ = 0;
        m_nRepeat = 0;

        m_objActivity = objActivity;
        initSensorManager();
    }

    protected void initSensorManager()
    {
        m_sensorManager = (SensorManager) m_objActivity.getSystemService(Activity.SENSOR_SERVICE);
    }

    public void setStrKey(String strKey){
        this.strKey = strKey;
    }

    /**
     * Calling this sets motion mode: the throttle, the thresholds and a restarted timer. The first
     * event is handled only after lDiffTime has passed.
     */
    public void setSensorManager(long lDiffTime, float fBaseX, float fBaseY, float fBaseZ)
    {
        m_diffTime = lDiffTime;
        m_fBaseX = fBaseX;
        m_fBaseY = fBaseY;
        m_fBaseZ = fBaseZ;
        m_lLastTime = System.currentTimeMillis();
    }

    /**
     * Calling this sets step mode and restarts the step timer.
     */
    public void setSensorManager(long lDiffTime)
    {
        isStepSensor = true;
        m_diffStepTime = lDiffTime;
        m_lLastStepTime = System.currentTimeMillis();
    }

    public void registerSensorListener(boolean bRegister)
    {
        if (m_sensorManager != null)
        {
            if (bRegister)
            {
                // Only the first orientation sensor is registered. A device with none registers
                // nothing and gives no error.
                List<Sensor> sensorList = m_sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
                if (sensorList.size() > 0)
                {
                    m_sensorManager.registerListener((SensorEventListener) m_objActivity, sensorList.get(0), SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            else
            {
                // unregisterListener with no sensor removes the Activity from every sensor, so
                // this also stops step events registered through the Activity.
                m_sensorManager.unregisterListener((SensorEventListener) m_objActivity);
            }
        }
    }

    // 만보기를 위한 걸음 감지 센서
    public void registerStepDetectorListener(boolean bRegister)
    {
        if (m_sensorManager != null)
        {
            if (bRegister)
            {
                // Devices without a step detector return null here and get no registration.
                Sensor objSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

                if (objSensor != null)
                {
                    m_sensorManager.registerListener((SensorEventListener) m_objActivity, objSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            else
            {
                m_sensorManager.unregisterListener((SensorEventListener) m_objActivity);
            }
        }
    }

    // 만보기 서비스를 위한 걸음 감지 센서
    public void registerServiceStepDetectorListener(SensorEventListener objServiceStepListener, boolean bRegister)
    {
        if (m_sensorManager != null)
        {
            if (bRegister)
            {
                Sensor objSensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

                if (objSensor != null)
                {
                    // Unlike the Activity methods, this takes any listener, so a service can
                    // receive step events on its own.
                    m_sensorManager.registerListener(objServiceStepListener, objSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
            else
            {
                m_sensorManager.unregisterListener(objServiceStepListener);
            }
        }
    }

    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // A global sensor lock drops all events, and the throttle timers are not updated.
        if (SensorStatus.isSensorLock()== true) {
            return;
        }

        switch (sensorEvent.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                long currentTime = System.currentTimeMillis();
                long gapOfTime = (currentTime - m_lLastTime);

                // Example: with a 500 ms throttle, an event 400 ms after the last one handled is
                // dropped. One 600 ms after it is processed and becomes the new reference.
                if (gapOfTime > m_diffTime)
                {
                    m_lLastTime = currentTime;

                    float x = sensorEvent.values[0];
                    float y = sensorEvent.values[1];
                    float z = sensorEvent.values[2];

                    // All three axes must exceed their thresholds at once, and the comparison is
                    // strict, so a change exactly equal to the base does not fire.
                    if (m_fBaseX < Math.abs(m_fLastX - x) && m_fBaseY < Math.abs(m_fLastY - y) && m_fBaseZ < Math.abs(m_fLastZ - z) && m_nRepeat == 0)
                    {
                        actionAcceleration(x, y, z);
                        Log.i("ModelSensor", "change : " + Math.abs(m_fLastZ - z));
                    }

                    // The last values are updated on every processed event, even when no action
                    // fires, so each change is measured against the previous processed sample.
                    m_fLastX = x;
                    m_fLastY = y;
                    m_fLastZ = z;

                    if (2 <= m_nRepeat)
                    {
                        m_nRepeat = 0;
                    }
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                long currentDgTime = System.currentTimeMillis();
                long gapOfDgTime = (currentDgTime - m_lLastTime);

                if (gapOfDgTime > m_diffTime)
                {
                    // The axes are remapped: values[1] becomes X, values[2] becomes Y and
                    // values[0], the azimuth, becomes Z.
                    float dgX = sensorEvent.values[1];
                    float dgY = sensorEvent.values[2];
                    float dgZ = sensorEvent.values[0];

                    // An exact 0 in any last value blocks the action. This skips the first
                    // processed sample after construction, because the fields start at 0.
                    if( 0.f!=m_fLastX && 0.f!=m_fLastY && 0.f!=m_fLastZ && m_fBaseX < Math.abs(m_fLastX - dgX) && m_fBaseY < Math.abs(m_fLastY - dgY) && m_fBaseZ < Math.abs(m_fLastZ - dgZ) )
                    {
                        Log.i("Model_Sensor", " X : "+ TypeX.toString(dgX)  + " Y : "+ TypeX.toString(dgY) + " Z : "+ TypeX.toString(dgZ) + " Change : "+ Math.abs(m_fLastZ - dgZ));
                        // Only azimuth readings below 300 trigger the hook. Readings from 300 up
                        // are still stored as the last values.
                        if (300 > dgZ)
                        {
                            Log.i("ModelSensor", " X : "+ TypeX.toString(dgX)  + " Y : "+ TypeX.toString(dgY) + " Z : "+ TypeX.toString(dgZ) + " Change : "+ Math.abs(m_fLastZ - dgZ));
                            actionAcceleration(dgX, dgY, dgZ);
                        }
                    }

                    m_fLastX = dgX;
                    m_fLastY = dgY;
                    m_fLastZ = dgZ;

                    m_lLastTime = currentDgTime;
                }

                break;
            case Sensor.TYPE_STEP_DETECTOR:
            {
                long currentStepTime = System.currentTimeMillis();
                long gapOfStepTime = (currentStepTime - m_lLastStepTime);
                // Step events use their own timer, so the step throttle does not interfere with
                // motion timing.
                if (gapOfStepTime > m_diffStepTime)
                {
                    m_lLastStepTime = currentStepTime;

                    // script call 'step'
                    if(CScriptApp.getScriptServer(strKey) != null)
                    {
                        // The script server keyed by strKey gets the step event only if it defines
                        // the function named IM followed by the event value.
                        if(CScriptApp.getScriptServer(strKey).findFunction("IM"+EVS_TYPE.EVS_S_SERVICESTEP))
                            CScriptApp.getScriptServer(strKey).executeScriptAction(-1, EVS_TYPE.EVS_S_SERVICESTEP, null, true);
                    }
                    // map model script call 'step'
                    if (m_objActivity instanceof MapModelActivity && ((MapModelActivity) m_objActivity).getDocument().getScriptServer().findFunction("IM88")) {
                        ((MapModelActivity) m_objActivity).getDocument().executeScriptAction(-1, 88, null, true);
                    }

                }
            }
            break;
        }
    }

    /**
     * Empty hooks for subclasses. The handler above calls only the three-argument form.
     */
    protected void actionAcceleration()
    {

    }

    protected void actionAcceleration(float x, float y, float z)
    {

    }


    public boolean isStepSensor()
    {
        return isStepSensor;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public void openStepPermission()
    {
        // Android 10 and later need the activity-recognition permission at runtime before step
        // detection can work. Older versions skip the request.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q)
        {
            int permissionCheck = ContextCompat.checkSelfPermission(m_objActivity, Manifest.permission.ACTIVITY_RECOGNITION);
            if (permissionCheck == PackageManager.PERMISSION_DENIED)
            {
                String[] req = { Manifest.permission.ACTIVITY_RECOGNITION };
                // The Activity's permission callback receives the result under request code 1002.
                m_objActivity.requestPermissions(req, 1002);
            }
        }
    }
}
