/*
 * Zooms the quad to SCALE_ZOOM and slides it along positive y only; x keeps the value the reset
 * gave it.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.display.DisplayMetrics;

public class ScaleSlideUp extends BaseAnimation {

    private float offsetY;

    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(Animation.SCALE_ZOOM, Animation.SCALE_ZOOM, 1.0f);
        offsetY = ((quad.height() * Animation.SCALE_ZOOM) - DisplayMetrics.screenHeight()) / 2;
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        // Assigned rather than added, so the y position depends only on the current interpolated
        // time.
        float dy = offsetY * interpolator.getInterpolation(timeRatio);
        quad.position().y = dy;
    }
}
