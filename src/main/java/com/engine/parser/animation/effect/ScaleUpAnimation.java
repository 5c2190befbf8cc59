package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;

public class ScaleUpAnimation extends BaseAnimation {
    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(1.0f, 1.0f, 1.0f);
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        // Goes from 1.0 to 1.3; e.g. at 0.5 it is 1.15.
        float scale = Animation.SCALE_NORMAL + ((Animation.SCALE_ZOOM - Animation.SCALE_NORMAL) * interpolator.getInterpolation(timeRatio));

        // Once the zoom is reached the scale is set to it and goes no further.
        if (scale >= Animation.SCALE_ZOOM) {
            scale = Animation.SCALE_ZOOM;
        }
        quad.scale().set(scale, scale, 1.0f);
    }
}
