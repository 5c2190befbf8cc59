/*
 * Wipe-water rectangle that, at every draw start, resizes itself to the screen whenever its
 * owner's requested size is -1 by -1.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.widget.WipeWaterRectangle;

class WipeWaterSizer extends WipeWaterRectangle {

	final WipeWaterWidget owner;

	WipeWaterSizer(WipeWaterWidget w) {
		owner = w;
	}

	@Override
	public void onDrawStart() {
		super.onDrawStart();

		if (owner.sketchWidth == WipeWaterWidget.AUTO_WIDTH && owner.sketchHeight == WipeWaterWidget.AUTO_HEIGHT) {

			setSize(ScreenMetrics.screenWidth,

			ScreenMetrics.screenHeight);

		}

	}

}
