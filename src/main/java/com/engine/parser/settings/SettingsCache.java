package com.engine.parser.settings;

import java.util.HashMap;

/**
 * A static cache that nothing fills yet; clear empties it.
 */
public final class SettingsCache {
    private static final HashMap CACHE = new HashMap();

    private SettingsCache() {
    }

    public static void clear(int width) {
        // Locked on the map itself, so clears from different threads do not overlap.
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
