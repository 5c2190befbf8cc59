/*
 * Supplies the loading_background drawable as the bitmap of a GL texture source, loaded through
 * CoordinateUtil with the application instance as context rather than any activity.
 */
package com.telbenex.launcher.theme.livewallpaper;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.util.CoordinateUtil;
import com.cmcm.gl.engine.texture.BitmapSource;
import com.telbenex.launcher.theme.MainApplication;
import live.wallpaper.t910001849.R;

class FirstBitmapSource extends BitmapSource {

	final LiveWallpaperController wallpaper;
	
	FirstBitmapSource(LiveWallpaperController wallpaper) {
		this.wallpaper = wallpaper;
	}

	@Override
	public Bitmap createBitmap() {
		return CoordinateUtil.loadBitmap(MainApplication.getInstance(), R.drawable.loading_background);
	}
}
