/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.types.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** count x,y,z triples in a FloatBuffer. */
public class Vec3Buffer {

	private final FloatBuffer buffer;
	private final int count;
	private boolean dirty = false;

	public Vec3Buffer(int count) {
		this.count = count;
		buffer = ByteBuffer.allocateDirect(count * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void set(int index, float x, float y, float z) {
		buffer.put(index * 3, x);
		buffer.put(index * 3 + 1, y);
		buffer.put(index * 3 + 2, z);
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

	/** Called once the points are taken up. */
	public void clearDirty() {
		dirty = false;
	}
}
