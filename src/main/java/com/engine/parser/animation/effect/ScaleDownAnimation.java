package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;

public class ScaleDownAnimation extends BaseAnimation {
    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(Animation.SCALE_ZOOM, Animation.SCALE_ZOOM, 1.0f);
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        // Goes from 1.3 to 1.0 as the interpolation goes from 0 to 1; e.g. at 0.5 it is 1.15.
        float scale = Animation.SCALE_ZOOM - ((Animation.SCALE_ZOOM - Animation.SCALE_NORMAL) * interpolator.getInterpolation(timeRatio));
        // At or below normal scale the quad is set to normal size, so it never shrinks below it.
        if (scale <= Animation.SCALE_NORMAL) {
            scale = Animation.SCALE_NORMAL;
        }
        quad.scale().set(scale, scale, 1.0f);
    }
}
