/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen size, its centre and density, read once from the system display metrics. */
public class ScreenMetrics {

	public static int screenWidth;
	public static int screenHeight;
	/** The screen centre, the GL origin. */
	public static float originX;
	public static float originY;
	private static float density;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		originX = screenWidth / 2f;
		originY = screenHeight / 2f;
		density = dm.density;
	}

	public static float dpToPx(float dp) {
		return dp * density;
	}

	/** Scales a value given for a 1080-pixel-wide screen to this screen's width. */
	public static float fromXxhdpi(float v) {
		return v * screenWidth / 1080f;
	}
}
