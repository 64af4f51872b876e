package com.bralador.pqandroid.sensor;

import android.app.Activity;

/**
 * The sensor manager of a model's activity; ForegroundService counts the script's steps with it.
 */
public class ModelSensor extends BaseSensorManager {

	public ModelSensor(Activity objActivity) {
		super(objActivity);
	}
}
