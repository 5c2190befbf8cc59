/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

/**
 * A plain View that draws nothing and steps frames on the main looper while resumed: each step
 * runs the queued events, advances the frame counter and calls the renderer.
 */
public class GLView extends View {

	/** Called once per frame step. */
	public interface Renderer {
		void onDrawFrame();
	}

	private static final long FRAME_MILLIS = 16;

	private static GLView instance;
	private static Context appContext;
	private static int frame = 0;

	private final ArrayList<Runnable> events = new ArrayList<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Renderer renderer;
	private boolean resumed = false;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (!resumed) {
				return;
			}
			runEvents();
			frame++;
			if (renderer != null) {
				renderer.onDrawFrame();
			}
			handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	public GLView(Context context) {
		super(context);
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
		instance = this;
	}

	/** The GLView resumed last (else the last made), null before. */
	public static GLView getInstance() {
		return instance;
	}

	/** The application context of the GLView made. */
	public static Context getAppContext() {
		return appContext;
	}

	/** Stable within a frame, +1 per frame step. */
	public static int getFrame() {
		return frame;
	}

	/** Runs at the start of the next frame step, or at onPause. */
	public void queueEvent(Runnable r) {
		synchronized (events) {
			events.add(r);
		}
	}

	private void runEvents() {
		ArrayList<Runnable> now;
		synchronized (events) {
			now = new ArrayList<Runnable>(events);
			events.clear();
		}
		for (int i = 0; i < now.size(); i++) {
			now.get(i).run();
		}
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public void requestRender() {
	}

	public void onResume() {
		instance = this;
		if (!resumed) {
			resumed = true;
			handler.post(step);
		}
	}

	/** Runs the queued events, then stops stepping. */
	public void onPause() {
		runEvents();
		resumed = false;
		handler.removeCallbacks(step);
	}
}
