/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.primitive;

import com.cmcm.gl.engine.c3dengine.particle.SpeedParticleSystem;

/** A speed particle system whose particles orbit; the orbit speeds are stored. */
public class OrbitEngineObject extends SpeedParticleSystem {

	private float orbitSpeedX, orbitSpeedY, orbitSpeedZ;

	protected OrbitEngineObject(int max, int survivalDuration, float size) {
		super(max, survivalDuration, size);
	}

	public static OrbitEngineObject create(int max, int survivalDuration, float size) {
		return new OrbitEngineObject(max, survivalDuration, size);
	}

	public void setOrbitSpeedX(float v) {
		orbitSpeedX = v;
	}

	public void setOrbitSpeedY(float v) {
		orbitSpeedY = v;
	}

	public void setOrbitSpeedZ(float v) {
		orbitSpeedZ = v;
	}
}
