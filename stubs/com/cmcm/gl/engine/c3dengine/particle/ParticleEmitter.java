/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.particle;

/** Places the particles of a system. */
public interface ParticleEmitter {

	void placeParticle(EmittedParticle particle);

	void setFps(int fps);
}
