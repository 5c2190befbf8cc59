/*
 * Places a textured quad using sketch coordinates. Script commands convert its position from a
 * reference canvas with a top-left origin and y pointing down to a centred frame with y pointing
 * up. A size of -1 by -1 is left to the mesh, which fills the screen on the first draw.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.ThemeEngine;
import theme_engine.script.CommandParser;

public class SketchCoordinateWidget extends TextureWidget {

	public static final int AUTO_WIDTH = -1;

	public static final int AUTO_HEIGHT = -1;

	public static final int FILL_PARENT = -2;

	public static final String CONVERT_FROM_SKETCH_540 = "convertCoordinateFromSketch540";

	public static final String CONVERT_FROM_SKETCH_1080 = "convertCoordinateFromSketch1080";

	public static final String CONVERT_FROM_SKETCH = "convertCoordinateFromSketch";

	protected float sketchWidth = 0;

	protected float sketchHeight = 0;

	protected Quad mesh;

	boolean converted = false;

	public SketchCoordinateWidget(ThemeEngine engine, float width, float height) {
		super(engine, null);

		sketchWidth = width;
		sketchHeight = height;

		mesh = new SketchScaleMesh(this, sketchWidth, sketchHeight, width,
				height);

		setEngineObject(mesh);
	}

	private void recenter(float referenceWidth, float referenceHeight) {
		// recenter
		getPosition().x = getPosition().x - referenceWidth / 2f + sketchWidth
				/ 2f;
		getPosition().y = referenceHeight / 2f - getPosition().y - sketchHeight
				/ 2f;

	}

	public CommandParser.CommandValue handleCommand(String cmdName, CommandParser.CommandValue... params) {
		CommandParser.CommandValue result = null;
		// Conversion commands return null and are not passed to the superclass; all other commands
		// go there.
		if (CONVERT_FROM_SKETCH.equals(cmdName)) {
			recenter(params[0].floatValue, params[1].floatValue);
		} else if (CONVERT_FROM_SKETCH_540.equals(cmdName)) {
			recenter(540, 960);
		} else if (CONVERT_FROM_SKETCH_1080.equals(cmdName)) {
			recenter(1080, 1920);
		} else {
			result = super.handleCommand(cmdName, params);
		}
		return result;
	}

}
