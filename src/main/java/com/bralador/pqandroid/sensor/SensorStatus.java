package com.bralador.pqandroid.sensor;

/**
 * The sensor lock: while it is set, BaseSensorManager drops every sensor event.
 */
public class SensorStatus {

	private static volatile boolean s_bSensorLock = false;

	public static void setSensorLock() {
		s_bSensorLock = true;
	}

	public static void setSensorUnlock() {
		s_bSensorLock = false;
	}

	public static boolean isSensorLock() {
		return s_bSensorLock;
	}
}
