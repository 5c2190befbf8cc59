/*
 * Serves theme bitmaps and strings from the holder's loaded layers, decoding bitmaps at extra-high
 * density. Both loads return null while no layers are loaded, posting does nothing, and the name
 * is the context's package name, or "default" without a context.
 */
package com.engine.parser.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.engine.parser.core.loader.ThemeLoader;

class PackageResourceProvider implements ResourceProvider {
	final ThemeEngineHolder2 holder;

	final Context context;

	PackageResourceProvider(ThemeEngineHolder2 holder, Context context) {
		this.holder = holder;
		this.context = context;
	}

	@Override
	public Bitmap loadBitmap(String type, String id) {
		if (holder.layers != null) {
			return ThemeLoader.decodeBitmap(context, type, id, DisplayMetrics.DENSITY_XHIGH, holder.layers);
		}
		return null;
	}

	@Override
	public void post(Runnable runnable) {
	}

	@Override
	public String getName() {
		return context != null ? context.getPackageName() : "default";
	}

	@Override
	public String loadString(String type, String id) {
		if (holder.layers != null) {
			return ThemeLoader.readString(type, id, holder.layers);
		}
		return null;
	}
}
