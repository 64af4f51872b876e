/*
 * Runs as a WorkManager worker that starts a LocationTrace from its input data, but only when the
 * data's isStartByAlaram flag is true. It restores the application context on the two singletons
 * if either lacks one, decodes the JSON EnvInfo with Gson and passes on the model path, key,
 * interval and distance. Success is reported once the request is registered, not after a fix
 * arrives.
 */
package com.bralador.pqbos.service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqbos.environment.EnvironmentInfo;

public class LocationWorker extends Worker {


    WorkerParameters workerParams;
    Context context;
    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.workerParams = workerParams;
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {


        try {
            Context applicationContext = getApplicationContext();
            Log.e("LocaRecive","Has applicatoin ? "+(applicationContext != null));
            Data data = workerParams.getInputData();
            // A missing flag reads as false, and the work then ends in success without starting
            // anything.
            boolean isStartAlarm = data.getBoolean("isStartByAlaram",false);
            if (isStartAlarm){

                if (ContextApplication.getInstance().getApplicationContext() == null || LauncherApplication.getInstance().getApplicationContext() == null){
                    ContextApplication.getInstance().setApplicationContext(getApplicationContext());
                    LauncherApplication.getInstance().setApplicationContext(getApplicationContext());
                }
                //get Data
                String strEnvData = data.getString("EnvInfo");
                String strModelPath = data.getString("modelPath");
                // Same defaults as the service's intent extras: a 3000 ms interval and no
                // distance.
                long interval = data.getLong("interval",3000);
                float distance = data.getFloat("distance",0);
                String strKey = data.getString("strKey");

                // A parse failure yields null here instead of throwing.
                EnvironmentInfo environmentInfo = parseEnvironmentInfo(strEnvData);
                new LocationTrace(applicationContext).startLocationService(environmentInfo,strModelPath,strKey,interval,distance);

        }else {
                Log.e("LocaRecive","Not Allowed to Start GPS Service");
            }

            return ListenableWorker.Result.success();




        }catch (Exception e){
            // Any exception from starting the trace, including one from its setup, makes the work
            // fail.
            Log.e("LocaRecive","Not Allowed to Start GPS Service Exeption");
            e.printStackTrace();
            return  ListenableWorker.Result.failure();
        }


    }

    public EnvironmentInfo parseEnvironmentInfo(String strJson){
        try {
            Gson gson = new Gson();
            return gson.fromJson(strJson, EnvironmentInfo.class);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
