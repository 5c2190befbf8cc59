/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.log;

import android.util.Log;

/** Debug log to android.util.Log. */
public class DebugLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
