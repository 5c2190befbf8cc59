package com.engine.parser.animation.effect;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Base of the quad effects: holds the interpolator that maps the time ratio (linear unless set).
 */
public abstract class BaseAnimation implements Animation {

    /**
     * Starts linear so subclasses can map the time ratio before any interpolator is set.
     */
    protected Interpolator interpolator = new LinearInterpolator();

    @Override
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
