/*
 * Detects shakes from the accelerometer through one static detector. create replaces it with a
 * detector bound to a listener, start registers it with the sensor service and stop unregisters
 * it. Calls must go create, then start: start before any create, or on a device without an
 * accelerometer, does nothing. Each reading becomes a multiple of Earth gravity, and one above 2.5
 * g fires the listener at most once per second.
 */
package com.belromex.muve;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer between start and stop and tells the listener when the device is
 * shaken: an acceleration well above gravity, at most once a second.
 */
public class ShakeDetector implements SensorEventListener
{
	public interface OnShakeListener
	{
		public void OnShake();
	}

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	private static final long SHAKE_PAUSE_MS = 1000;

	/**
	 * Only one detector exists at a time; create stops the old one first, so it no longer receives
	 * readings.
	 */
	private static ShakeDetector detector;

	private final OnShakeListener listener;
	private SensorManager sensorManager;
	/**
	 * Set one pause back so the first shake can fire at once: at now = 5, 5 - (-1000) = 1005 >
	 * 1000.
	 */
	private long lastShake = -SHAKE_PAUSE_MS;

	private ShakeDetector(OnShakeListener listener)
	{
		this.listener = listener;
	}

	public static void create(Context context, OnShakeListener listener)
	{
		stop();
		detector = new ShakeDetector(listener);
	}

	public static boolean hasAccelerometer(Context context)
	{
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static void start(Context context)
	{
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (detector != null && accelerometer != null)
		{
			// Stopping first keeps a second start from registering the same detector twice; the
			// manager is kept so stop can unregister.
			stop();
			detector.sensorManager = manager;
			manager.registerListener(detector, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public static void stop()
	{
		if (detector != null && detector.sensorManager != null)
		{
			detector.sensorManager.unregisterListener(detector);
			detector.sensorManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest (0, 0, 9.8) gives about 1 g; (40, 0, 9.8) gives 41.2 / 9.81 ≈ 4.2 g, a shake,
		// while (5, 0, 9.8) gives 11.0 / 9.81 ≈ 1.12 g.
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		// The pause is strict: a second shake exactly 1000 ms after the last one is ignored.
		if (gForce > SHAKE_THRESHOLD_GRAVITY && now - lastShake > SHAKE_PAUSE_MS)
		{
			lastShake = now;
			listener.OnShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
