/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.particle;

/** A particle system with a survival duration and particle size (stored). */
public class SpeedParticleSystem extends ParticleSystem {

	private final int survivalDuration;
	private final float size;

	protected SpeedParticleSystem(int max, int survivalDuration, float size) {
		super(max, true);
		this.survivalDuration = survivalDuration;
		this.size = size;
	}

	public static SpeedParticleSystem create(int max, int survivalDuration, float size) {
		return new SpeedParticleSystem(max, survivalDuration, size);
	}
}
