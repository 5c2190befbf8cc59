/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.bitmap;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.texture.GLTexture;

/** Gives textures a fake id and their bitmap's size. */
public class TextureUploader {

	private static int nextId = 1;

	/** Gives the texture a new id when it has none, and the bitmap's size; the flags are not used. */
	public static void upload(GLTexture texture, Bitmap bitmap, boolean flag, boolean filtered) {
		if (texture.getId() == 0) {
			texture.setId(nextId++);
		}
		texture.setSize(bitmap.getWidth(), bitmap.getHeight());
	}

	/** The texture has no id afterwards. */
	public static void delete(GLTexture texture) {
		texture.setId(0);
	}
}
