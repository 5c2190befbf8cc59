/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.types;

/** A texture's id (0 = none) and size. */
public class RenderTexture {

	private int id;
	private int width;
	private int height;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Set by the uploader and the frame buffer. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean isValid() {
		return id != 0;
	}
}
