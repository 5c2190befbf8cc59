package com.engine.parser.core;

/**
 * Receives readings of one sensor, delivered on the engine thread by FileCache.process.
 */
public abstract class SensorCallback {
    /**
     * The Android sensor type to listen to, e.g. 9 gravity or 11 rotation vector.
     */
    public int sensorType;

    /**
     * Each callback gets its own copy of values, so keeping or changing it is allowed.
     */
    public abstract void onSensorChanged(float[] values);
}
