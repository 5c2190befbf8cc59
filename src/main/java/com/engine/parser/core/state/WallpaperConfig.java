package com.engine.parser.core.state;

/**
 * Flags the host reads; touch moves are forwarded only while touchMoveEnabled is set.
 */
public final class WallpaperConfig {
    /**
     * Starts false, so no moves are forwarded until something sets it.
     */
    public static boolean touchMoveEnabled = false;

    private WallpaperConfig() {
    }
}
