/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

/** Makes the bitmap of a Texture; its size is that of the last bitmap made. */
public abstract class BitmapSource {

	private int width;
	private int height;

	public Bitmap createBitmap() {
		return null;
	}

	/** Called after the bitmap is uploaded. */
	public void onBitmapLoaded() {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	void setBitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
