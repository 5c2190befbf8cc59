/*
 * Abstract callback that declares a single no-argument run method for subclasses to implement.
 */
package com.engine.parser.particle;

/**
 * @Title: Callback.java
 */
public abstract class Callback {
    public abstract void run();
}
