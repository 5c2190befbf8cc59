package com.engine.parser.core;

/**
 * Receives a one-shot tap in raw screen pixels.
 */
public abstract class ClickCallback {
    /**
     * Pixel coordinates, as in TouchCallback, with no density scaling applied.
     */
    public abstract void onClick(float x, float y);
}
