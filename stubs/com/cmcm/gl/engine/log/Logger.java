/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.log;

import android.util.Log;

/** Logs under the class name of the caller. */
public class Logger {

	public static void log(Object caller, String msg) {
		Log.d(caller.getClass().getSimpleName(), msg);
	}
}
