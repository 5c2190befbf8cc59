package com.engine.parser.core;

/**
 * Called on the start and end edges of a launcher icon drag.
 */
public abstract class IconDragCallback {
    public abstract void onIconStartDrag();

    /**
     * Both edges are abstract, so every subclass must also handle the end.
     */
    public abstract void onIconEndDrag();
}
