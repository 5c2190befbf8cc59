/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.c3dengine.particle.behavior.Behavior;
import com.cmcm.gl.engine.c3dengine.scene.SceneObject;

/**
 * A fixed list of sprites made up front; each draw runs the behaviour of every sprite that has one
 * and is not recycled.
 */
public class SpriteBatch extends SceneObject {

	private final Sprite[] sprites;

	/** The flag is not used. */
	public SpriteBatch(int count, boolean flag) {
		sprites = new Sprite[count];
		for (int i = 0; i < count; i++) {
			sprites[i] = new Sprite();
		}
	}

	public Sprite getSprite(int index) {
		return sprites[index];
	}

	public int getSpriteCount() {
		return sprites.length;
	}

	@Override
	public void onDrawStart() {
		super.onDrawStart();
		for (int i = 0; i < sprites.length; i++) {
			Behavior b = sprites[i].getBehavior();
			if (b != null && !b.isRecycled()) {
				b.update();
			}
		}
	}
}
