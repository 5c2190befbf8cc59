/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.bitmap.TextureUploader;

/**
 * A texture filled from a BitmapSource on the holding node's first draw and after each update().
 */
public class Texture extends GLTexture {

	private final BitmapSource source;
	private boolean pending = true;

	public Texture(BitmapSource source) {
		super(0);
		this.source = source;
	}

	public BitmapSource source() {
		return source;
	}

	/** Reloads the bitmap at the next draw. */
	public void update() {
		pending = true;
	}

	/** Called by the holding node while drawing: make the bitmap, note its size, upload. */
	public void loadIfPending() {
		if (!pending) {
			return;
		}
		pending = false;
		Bitmap bitmap = source.createBitmap();
		if (bitmap != null) {
			source.setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
			TextureUploader.upload(this, bitmap, false, true);
		} else {
			source.setBitmapSize(0, 0);
		}
		source.onBitmapLoaded();
	}
}
