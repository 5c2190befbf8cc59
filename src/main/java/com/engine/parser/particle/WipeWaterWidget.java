/*
 * Textured widget backed by a wipe-water rectangle, sized either explicitly or, for -1 by -1, to
 * the screen at each draw. The interval, eachInterval and paintWidth attributes are passed to the
 * rectangle. Initialising the script registers a touch listener that forwards touches to the
 * rectangle.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.widget.WipeWaterRectangle;
import com.engine.parser.core.ThemeEngine;

import java.util.Map;

public class WipeWaterWidget extends TextureWidget {

	public static final int AUTO_WIDTH = -1;

	public static final int AUTO_HEIGHT = -1;

	public static final int FILL_PARENT = -2;

	public static final String INTERVAL = "interval";

	public static final String EACH_INTERVAL = "eachInterval";

	public static final String PAINT_WIDTH = "paintWidth";

	/**
	 * Package-visible so that WipeWaterSizer can read the requested size on each draw.
	 */
	float sketchWidth = 0;

	float sketchHeight = 0;

	WipeWaterRectangle rectangle;

	public WipeWaterWidget(ThemeEngine engine, float width, float height) {
		super(engine, null);

		sketchWidth = width;
		sketchHeight = height;

		rectangle = new WipeWaterSizer(this);

		setEngineObject(rectangle);

		// Sizes to width and height when both are given; both -1 is handled on each draw by the
		// sizer.
		if (sketchWidth != AUTO_WIDTH && sketchHeight != AUTO_HEIGHT) {

			rectangle.setSize(sketchWidth,
					sketchHeight);

		}
	}

	public static WipeWaterWidget parseAttributes(Map p, WipeWaterWidget w) {
		// Base texture attributes are applied first; p and w must both be non-null, since neither
		// is checked here.
		TextureWidget.applyAttributes(p, w);
		// Each of interval, eachInterval and paintWidth present is applied; values must parse as
		// integers.
		if (p.containsKey(INTERVAL)) {
			int interval = Integer.parseInt((String) p.get(INTERVAL));
			w.setInterval(interval);
		}
		if (p.containsKey(EACH_INTERVAL)) {
			int each = Integer.parseInt((String) p.get(EACH_INTERVAL));
			w.setEachInterval(each);
		}
		if (p.containsKey(PAINT_WIDTH)) {
			int width = Integer.parseInt((String) p.get(PAINT_WIDTH));
			w.setPaintWidth(width);
		}

		return w;
	}

	public void setInterval(int intervalSeconds) {
		rectangle.setIntervalSeconds(intervalSeconds);
	}

	@Override
	public void initScript(String scriptName) {
		super.initScript(scriptName);
		// Each call adds a new listener to the engine's event dispatcher.
		WipeWaterTouchListener l = new WipeWaterTouchListener(this);
		engine.getEventDispatcher().addListener(l);
	}

	public void setEachInterval(int each) {
		rectangle.setEachSeconds(each);
	}

	public void setPaintWidth(int width) {
		rectangle.setPaintWidth(width);

	}

}
