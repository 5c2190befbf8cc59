/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import com.cmcm.gl.engine.types.Color2;

/**
 * A flat grid of (segsW+1)(segsH+1) points: rows bottom to top, each row from +x to -x, centred;
 * u is 1 at +x and v is 1 at the bottom.
 */
public class Quad extends SceneObject {

	protected float mWidth;
	protected float mHeight;
	private final int segsW;
	private final int segsH;

	public Quad(float w, float h) {
		this(w, h, 1, 1);
	}

	public Quad(float w, float h, int segsW, int segsH) {
		this(w, h, segsW, segsH, false);
	}

	/** The color and the four flags are not used; uvs and normals always exist. */
	public Quad(float w, float h, int segsW, int segsH, Color2 color, boolean f1, boolean f2, boolean f3, boolean f4) {
		this(w, h, segsW, segsH, true);
	}

	private Quad(float w, float h, int segsW, int segsH, boolean useColors) {
		super((segsW + 1) * (segsH + 1), segsW * segsH * 2, true, true, useColors);
		this.mWidth = w;
		this.mHeight = h;
		this.segsW = segsW;
		this.segsH = segsH;
		layoutPoints();
		int i = 0;
		for (int r = 0; r <= segsH; r++) {
			for (int c = 0; c <= segsW; c++) {
				uvs().set(i, 1f - (float) c / segsW, 1f - (float) r / segsH);
				vertices().getNormals().set(i, 0, 0, 1);
				i++;
			}
		}
	}

	private void layoutPoints() {
		int i = 0;
		for (int r = 0; r <= segsH; r++) {
			float y = -mHeight / 2 + mHeight * r / segsH;
			for (int c = 0; c <= segsW; c++) {
				points().set(i++, mWidth / 2 - mWidth * c / segsW, y, 0);
			}
		}
	}

	public float width() {
		return mWidth;
	}

	public float height() {
		return mHeight;
	}

	public void width(float w) {
		setSize(w, mHeight);
	}

	public void height(float h) {
		setSize(mWidth, h);
	}

	/** Stores the size and lays the grid out again. */
	public void setSize(float w, float h) {
		mWidth = w;
		mHeight = h;
		layoutPoints();
	}

	/** v = 1 - v for every point. */
	public void flipVerticalUV() {
		for (int i = 0; i < uvs().getCount(); i++) {
			uvs().set(i, uvs().getBuffer().get(i * 2), 1f - uvs().getBuffer().get(i * 2 + 1));
		}
	}
}
