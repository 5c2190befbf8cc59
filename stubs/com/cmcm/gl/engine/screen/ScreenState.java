/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.screen;

import android.view.Surface;

/** The display rotation; rotation is not tracked, so always ROTATION_0. */
public class ScreenState {

	public static int getRotation() {
		return Surface.ROTATION_0;
	}
}
