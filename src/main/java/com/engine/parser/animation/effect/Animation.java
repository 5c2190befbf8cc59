/*
 * Contract for quad effects: initialize puts the quad in its starting state, then applyFrame sets
 * its transform for a time ratio shaped by the interpolator.
 */
package com.engine.parser.animation.effect;

import android.view.animation.Interpolator;
import com.cmcm.gl.engine.c3dengine.scene.Quad;

public interface Animation {

    int MODE_STATIC = 0;
    int MODE_ONE = 1;
    int MODE_TWO = 2;
    int MODE_THREE = 3;
    int MODE_FOUR = 4;

    float SCALE_NORMAL = 1.0f;
    float SCALE_ZOOM = 1.3f;

    void setInterpolator(Interpolator interpolator);

    void initialize(Quad quad);

    void applyFrame(Quad quad, float timeRatio);
}
