package com.engine.parser.core;

import android.graphics.Bitmap;

/**
 * The host side of a ThemeEngine: resolves theme resources by type and id.
 */
public interface ResourceProvider {
    /**
     * Decodes resource id of the given type ("3d_model", ...); null when it is unknown.
     */
    Bitmap loadBitmap(String type, String id);

    /**
     * Hands the runnable to the host to run; the interface itself names no thread.
     */
    void post(Runnable runnable);

    String getName();

    /**
     * Absolute path of resource id of the given type ("live_images", "3d_model"); null when unknown.
     */
    String loadString(String type, String id);
}
