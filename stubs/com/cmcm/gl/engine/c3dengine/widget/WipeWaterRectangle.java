/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.widget;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.scene.Quad;

/** Wipe-to-clear water quad; the settings are only stored and touches are ignored. */
public class WipeWaterRectangle extends Quad {

	private int intervalSeconds;
	private int eachSeconds;
	private int paintWidth;

	public WipeWaterRectangle() {
		super(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	}

	public void setIntervalSeconds(int seconds) {
		intervalSeconds = seconds;
	}

	public void setEachSeconds(int seconds) {
		eachSeconds = seconds;
	}

	public void setPaintWidth(int width) {
		paintWidth = width;
	}

	public void touchDown(float x, float y) {
	}

	public void touchMove(float x, float y) {
	}

	public void touchUp() {
	}
}
