package com.engine.parser.core.cache;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.engine.parser.core.SensorCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The sensor registration queue (not a file cache). Callbacks queued by the dispatcher are
 * registered on the next process call, and readings are delivered from process, so scripts run on
 * the engine thread. One SensorEventListener is shared per sensor type.
 */
public class FileCache {
    private SensorManager sensorManager;
    /**
     * Filled from any thread under the lock and drained only by process.
     */
    private final ArrayList pending = new ArrayList();
    /** Sensor type -> ArrayList of SensorCallback. */
    private final HashMap active = new HashMap();
    /** Sensor type -> registered Reading. */
    private final HashMap readings = new HashMap();
    private boolean paused;

    /**
     * Without a Context or sensor service, callbacks simply receive nothing.
     */
    public FileCache(Context context) {
        if (context != null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
    }

    public synchronized void enqueue(SensorCallback callback) {
        pending.add(callback);
    }

    /**
     * Registers queued callbacks, then hands each of them a copy of any reading newer than the
     * last one delivered for its type.
     */
    public synchronized void process() {
        // A callback enqueued twice is added twice and then gets each reading twice.
        for (int i = 0; i < pending.size(); i++) {
            SensorCallback cb = (SensorCallback) pending.get(i);
            ArrayList list = (ArrayList) active.get(cb.sensorType);
            if (list == null) {
                list = new ArrayList();
                active.put(cb.sensorType, list);
            }
            list.add(cb);
        }
        pending.clear();
        // While paused, new types wait for resume; registering here would undo the pause.
        if (!paused) {
            registerAll();
        }
        // Types with no sensor on the device have no Reading, so their callbacks never receive
        // values.
        for (Iterator it = readings.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            float[] values = ((Reading) entry.getValue()).takeNew();
            if (values == null) {
                continue;
            }
            ArrayList list = (ArrayList) active.get(entry.getKey());
            // Every type in readings has a list in active, because only active types are
            // registered. Each callback gets its own clone so one cannot alter another's values.
            for (int j = 0; j < list.size(); j++) {
                ((SensorCallback) list.get(j)).onSensorChanged(values.clone());
            }
        }
    }

    /**
     * Stops listening; the callbacks stay and are registered again by resume.
     */
    public synchronized void pause() {
        paused = true;
        // Readings are dropped, so values arriving while paused are lost and resume starts with
        // fresh listeners.
        unregisterAll();
    }

    public synchronized void resume() {
        paused = false;
        registerAll();
    }

    public synchronized void release() {
        // Unlike pause, this also drops the callbacks; later enqueues start over.
        unregisterAll();
        pending.clear();
        active.clear();
    }

    private void registerAll() {
        if (sensorManager == null) {
            return;
        }
        for (Iterator it = active.keySet().iterator(); it.hasNext(); ) {
            Integer type = (Integer) it.next();
            // One listener per type: types already registered are skipped.
            if (readings.containsKey(type)) {
                continue;
            }
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                Reading reading = new Reading();
                // Events arrive on the sensor thread; Reading keeps only the newest values between
                // process calls.
                sensorManager.registerListener(reading, sensor, SensorManager.SENSOR_DELAY_GAME);
                readings.put(type, reading);
            }
        }
    }

    private void unregisterAll() {
        if (sensorManager != null) {
            for (Iterator it = readings.values().iterator(); it.hasNext(); ) {
                sensorManager.unregisterListener((Reading) it.next());
            }
        }
        readings.clear();
    }

    /**
     * The latest values of one sensor type, written on the sensor thread.
     */
    private static class Reading implements SensorEventListener {
        private float[] values;
        private boolean fresh;

        @Override
        public synchronized void onSensorChanged(SensorEvent event) {
            // Cloned because the framework may reuse the event's array.
            values = event.values.clone();
            fresh = true;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Returns the values when newer than the last call, else null.
         */
        synchronized float[] takeNew() {
            if (!fresh) {
                return null;
            }
            fresh = false;
            // The same array is returned until the next event replaces it, which is why process
            // clones before handing it out.
            return values;
        }
    }
}
