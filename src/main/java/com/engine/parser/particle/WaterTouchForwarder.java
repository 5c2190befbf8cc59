/*
 * Touch callback that sends down, move and up events alike to the ripple widget's touch, so every
 * reported point, including each move, disturbs the water there.
 */
package com.engine.parser.particle;

import com.engine.parser.core.TouchCallback;

/**
 * 点击事件传递
 */
class WaterTouchForwarder extends TouchCallback {
    final RippleWidget owner;

    WaterTouchForwarder(RippleWidget widget) {
        owner = widget;
    }

    @Override
    public void onTouchDown(float x, float y) {
        owner.touch(x, y);
    }

    @Override
    public void onTouchMove(float x, float y) {
        owner.touch(x, y);
    }

    @Override
    public void onTouchUp(float x, float y) {
        owner.touch(x, y);
    }
}
