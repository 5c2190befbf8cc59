/*
 * Supplies a TextLabel's texture bitmap by drawing the label's current text with its painter. Once
 * the bitmap is loaded, it sizes the quad to the bitmap, shows it, realigns it and re-uploads its
 * points.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.texture.BitmapSource;

class TextLabelBitmapSource extends BitmapSource {
	final TextLabel label;

	TextLabelBitmapSource(TextLabel label) {
		this.label = label;
	}

	@Override
	public Bitmap createBitmap() {
		return label.textPainter.draw(label.text);
	}

	@Override
	public void onBitmapLoaded() {
		// The size has to be set before applyAlignment, since the alignment offsets use the quad's
		// width and height.
		label.quad.setSize(label.texture.source().getWidth(), label.texture.source().getHeight());
		label.quad.visible(true);
		label.applyAlignment();
		label.quad.updatePointsVBO();
	}
}
