/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.math;

/** A mutable x, y, z triple. */
public class Vector3 {

	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void reset() {
		set(0, 0, 0);
	}

	/** Rotates about the x axis by an angle in radians. */
	public void rotateX(float angle) {
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float ny = y * cos - z * sin;
		float nz = y * sin + z * cos;
		y = ny;
		z = nz;
	}

	/** Rotates about the z axis by an angle in radians. */
	public void rotateZ(float angle) {
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float nx = x * cos - y * sin;
		float ny = x * sin + y * cos;
		x = nx;
		y = ny;
	}
}
