/*
 * Zooms the quad to SCALE_ZOOM and slides it along positive x only, by up to half its zoomed
 * overflow past the screen width.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.display.DisplayMetrics;

public class ScaleSlideRight extends BaseAnimation {

    private float offsetX;
    private float offsetY;

    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(Animation.SCALE_ZOOM, Animation.SCALE_ZOOM, 1.0f);
        offsetX = ((quad.width() * Animation.SCALE_ZOOM) - DisplayMetrics.screenWidth()) / 2;
        offsetY = ((quad.height() * Animation.SCALE_ZOOM) - DisplayMetrics.screenHeight()) / 2;
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        // Only x moves, and position.y stays where the reset left it; e.g. interpolation 0.5 with
        // offsetX 110 gives x = 55.
        float dx = offsetX * interpolator.getInterpolation(timeRatio);
        quad.position().x = dx;
    }
}
