package com.engine.parser.core.defaults.impl;

import com.engine.parser.core.ThemeEngine;
import com.engine.parser.script.hooks.WallpaperElement;

/**
 * The wallpaper layer used when no theme model is set: no script is bound, so it draws nothing.
 */
public class DefaultWallpaperElement extends WallpaperElement {

    public DefaultWallpaperElement(ThemeEngine engine) {
        super(engine);
    }

    /**
     * Ignores width and height; with no script bound there is nothing to draw.
     */
    @Override
    public void drawWallpaperFrame(int width, int height) {
    }
}
