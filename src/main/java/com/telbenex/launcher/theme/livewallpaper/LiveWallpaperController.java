package com.telbenex.launcher.theme.livewallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.c3dengine.view.GLView;
import com.cmcm.gl.engine.texture.Texture;
import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngineHolder2;
import com.engine.parser.core.state.InputState;
import com.engine.parser.core.state.WallpaperConfig;
import com.telbenex.launcher.theme.PreviewActivity;

/**
 * Renderer of a GLView: draws a loading screen while the theme engine loads on a background
 * thread, then the theme each frame. Also passes the host's input on to InputState.
 */
public class LiveWallpaperController implements GLView.Renderer {

	private static final int SPIN_FRAMES = 60;
	/** Controllers alive; the shared engine is destroyed with the last one. */
	private static int liveControllers;

	/** A start asked for before the engine was ready; the loader carries it out. */
	volatile boolean pendingStart;
	/**
	 * Read on the render thread and set from other threads, hence volatile.
	 */
	private volatile boolean started;
	private final Context context;
	private final RenderState renderState = new RenderState();
	private boolean loaderStarted;
	private int width;
	private int height;
	private float xOffset;
	private Quad background;
	private Quad spinner;
	private RotatingEffect spinEffect;
	private int loadingFrame;

	public LiveWallpaperController(Context context) {
		this.context = context;
		// Each controller counts once, so destroy must be called exactly once per controller.
		liveControllers++;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// The loading quads are built again at the new size.
		background = null;
	}

	public void setOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	/**
	 * Marks the controller started and resumes the engine; called once the engine is ready.
	 */
	synchronized void start() {
		// Synchronized so the loader and the render thread cannot both resume the engine.
		pendingStart = false;
		if (!started) {
			started = true;
			ThemeEngineHolder2.getInstance().resumeEngine();
		}
	}

	public void resume() {
		// If already started, resume. If ready but not started, start now. Otherwise the loader
		// starts it once loading ends.
		if (started) {
			ThemeEngineHolder2.getInstance().resumeEngine();
		} else if (ThemeEngineHolder2.getInstance().isReady()) {
			start();
		} else {
			pendingStart = true;
		}
	}

	public void pause() {
		// Clearing the pending start keeps the loader from starting an engine for a hidden view.
		pendingStart = false;
		if (started) {
			ThemeEngineHolder2.getInstance().pauseEngine();
		}
	}

	public void destroy() {
		pendingStart = false;
		started = false;
		// All controllers share the holder's engine, so only the last destroy tears it down.
		if (--liveControllers == 0) {
			ThemeEngineHolder2.getInstance().destroy();
		}
	}

	@Override
	public void onDrawFrame() {
		ThemeEngineHolder2 holder = ThemeEngineHolder2.getInstance();
		// The loader may have readied the engine between its own pendingStart check and ours.
		if (!started && pendingStart && holder.isReady()) {
			start();
			// The loader then finds no pending start, so the preview's message 0 is sent here.
			if (context instanceof PreviewActivity) {
				((PreviewActivity) context).handler.sendEmptyMessage(0);
			}
		}
		if (started) {
			holder.drawFrame(renderState);
			holder.updateSizeWithScale(width, height, xOffset);
		} else {
			drawLoading();
		}
	}

	private void drawLoading() {
		// The loader thread is started once per controller, from the first loading frame on the
		// render thread.
		if (!loaderStarted) {
			loaderStarted = true;
			new Thread(new LiveWallpaperLoader(this, context)).start();
		}
		if (background == null) {
			// Built at the current size; the spinner is a square a sixth of the width wide, e.g.
			// 180 for width 1080.
			background = new Quad(width, height);
			background.texture(new Texture(new FirstBitmapSource(this)));
			spinner = new Quad(width / 6f, width / 6f);
			spinner.texture(new Texture(new SecondBitmapSource(this)));
			spinEffect = new RotatingEffect(360f, -height / 4f);
			spinEffect.initialize(spinner);
		}
		// The spinner phase runs from 0 to just under 1 over 60 frames, so frame 90 gives 30/60 =
		// 0.5.
		spinEffect.applyFrame(spinner, (loadingFrame++ % SPIN_FRAMES) / (float) SPIN_FRAMES);
		background.dispatchDraw();
		spinner.dispatchDraw();
	}

	public void onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				InputState.setTouch(true, event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (WallpaperConfig.touchMoveEnabled) {
					InputState.setTouch(true, event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel clears the touch like an up, so a touch is not left held.
				InputState.setTouch(false, event.getX(), event.getY());
				break;
			default:
				break;
		}
	}

	/**
	 * A tap from the launcher, or one of its commands named like the script functions;
	 * "setCoreState" passes the core layer's state in z (0 shown, 3 hidden).
	 */
	public void onCommand(String action, int x, int y, int z) {
		if (WallpaperManager.COMMAND_TAP.equals(action)) {
			InputState.postClick(x, y);
		} else if ("onIconStartDrag".equals(action)) {
			InputState.setIconDragging(true);
		} else if ("onIconEndDrag".equals(action)) {
			InputState.setIconDragging(false);
		} else if ("onDesktopEffectStart".equals(action)) {
			InputState.setEffectActive(true);
		} else if ("onDesktopEffectEnd".equals(action)) {
			InputState.setEffectActive(false);
		} else if ("setCoreState".equals(action)) {
			InputState.setCoreState(z);
		}
	}
}
