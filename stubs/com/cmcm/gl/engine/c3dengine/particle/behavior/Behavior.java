/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.particle.behavior;

import com.cmcm.gl.engine.c3dengine.particle.Sprite;

/**
 * What moves a Sprite: SpriteBatch calls update() each frame until the behavior is recycled.
 */
public abstract class Behavior {

	/** Set by Sprite.setBehavior; null before attachment. */
	public Sprite sprite;
	private boolean recycled = false;

	public Sprite getSprite() {
		return sprite;
	}

	public void update() {
	}

	/** Clears the recycled flag. */
	public void start() {
		recycled = false;
	}

	/** The batch stops updating it. */
	public void recycle() {
		recycled = true;
	}

	public boolean isRecycled() {
		return recycled;
	}
}
