/*
 * Zooms the quad to SCALE_ZOOM and slides it along negative y only; x keeps the value the reset
 * gave it.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.display.DisplayMetrics;

public class ScaleSlideDown extends BaseAnimation {

    private float offsetY;

    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(Animation.SCALE_ZOOM, Animation.SCALE_ZOOM, 1.0f);
        // Largest y shift: half of how far the zoomed height exceeds the screen height.
        offsetY = ((quad.height() * Animation.SCALE_ZOOM) - DisplayMetrics.screenHeight()) / 2;
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        float dy = offsetY * interpolator.getInterpolation(timeRatio);
        quad.position().y = -dy;
    }
}
