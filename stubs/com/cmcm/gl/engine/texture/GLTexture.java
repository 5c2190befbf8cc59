/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.types.RenderTexture;

/** A texture known by its id. */
public class GLTexture extends RenderTexture {

	public GLTexture(int id) {
		setId(id);
	}

	/** The flag is not used. */
	public GLTexture(int id, boolean flag) {
		this(id);
	}
}
