/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.matrix;

import android.opengl.Matrix;

import com.cmcm.gl.engine.types.Color2;

/**
 * The model matrix stack (the current matrix is matrices[offset..offset+15]) and the view and
 * projection matrices; all identity at start.
 */
public class MatrixStack {

	public static float[] matrices = new float[16 * 32];
	public static int offset = 0;
	public static float[] mvpMatrix = new float[16];
	public static float[] projectionMatrix = new float[16];
	public static float[] viewMatrix = new float[16];
	public static float[] defaultViewMatrix = new float[16];

	static {
		Matrix.setIdentityM(matrices, 0);
		Matrix.setIdentityM(mvpMatrix, 0);
		Matrix.setIdentityM(projectionMatrix, 0);
		Matrix.setIdentityM(viewMatrix, 0);
		Matrix.setIdentityM(defaultViewMatrix, 0);
	}

	/** Copies the current matrix one slot up; the array grows when full. */
	public static void push() {
		if (offset + 32 > matrices.length) {
			float[] grown = new float[matrices.length * 2];
			System.arraycopy(matrices, 0, grown, 0, matrices.length);
			matrices = grown;
		}
		System.arraycopy(matrices, offset, matrices, offset + 16, 16);
		offset += 16;
	}

	public static void pop() {
		if (offset >= 16) {
			offset -= 16;
		}
	}

	public static void translate(float x, float y, float z) {
		Matrix.translateM(matrices, offset, x, y, z);
	}

	/** Angle in degrees about the axis (x, y, z). */
	public static void rotate(float angle, float x, float y, float z) {
		Matrix.rotateM(matrices, offset, angle, x, y, z);
	}

	public static void scale(float x, float y, float z) {
		Matrix.scaleM(matrices, offset, x, y, z);
	}

	public static void applyAlpha(float alpha, Color2 color) {
	}
}
