/*
 * Abstract base type that declares one draw method for subclasses to implement.
 */
package com.engine.parser.particle;

/**
 * @Title: DrawListener.java
 */
public abstract class DrawListener {
    public abstract void draw();
}
