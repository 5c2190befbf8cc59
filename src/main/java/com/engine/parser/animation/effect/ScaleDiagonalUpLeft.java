/*
 * Zooms the quad to SCALE_ZOOM once, then pans it toward negative x and positive y as the
 * interpolated time grows.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.display.DisplayMetrics;

public class ScaleDiagonalUpLeft extends BaseAnimation {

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
        float interpolation = interpolator.getInterpolation(timeRatio);
        float dy = offsetY * interpolation;
        float dx = offsetX * interpolation;
        // Positions are assigned, not accumulated, so each frame depends only on timeRatio; at
        // interpolation 1 the pan ends at (-offsetX, offsetY).
        quad.position().x = -dx;
        quad.position().y = dy;
    }
}
