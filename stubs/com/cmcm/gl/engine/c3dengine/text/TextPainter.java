/*
 * Stand-in for the GL engine: a renderer is not rebuilt. This part paints the text into the bitmap
 * it returns, with Android's Canvas; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Measures and draws text into a bitmap with a Paint; multi-line text breaks at '\n'.
 */
public class TextPainter {

	/** Measured by setText. */
	public float textWidth;
	public float textHeight;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textColor = 0xffffffff;
	private int outlineColor = 0;
	private boolean multiLine = false;
	private int width = 0;
	private int height = 0;

	public void setTypeface(Typeface tf) {
		paint.setTypeface(tf);
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	public void setBold(boolean bold) {
		paint.setFakeBoldText(bold);
	}

	public void setItalic(boolean italic) {
		paint.setTextSkewX(italic ? -0.25f : 0);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/** 0 draws no outline. */
	public void setOutlineColor(int color) {
		outlineColor = color;
	}

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	/** Bitmap width; 0 takes the text width. */
	public void setWidth(int width) {
		this.width = width;
	}

	/** Bitmap height; 0 takes the text height. */
	public void setHeight(int height) {
		this.height = height;
	}

	private String[] lines(String text) {
		return multiLine ? text.split("\n", -1) : new String[] { text };
	}

	private float lineHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/** Measures the text into textWidth and textHeight. */
	public void setText(String text) {
		String[] lines = lines(text == null ? "" : text);
		float w = 0;
		for (int i = 0; i < lines.length; i++) {
			w = Math.max(w, paint.measureText(lines[i]));
		}
		textWidth = w;
		textHeight = lineHeight() * lines.length;
	}

	/** A bitmap of the set width and height (or the text size), at least 1x1, with the text drawn. */
	public Bitmap draw(String text) {
		if (text == null) {
			text = "";
		}
		setText(text);
		int w = Math.max(1, width > 0 ? width : (int) Math.ceil(textWidth));
		int h = Math.max(1, height > 0 ? height : (int) Math.ceil(textHeight));
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		String[] lines = lines(text);
		float top = -paint.getFontMetrics().ascent;
		for (int i = 0; i < lines.length; i++) {
			float y = top + i * lineHeight();
			if (outlineColor != 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				paint.setColor(outlineColor);
				canvas.drawText(lines[i], 0, y, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			canvas.drawText(lines[i], 0, y, paint);
		}
		return bitmap;
	}
}
