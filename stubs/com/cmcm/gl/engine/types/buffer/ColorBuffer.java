/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.types.buffer;

/** Per-vertex colors; nothing writes them, so they are never dirty. */
public class ColorBuffer {

	private final int count;

	public ColorBuffer(int count) {
		this.count = count;
	}

	public boolean isDirty() {
		return false;
	}
}
