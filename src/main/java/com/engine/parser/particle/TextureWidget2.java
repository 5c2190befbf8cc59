package com.engine.parser.particle;

import com.cmcm.gl.engine.Engine;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.texture.TextureLoader;

public class TextureWidget2 extends TextureWidget {

	/**
	 * Loads a model from a raw resource through the engine's shared context.
	 */
	public TextureWidget2(ThemeEngine engine, int rawResId) {
		super(engine);

		setEngineObject(TextureLoader.load(Engine
				.getInstance().getContext(), rawResId));
	}

	public TextureWidget2(ThemeEngine engine, String modelFile) {
		super(engine);

		setEngineObject(TextureLoader
				.load(engine, modelFile));
	}

}
