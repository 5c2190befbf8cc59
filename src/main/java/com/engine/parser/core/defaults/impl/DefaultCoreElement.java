package com.engine.parser.core.defaults.impl;

import com.engine.parser.core.ThemeEngine;
import com.engine.parser.script.hooks.CoreElement;

/**
 * The core layer used when no theme model is set: no script is bound, so it draws nothing.
 */
public class DefaultCoreElement extends CoreElement {

    public DefaultCoreElement(ThemeEngine engine) {
        super(engine);
    }

    /**
     * Ignores size and coreAlpha; with no script bound there is nothing to draw.
     */
    @Override
    public void drawCoreFrame(int width, int height, float coreAlpha) {
    }
}
