package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.engine.parser.core.ThemeEngine;

import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;

/**
 * Image of the &lt;ParallaxImage&gt; tag that shifts sideways with the wallpaper scroll: at
 * scroll 0 its left edge and at scroll 1 its right edge meets the screen's.
 */
public class ParallaxWidget extends SketchCoordinateWidget {

	/**
	 * x the widget was given, taken on its first frame or from a script's setX/setXdp; the shift
	 * is added to it.
	 */
	private float baseX;
	private boolean baseTaken = false;

	public ParallaxWidget(ThemeEngine engine, float width, float height) {
		super(engine, width, height);
	}

	public static ParallaxWidget parse(Map attrs, ParallaxWidget p) {
		TextureWidget.applyAttributes(attrs, p);
		return p;
	}

	@Override
	public CommandValue handleCommand(String cmd, CommandValue... params) {
		CommandValue result = super.handleCommand(cmd, params);
		// Rebasing keeps a script's new x as the rest position, so the next frame's shift does not
		// overwrite it.
		if (SET_X.equals(cmd) || SET_X_DP.equals(cmd)) {
			baseX = getPosition().x;
			baseTaken = true;
		}
		return result;
	}

	@Override
	public void onBeforeDraw() {
		super.onBeforeDraw();
		// Taken once, after the base frame work, from whatever x the widget had by then.
		if (!baseTaken) {
			baseX = getPosition().x;
			baseTaken = true;
		}
		float precent = engine.getPrimaryScene().getPrecent();
		// Example: sketchWidth 1440 on a 1080-wide screen shifts by +180 at scroll 0, 0 at 0.5,
		// and -180 at 1.
		getPosition().x = baseX - (precent - 0.5f) * (sketchWidth - ScreenMetrics.screenWidth);
	}
}
