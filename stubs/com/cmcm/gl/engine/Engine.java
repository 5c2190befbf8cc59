/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine;

import android.content.Context;

import com.cmcm.gl.engine.c3dengine.view.GLView;

/** The global engine object. */
public class Engine {

	private static final Engine instance = new Engine();

	public static Engine getInstance() {
		return instance;
	}

	/** The application context the GLView holds; null before a GLView exists. */
	public Context getContext() {
		return GLView.getAppContext();
	}
}
