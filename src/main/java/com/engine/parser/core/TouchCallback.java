package com.engine.parser.core;

/**
 * Receives touch down, move and up in raw screen pixels.
 */
public abstract class TouchCallback {
    /**
     * Down, move and up all carry pixel coordinates in the same screen space.
     */
    public abstract void onTouchDown(float x, float y);

    public abstract void onTouchMove(float x, float y);

    public abstract void onTouchUp(float x, float y);
}
