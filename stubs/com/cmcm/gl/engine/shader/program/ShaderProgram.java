/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.shader.program;

/** A shader's sources; nothing is compiled. */
public class ShaderProgram {

	public int muMVPMatrixHandle;
	private final String vertexSource;
	private final String fragmentSource;

	public ShaderProgram(String vertex, String fragment) {
		this.vertexSource = vertex;
		this.fragmentSource = fragment;
	}
}
