/*
 * Touch callback that forwards down, move and up events to the owner's wipe-water rectangle; the
 * up event drops its coordinates.
 */
package com.engine.parser.particle;

import com.engine.parser.core.TouchCallback;

class WipeWaterTouchListener extends TouchCallback {

	final WipeWaterWidget owner;

	WipeWaterTouchListener(WipeWaterWidget w) {
		owner = w;
	}

	@Override
	public void onTouchDown(float x, float y) {
		owner.rectangle.touchDown(x, y);
	}

	@Override
	public void onTouchMove(float x, float y) {
		owner.rectangle.touchMove(x, y);
	}

	@Override
	public void onTouchUp(float x, float y) {
		owner.rectangle.touchUp();
	}

}
