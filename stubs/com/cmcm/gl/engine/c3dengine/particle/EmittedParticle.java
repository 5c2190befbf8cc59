/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.particle;

/**
 * One particle of an emitter: position, active flag and a lifetime in steps (-1 = no end).
 */
public class EmittedParticle {

	private final ParticleEmitter emitter;
	private final int index;
	private float x, y, z;
	private boolean active = false;
	private int lifetime = -1;

	public EmittedParticle(ParticleEmitter emitter, int index, float x, float y) {
		this.emitter = emitter;
		this.index = index;
		this.x = x;
		this.y = y;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	/** Counts the lifetime down and deactivates the particle when it reaches 0. */
	public void step() {
		if (lifetime > 0) {
			lifetime--;
			if (lifetime == 0) {
				active = false;
			}
		}
	}
}
