package com.engine.parser.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.engine.parser.core.loader.ThemeLoader;

class PackageResourceProvider implements ResourceProvider {
	final ThemeEngineHolder2 ths;

	final Context context;

	PackageResourceProvider(ThemeEngineHolder2 ths, Context context) {
		this.ths = ths;
		this.context = context;
	}

	@Override
	public Bitmap loadBitmap(String str, String str2) {
		if (ths.layers != null) {
			return ThemeLoader.decodeBitmap(context, str, str2, 320, ths.layers);
		}
		return null;
	}

	/**
	 * Posted runnables are ignored and never executed.
	 */
	@Override
	public void post(Runnable runnable) {
	}

	@Override
	public String getName() {
		// Uses the package name as the provider name, or "default" when no context was given.
		return context != null ? context.getPackageName() : "default";
	}

	@Override
	public String loadString(String str, String str2) {
		// Returns null when no layers are loaded on the holder.
		if (ths.layers != null) {
			return ThemeLoader.readString(str, str2, ths.layers);
		}
		return null;
	}
}
