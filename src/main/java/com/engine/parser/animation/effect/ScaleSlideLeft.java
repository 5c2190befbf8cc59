/*
 * Zooms the quad to SCALE_ZOOM and slides it along negative x only, by up to half its zoomed
 * overflow past the screen width.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.display.DisplayMetrics;

public class ScaleSlideLeft extends BaseAnimation {

    private float offsetX;

    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(Animation.SCALE_ZOOM, Animation.SCALE_ZOOM, 1.0f);
        offsetX = ((quad.width() * Animation.SCALE_ZOOM) - DisplayMetrics.screenWidth()) / 2;
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        // The sign is applied before interpolation, and position.x is assigned each frame, so
        // interpolation 0.5 puts the quad at -offsetX / 2.
        float dx = (-offsetX) * interpolator.getInterpolation(timeRatio);
        quad.position().x = dx;
    }
}
