/*
 * Zooms the quad to SCALE_ZOOM once, then pans it toward negative x and negative y in proportion
 * to the interpolated time.
 */
package com.engine.parser.animation.effect;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.display.DisplayMetrics;

public class ScaleDiagonalDown extends BaseAnimation {

    private float offsetX;
    private float offsetY;

    @Override
    public void initialize(Quad quad) {
        quad.position().reset();
        quad.scale().set(Animation.SCALE_ZOOM, Animation.SCALE_ZOOM, 1.0f);
        // Half of what the zoomed size exceeds the screen by; e.g. width 1000 on a 1080 screen
        // gives (1300 - 1080) / 2 = 110 as the largest x shift.
        offsetX = ((quad.width() * Animation.SCALE_ZOOM) - DisplayMetrics.screenWidth()) / 2;
        offsetY = ((quad.height() * Animation.SCALE_ZOOM) - DisplayMetrics.screenHeight()) / 2;
    }

    @Override
    public void applyFrame(Quad quad, float timeRatio) {
        float interpolation = interpolator.getInterpolation(timeRatio);
        float dy = offsetY * interpolation;
        float dx = offsetX * interpolation;
        quad.position().x = -dx;
        quad.position().y = -dy;
    }
}
