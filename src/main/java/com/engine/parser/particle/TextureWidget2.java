package com.engine.parser.particle;

import com.cmcm.gl.engine.Engine;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.texture.TextureLoader;

public class TextureWidget2 extends TextureWidget {

	/**
	 * Loads a drawable resource through the engine's shared context.
	 */
	public TextureWidget2(ThemeEngine engine, int drawableId) {
		super(engine);

		setEngineObject(TextureLoader.load(Engine
				.getInstance().getContext(), drawableId));
	}

	public TextureWidget2(ThemeEngine engine, String drawableId) {
		super(engine);

		setEngineObject(TextureLoader
				.load(engine, drawableId));
	}

}
