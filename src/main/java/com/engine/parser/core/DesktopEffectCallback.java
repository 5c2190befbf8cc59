package com.engine.parser.core;

/**
 * Called on the start and end edges of a desktop effect.
 */
public abstract class DesktopEffectCallback {
    public abstract void onDesktopEffectStart();

    /**
     * Both edges are abstract, so every subclass must also handle the end.
     */
    public abstract void onDesktopEffectEnd();
}
