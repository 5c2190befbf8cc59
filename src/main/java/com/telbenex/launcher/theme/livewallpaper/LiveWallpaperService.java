/*
 * Supplies the system wallpaper engine. Each engine creates one LiveWallpaperController with its
 * own GLView and passes surface size, visibility, scroll offset, touches and launcher commands to
 * it. The shared theme engine is released only when the last controller is destroyed.
 */
package com.telbenex.launcher.theme.livewallpaper;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.cmcm.gl.engine.c3dengine.view.GLView;

/**
 * The live wallpaper Android starts; each engine drives a GLView and its controller.
 */
public class LiveWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine {
		private GLView glView;
		private LiveWallpaperController controller;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the system delivers no touch events to onTouchEvent.
			setTouchEventsEnabled(true);
			controller = new LiveWallpaperController(LiveWallpaperService.this);
			glView = new GLView(LiveWallpaperService.this);
			glView.setRenderer(controller);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			controller.setSize(width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				glView.onResume();
				controller.resume();
			} else {
				// Paused before the view stops, so the queued hide still runs.
				controller.pause();
				glView.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// Only the horizontal offset is passed on; the vertical and step values are ignored.
			controller.setOffset(xOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			controller.onTouchEvent(event);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			controller.onCommand(action, x, y, z);
			// The launcher gets no result back, even when resultRequested is set.
			return null;
		}

		@Override
		public void onDestroy() {
			controller.destroy();
			super.onDestroy();
		}
	}
}
