/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;

/** Screen to GL coordinates and resource loading. */
public class CoordinateUtil {

	/** Origin at the screen centre, y up. */
	public static float[] screenToWorld(float x, float y) {
		return new float[] { x - ScreenMetrics.originX, ScreenMetrics.originY - y };
	}

	/** Decodes a resource at its own pixel size. */
	public static Bitmap loadBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	public static String getString(Context context, int id) {
		return context.getString(id);
	}
}
