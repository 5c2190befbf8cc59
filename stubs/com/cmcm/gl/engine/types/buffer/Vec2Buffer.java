/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.types.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** count u,v pairs in a FloatBuffer. */
public class Vec2Buffer {

	private final FloatBuffer buffer;
	private final int count;
	private boolean dirty = false;

	public Vec2Buffer(int count) {
		this.count = count;
		buffer = ByteBuffer.allocateDirect(count * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void set(int index, float u, float v) {
		buffer.put(index * 2, u);
		buffer.put(index * 2 + 1, v);
		dirty = true;
	}

	public int getCount() {
		return count;
	}

	public FloatBuffer getBuffer() {
		return buffer;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** Called once the uvs are taken up. */
	public void clearDirty() {
		dirty = false;
	}
}
