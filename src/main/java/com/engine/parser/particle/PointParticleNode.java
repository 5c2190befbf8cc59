package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.particle.ParticleSystem;
import com.engine.parser.core.ThemeEngine;

/**
 * Point particles of the &lt;ParticlePoint&gt; tag: a particle system of count particles of one
 * size.
 */
public class PointParticleNode extends TextureWidget {

	protected final int count;
	protected final float size;
	/**
	 * Particle lifetime in frames.
	 */
	protected int duration;

	public PointParticleNode(ThemeEngine engine, int count, float size) {
		super(engine);
		this.count = count;
		this.size = size;
		// Capacity equals count.
		setEngineObject(new ParticleSystem(count, false));
	}

	/**
	 * Until this is called, duration stays 0.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
