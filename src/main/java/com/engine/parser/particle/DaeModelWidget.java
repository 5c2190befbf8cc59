package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.scene.FrameAnimation;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle.animation.FrameAnimationWidget;

/**
 * Widget of &lt;Model modelType="DAE"&gt;: a frame-animated node whose play mode comes from the
 * animationMode attribute. The model's geometry is not read.
 */
public class DaeModelWidget extends TextureWidget {

	/**
	 * Absolute path of the model file, or null when the theme has no such resource.
	 */
	protected final String modelPath;

	public DaeModelWidget(ThemeEngine engine, String modelFile, String animationMode) {
		// The node starts at zero size; no geometry from the model feeds into it.
		super(engine, new FrameAnimation(0, 0));
		// The path is only resolved here, never opened.
		modelPath = engine.getModelPath(modelFile);
		((FrameAnimation) engineObject).setPlayMode(FrameAnimationWidget.parsePlayMode(animationMode));
	}
}
