/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.fbo;

import com.cmcm.gl.engine.types.RenderTexture;

/** An offscreen target: a texture with a fake id and the created size. */
public class FrameBuffer {

	private static int nextId = 0x10000;
	private RenderTexture target;

	public void create(int width, int height) {
		target = new RenderTexture();
		target.setId(nextId++);
		target.setSize(width, height);
	}

	public void begin() {
	}

	public void clear() {
	}

	public void release() {
		if (target != null) {
			target.setId(0);
		}
	}

	public RenderTexture getTarget() {
		return target;
	}
}
