package com.engine.parser.core;

/**
 * Engine lifecycle; the dispatcher sends onResume when shown and onPause when hidden, while
 * onCreate and onDestroy are not dispatched.
 */
public abstract class LifecycleCallback {
    /**
     * Must be implemented although the dispatcher never calls it; the same holds for onDestroy.
     */
    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();
}
