/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.c3dengine.particle.behavior.Behavior;

/**
 * One element of a SpriteBatch: a plain holder of position, rotation, scale, size, alpha (0..255)
 * and visibility, driven by its Behavior.
 */
public class Sprite {

	private Behavior behavior;
	private boolean visible = true;
	private float x, y, z;
	private float rotationX, rotationY, rotationZ;
	private float scaleX = 1, scaleY = 1, scaleZ = 1;
	private float width, height;
	private float alpha = 255;

	public Behavior getBehavior() {
		return behavior;
	}

	/** Attaches the behavior and points its sprite back at this one. */
	public void setBehavior(Behavior b) {
		behavior = b;
		if (b != null) {
			b.sprite = this;
		}
	}

	/** Unlinks the sprite and its behavior both ways. */
	public void release() {
		if (behavior != null) {
			behavior.sprite = null;
			behavior = null;
		}
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setX(float v) {
		x = v;
	}

	public void setY(float v) {
		y = v;
	}

	public void setZ(float v) {
		z = v;
	}

	public float getRotationX() {
		return rotationX;
	}

	public float getRotationY() {
		return rotationY;
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public void setRotationX(float v) {
		rotationX = v;
	}

	public void setRotationY(float v) {
		rotationY = v;
	}

	public void setRotationZ(float v) {
		rotationZ = v;
	}

	public void setScaleX(float v) {
		scaleX = v;
	}

	public void setScaleY(float v) {
		scaleY = v;
	}

	public void setScaleZ(float v) {
		scaleZ = v;
	}

	public void setWidth(float v) {
		width = v;
	}

	public void setHeight(float v) {
		height = v;
	}

	/** On a 0..255 scale. */
	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float v) {
		alpha = v;
	}
}
