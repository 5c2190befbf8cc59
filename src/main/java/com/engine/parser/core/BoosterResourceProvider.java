package com.engine.parser.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.engine.parser.core.loader.ThemeLoader;

class BoosterResourceProvider implements ResourceProvider {
	final ThemeEngineHolder2 ths;

	final Context context;

	BoosterResourceProvider(ThemeEngineHolder2 ths, Context context) {
		this.ths = ths;
		this.context = context;
	}

	@Override
	public Bitmap loadBitmap(String str, String str2) {
		// Returns null until the holder's layers have been loaded or after destroy. Bitmaps are
		// decoded with a fixed density argument of 320.
		if (ths.layers != null) {
			return ThemeLoader.decodeBitmap(context, str, str2, 320, ths.layers);
		}
		return null;
	}

	/**
	 * Posted runnables are dropped and never run.
	 */
	@Override
	public void post(Runnable runnable) {
	}

	@Override
	public String getName() {
		return "booster";
	}

	@Override
	public String loadString(String str, String str2) {
		if (ths.layers != null) {
			return ThemeLoader.readString(str, str2, ths.layers);
		}
		return null;
	}
}
