/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.widget;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.scene.Quad;

/** Water surface quad; the ripple settings are only stored. */
public class RippleWaterRectangle extends Quad {

	private float damping;
	private float displacement;
	private float tick;

	public RippleWaterRectangle() {
		super(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	}

	public void setDamping(float damping) {
		this.damping = damping;
	}

	public void setDisplacement(float displacement) {
		this.displacement = displacement;
	}

	public void setTick(float tick) {
		this.tick = tick;
	}

	public void touch(float x, float y) {
	}
}
