/*
 * Holds the settings of one &lt;ParticleLines&gt; tag and wraps a particle system sized by
 * maximum.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.particle.ParticleSystem;
import com.engine.parser.core.ThemeEngine;

import java.util.Map;

/**
 * Line particles of the &lt;ParticleLines&gt; tag: a particle system of up to maximum lines.
 */
public class LineParticleNode extends TextureWidget {

	protected final int maximum;
	protected final int initCount;
	protected final float width;
	protected final float length;
	protected final int createSpeed;
	/**
	 * 0..255.
	 */
	protected final float particleAlpha;

	public LineParticleNode(ThemeEngine engine, int maximum, int initCount, float width,
			float length, int createSpeed, float particleAlpha) {
		super(engine);
		this.maximum = maximum;
		this.initCount = initCount;
		this.width = width;
		this.length = length;
		this.createSpeed = createSpeed;
		this.particleAlpha = particleAlpha;
		// Of the constructor's values, only maximum reaches the particle system here. The rest
		// stay in the fields.
		setEngineObject(new ParticleSystem(maximum, false));
	}

	/**
	 * Applies the shared texture attributes to n and returns that same node.
	 */
	public static LineParticleNode parse(Map attrs, LineParticleNode n) {
		return (LineParticleNode) TextureWidget.applyAttributes(attrs, n);
	}
}
