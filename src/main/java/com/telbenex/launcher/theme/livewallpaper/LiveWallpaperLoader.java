/*
 * Runs the engine's setup as a Runnable. It sets the product, makes sure a livewallpaper directory
 * exists under the app's files directory and initialises the engine there. It then starts the
 * wallpaper if a start was requested before setup finished.
 */
package com.telbenex.launcher.theme.livewallpaper;

import android.content.Context;

import com.engine.parser.core.functions.ProductFunctions;
import com.engine.parser.core.ThemeEngineHolder2;
import com.telbenex.launcher.theme.PreviewActivity;

import java.io.File;

class LiveWallpaperLoader implements Runnable {
	final LiveWallpaperController wallpaper;
	final Context context;
	
	LiveWallpaperLoader(LiveWallpaperController wallpaper, Context context) {
        this.wallpaper = wallpaper;
        this.context = context;
    }
	
	@Override
    public void run() {
		// Returns at once when the engine is already ready, so a second run repeats no setup.
		if(ThemeEngineHolder2.getInstance().isReady()) {
			return;
		}
		
		ThemeEngineHolder2.getInstance().setProduct(ProductFunctions.PRODUCT);

		File path = new File(context.getFilesDir() + "/livewallpaper");
		if (!path.exists()) {
			path.mkdirs();
		}

		ThemeEngineHolder2.getInstance().initEngine(context, path);
		if(wallpaper.pendingStart) {
			wallpaper.start();
			// Only a PreviewActivity context is notified, through an empty message with what 0
			// sent to its handler.
			if(context instanceof PreviewActivity) {
				((PreviewActivity)context).handler.sendEmptyMessage(0);
			}
		}
	}
}
