/*
 * Quad for SketchCoordinateWidget that, on its first draw only, takes the screen size when both
 * requested dimensions were -1. It writes that size into the owner's sketch size and resizes
 * itself. The owner's converted flag is set on that first draw in either case, so later draws skip
 * the check.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.scene.Quad;

class SketchScaleMesh extends Quad {

	final SketchCoordinateWidget owner;
	final float originalWidth;
	final float originalHeight;

	SketchScaleMesh(SketchCoordinateWidget w, float width, float height,
			float originalWidth, float originalHeight) {

		super(width, height);
		owner = w;
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
	}

	@Override
	public void onDrawStart() {
		super.onDrawStart();

		if (!owner.converted) {

			if (originalWidth == SketchCoordinateWidget.AUTO_WIDTH && originalHeight == SketchCoordinateWidget.AUTO_HEIGHT) {
				owner.sketchWidth = ScreenMetrics.screenWidth;
				owner.sketchHeight = ScreenMetrics.screenHeight;
				setSize(owner.sketchWidth, owner.sketchHeight);
			}

			owner.converted = true;
		}

	}

}
