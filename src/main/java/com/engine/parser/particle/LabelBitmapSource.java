/*
 * Bitmap source that renders the owning label's text into a multi-line bitmap with text size 36, a
 * width of 1080 and the canvas's integer height.
 */
package com.engine.parser.particle;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.texture.BitmapSource;
import com.cmcm.gl.engine.c3dengine.text.TextPainter;

/**
 * @Title: LabelBitmapSource.java
 */
class LabelBitmapSource extends BitmapSource {
    final LabelCanvas owner;
    LabelBitmapSource(LabelCanvas canvas) {owner = canvas;}
    @Override
    public Bitmap createBitmap() {
        TextPainter painter = new TextPainter();
        painter.setTextSize(36.0f);
        painter.setMultiLine(true);
        painter.setWidth(1080);
        painter.setHeight(owner.height);
        // owner.owner is the canvas's TextLabel, and its text is read at the moment the bitmap is
        // created.
        return painter.draw(owner.owner.text);
    }
}
