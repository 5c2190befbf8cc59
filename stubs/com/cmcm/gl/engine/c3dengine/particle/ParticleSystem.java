/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.c3dengine.scene.SceneObject;

import java.util.ArrayList;

/**
 * A particle node; the speed, range, reverse and color settings are stored, not simulated.
 */
public class ParticleSystem extends SceneObject {

	protected ArrayList particles = new ArrayList();
	private final int maxParticles;

	private float speedX, speedY, speedZ;
	private float speedRangeX, speedRangeY, speedRangeZ;
	private boolean reverseX, reverseY, reverseZ;
	private int[] colors;
	private int particleSpeed;

	/** The flag is not used. */
	public ParticleSystem(int max, boolean flag) {
		this.maxParticles = max;
	}

	public void initialize() {
	}

	public void setSpeedX(float v) {
		speedX = v;
	}

	public void setSpeedY(float v) {
		speedY = v;
	}

	public void setSpeedZ(float v) {
		speedZ = v;
	}

	public void setSpeedRangeX(float v) {
		speedRangeX = v;
	}

	public void setSpeedRangeY(float v) {
		speedRangeY = v;
	}

	public void setSpeedRangeZ(float v) {
		speedRangeZ = v;
	}

	public void setReverseX(boolean v) {
		reverseX = v;
	}

	public void setReverseY(boolean v) {
		reverseY = v;
	}

	public void setReverseZ(boolean v) {
		reverseZ = v;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public void setParticleSpeed(int v) {
		particleSpeed = v;
	}
}
