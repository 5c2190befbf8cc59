package com.engine.parser.core;

/**
 * Called on every dispatcher tick.
 */
public abstract class UpdateCallback {
    /**
     * Takes no time argument; read the current time elsewhere when it is needed.
     */
    public abstract void onUpdate();
}
