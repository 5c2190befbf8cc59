/*
 * Shows text as a texture on a child quad. Text and style live in a TextPainter, and every change
 * calls texture.update. TextLabelBitmapSource then renders the bitmap and, once it is loaded,
 * sizes the quad, shows it and reapplies the alignment. applyAlignment only positions the quad
 * around the label's origin. layout also measures the text and sets the label's min and max bounds
 * from the text size and the padding. setup creates the quad and texture that every other method
 * relies on.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.graphics.Typeface;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.c3dengine.text.TextPainter;
import com.cmcm.gl.engine.c3dengine.util.CoordinateUtil;
import com.cmcm.gl.engine.texture.Texture;

public class TextLabel extends SceneObject {


	public static final int VALIGN_BOTTOM = 1;
	public static final int VALIGN_TOP = 2;
	public static final int HALIGN_CENTER = 0;
	public static final int HALIGN_LEFT = 1;
	public static final int HALIGN_RIGHT = 2;
	
	Quad quad;
	Texture texture;

	String text = "";
	private int horizontalAlign = HALIGN_CENTER;
	/**
	 * The vertical switches treat HALIGN_CENTER (0) as centred, and VALIGN_BOTTOM and VALIGN_TOP
	 * share the values 1 and 2 with HALIGN_LEFT and HALIGN_RIGHT.
	 */
	private int verticalAlign = HALIGN_CENTER;
	
	private float paddingLeft = 0;
	private float paddingRight = 0;
	private float paddingBottom = 0;
	private float paddingTop = 0;

	protected TextPainter textPainter = new TextPainter();

	public TextLabel() {
		setup();
	}

	public TextLabel(Typeface tf) {
		textPainter.setTypeface(tf);
		setup();
	}

	private void refreshTexture() {
		texture.update();
	}
	
	/**
	 * For left alignment, the quad's centre is moved half its width plus padding to the right; a
	 * 100-wide quad with padding 10 sits at x 60, so its left edge is at 10.
	 */
	void applyAlignment() {
		switch (horizontalAlign) {
		case HALIGN_CENTER:
			quad.position().x = 0;
			break;
		case HALIGN_LEFT:
			quad.position().x = quad.width() / 2 + paddingLeft;
			break;
		case HALIGN_RIGHT:
			quad.position().x = -quad.width() / 2 - paddingRight;
			break;
		}
		switch (verticalAlign) {
		case HALIGN_CENTER:
			quad.position().y = 0;
			break;
		case VALIGN_BOTTOM:
			// A 40-high quad with bottom padding 5 sits at y -25, so its top edge is at -5.
			quad.position().y = -quad.height() / 2 - paddingBottom;
			break;
		case VALIGN_TOP:
			quad.position().y = quad.height() / 2 + paddingTop;
			break;
		}
	}


	public void setup() {
		// createQuad is a hook for subclasses to supply another quad, and it runs during
		// construction.
		quad = this.createQuad();
		TextLabelBitmapSource bitmapSource = new TextLabelBitmapSource(this);
		texture = new Texture(bitmapSource);
		quad.texture(texture);
		this.addChild(quad);
	}

	public void setTextSize(float size) {
		textPainter.setTextSize(size);
		refreshTexture();
	}
	
	public void setPadding(float left, float top, float right, float bottom) {
		this.paddingLeft = left;
		this.paddingRight = right;
		this.paddingBottom = bottom;
		this.paddingTop = top;
		// Unlike the align setters, this re-measures the text and updates the bounds as well.
		layout();
	}

	public void setVerticalAlign(int align) {
		verticalAlign = align;
		applyAlignment();
	}

	public void setText(String t) {
		// The comparison runs before null is mapped to an empty string, so setText(null) always
		// refreshes, even when the text is already empty.
		if (!this.text.equals(t)) {
			this.text = t == null ? "" : t;
			refreshTexture();
			invalidate();
		}
	}
	

	public void setBold(boolean bold) {
		textPainter.setBold(bold);
		refreshTexture();
	}

	public Quad createQuad() {
		return new Quad(0, 0);
	}

	public void setItalic(boolean italic) {
		textPainter.setItalic(italic);
		refreshTexture();
	}

	public void setHorizontalAlign(int align) {
		horizontalAlign = align;
		applyAlignment();
	}

	public void layout() {
		// The bounds below use the painter's textWidth and textHeight after the current text is
		// passed to it.
		textPainter.setText(this.text);

		switch (horizontalAlign) {
		case HALIGN_CENTER:
			quad.position().x = 0;
			this.minX(-textPainter.textWidth / 2 - paddingLeft);
			this.maxX(textPainter.textWidth / 2 + paddingRight);
			break;
		case HALIGN_LEFT:
			quad.position().x = quad.width() / 2 + paddingLeft;
			this.minX(0);
			// Text 100 wide with both paddings at 10 gives bounds from 0 to 120.
			this.maxX(textPainter.textWidth + paddingLeft + paddingRight);
			break;
		case HALIGN_RIGHT:
			quad.position().x = -quad.width() / 2 - paddingRight;
			// With the same numbers, right alignment gives bounds from -120 to 0.
			this.minX(-textPainter.textWidth - paddingLeft - paddingRight);
			this.maxX(0);
			break;
		}
		switch (verticalAlign) {
		case HALIGN_CENTER:
			quad.position().y = 0;
			// Text 30 high with both paddings at 5 gives bounds from -20 to 20.
			this.minY(-textPainter.textHeight / 2 - paddingBottom);
			this.maxY(textPainter.textHeight / 2 + paddingTop);
			break;
		case VALIGN_BOTTOM:
			quad.position().y = -quad.height() / 2 - paddingBottom;
			this.minY(-textPainter.textHeight - paddingBottom - paddingTop);
			this.maxY(0);
			break;
		case VALIGN_TOP:
			quad.position().y = quad.height() / 2 + paddingTop;
			this.minY(0);
			this.maxY(textPainter.textHeight + paddingTop + paddingBottom);
			break;
		}
	}

	public void setTextResource(int id) {
		// The string resource is resolved through the engine's application context.
		setText(CoordinateUtil.getString(Engine.getInstance().getContext(), id));
	}

	public String getText(){
	  return this.text;	
	}   
	
	public void setTextColor(int color) {
		this.textPainter.setTextColor(color);
		refreshTexture();
	}

	public void setOutlineColor(int color) {
		this.textPainter.setOutlineColor(color);
		refreshTexture();
	}
}
