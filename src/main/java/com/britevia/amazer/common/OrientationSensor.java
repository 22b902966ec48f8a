/*
 * Turns accelerometer and magnetometer readings into azimuth, pitch and roll in degrees and
 * delivers them to one listener. startListening registers this object for both sensors, and each
 * event stores a copy of that sensor's latest values. Once both kinds have arrived, each further
 * event recomputes the rotation matrix and the orientation from the stored pair. stopListening
 * unregisters the sensors and clears the listener, which makes any late event return early.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.Nullable;

public class OrientationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    @Nullable private final Sensor accelerometer;
    private final Sensor magnetometer;

    private int accuracy;

    float[] accelerometerValues = null;
    float[] magnetometerValues = null;
    float[] rotationMatrix = new float[9];
    float[] orientationAngles = new float[3];

    private OrientationListener listener;

    public interface OrientationListener {
        void onOrientationChanged(float azimuth, float pitch, float roll);
    }

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void startListening(OrientationListener listener) {
        // Passing the same listener again is ignored, so repeated calls do not register the
        // sensors twice.
        if (this.listener == listener) {
            return;
        }

        this.listener = listener;
        // Without an accelerometer the listener is still stored, but no sensor is registered, so
        // it never receives a callback.
        if (accelerometer == null) {
            return;
        }

        // The sampling period is given in microseconds, so 50000 asks for about 20 updates per
        // second.
        int sensorDelay = 50000;
        sensorManager.registerListener(this, accelerometer, sensorDelay);
        sensorManager.registerListener(this, magnetometer, sensorDelay);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    @Override public void onAccuracyChanged(Sensor sensor, int newAccuracy) {
        if (accuracy != newAccuracy) {
            accuracy = newAccuracy;
        }
    }

    @Override public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        // One accuracy value is kept for both sensors, so an unreliable report from either one
        // drops events from both until a new accuracy arrives.
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            return;
        }

        if (event.sensor == accelerometer) {
            accelerometerValues = event.values.clone();
        } else if (event.sensor == magnetometer) {
            magnetometerValues = event.values.clone();
        }

        if (accelerometerValues != null && magnetometerValues != null) {

            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);

            orientationAngles[0] = (float) Math.toDegrees(orientationAngles[0]);
            // The azimuth is shifted into 0 to 360, so -90 becomes 270. Pitch and roll keep the
            // signed range the conversion gives.
            if (orientationAngles[0] < 0) {
                orientationAngles[0] += 360;
            }
            float azimuthinDegrees = orientationAngles[0];

            float pitch = (float) Math.toDegrees( orientationAngles[1]);
            float roll = (float) Math.toDegrees( orientationAngles[2]);

            OrientationListener orientationListener = this.listener;
            if (orientationListener != null) {
                orientationListener.onOrientationChanged(azimuthinDegrees, pitch, roll);
            }
        }
    }
}
