/*
 * Puts the quad back at its reset position with unit scale on all three axes, and leaves it
 * untouched on every frame.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;

public class ResetScaleAnimation extends BaseAnimation {
    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().x = 1.0f;
        quad.scale().y = 1.0f;
        quad.scale().z = 1.0f;
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        // Nothing to do
    }
}
