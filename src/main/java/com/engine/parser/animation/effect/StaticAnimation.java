/*
 * Holds the quad at its reset position with normal scale; applyFrame makes no change, so the
 * initial state is the only one.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;

public class StaticAnimation extends BaseAnimation {
    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(Animation.SCALE_NORMAL, Animation.SCALE_NORMAL, 1.0f);
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        // Nothing to do
    }
}
