/*
 * Hosts a preview of the wallpaper inside an activity. A GLView renders through a
 * LiveWallpaperController, and a progress bar sits centred on top until message 0 arrives on the
 * main-thread handler. Lifecycle calls go to the view and the controller in a fixed order, and
 * layout and touch events pass to the controller.
 */
package com.telbenex.launcher.theme;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cmcm.gl.engine.c3dengine.view.GLView;
import com.engine.parser.core.ThemeEngineHolder2;
import com.telbenex.launcher.theme.livewallpaper.LiveWallpaperController;

/**
 * Shows the wallpaper in a GLView with a loading indicator until the engine has started.
 */
public class PreviewActivity extends Activity {

	/** Message 0 (sent by the loader once the engine has started) ends the loading state. */
	public Handler handler;
	private GLView glView;
	private LiveWallpaperController controller;
	private ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the main looper so a message sent from the loader thread or the render thread
		// can change the view.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					loading.setVisibility(View.GONE);
				}
			}
		};
		controller = new LiveWallpaperController(this);
		glView = new GLView(this);
		glView.setRenderer(controller);
		glView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Sizes come from the new bounds, and the controller rebuilds its loading quads at
				// each change.
				controller.setSize(right - left, bottom - top);
			}
		});
		glView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				controller.onTouchEvent(event);
				// Returning true claims the gesture, so the move and up events that follow also
				// reach the controller.
				return true;
			}
		});
		loading = new ProgressBar(this);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(glView);
		layout.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		controller.resume();
		// An engine already loaded (by the wallpaper) starts at once, without the loader's message.
		if (ThemeEngineHolder2.getInstance().isReady()) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onPause() {
		// The controller pauses the engine before the GL view stops, the same order the wallpaper
		// service uses.
		controller.pause();
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		controller.destroy();
		super.onDestroy();
	}
}
