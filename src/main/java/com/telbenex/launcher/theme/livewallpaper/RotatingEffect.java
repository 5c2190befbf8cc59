/*
 * Spins a quad about the z axis: initialize resets it to (0, offsetY, 0) with unit scale and zero
 * angle, and applyFrame sets the angle from the interpolated time.
 */
package com.telbenex.launcher.theme.livewallpaper;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.animation.effect.BaseAnimation;

public class RotatingEffect extends BaseAnimation {
	private float rotationAngle = 0.0f;
	private float range;
	private float offsetY;

	public RotatingEffect(float range, float offsetY) {
		this.range = range;
		this.offsetY = offsetY;
	}

	@Override
	public void initialize(Quad target) {
		target.position().x = 0f;
		target.position().y = offsetY;
		target.position().z = 0f;
		target.scale().set(1f, 1f, 1f);
		rotationAngle = 0.0f;
	}

	@Override
	public void applyFrame(Quad target, float timeRatio) {
		// With range 360, interpolation 0.5 gives 180 and 1.0 gives 360 % 360 = 0, so the last
		// frame matches the first.
		rotationAngle = (interpolator.getInterpolation(timeRatio) * range) % range;
		target.rotation().z = rotationAngle;
	}

}
