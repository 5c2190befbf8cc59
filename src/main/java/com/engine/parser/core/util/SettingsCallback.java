package com.engine.parser.core.util;

/**
 * Told the name of a setting after its value changed.
 */
public interface SettingsCallback {
    /**
     * Called from SettingsManager.set after the value is stored, on the caller's thread, so
     * get(name) already returns the new value.
     */
    void onSettingsChanged(String name);
}
