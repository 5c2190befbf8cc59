package com.telbenex.launcher.theme;

import android.app.Application;

/**
 * The application; its instance is the context the loading-screen bitmaps are read through.
 */
public class MainApplication extends Application {

	private static MainApplication instance;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Null until onCreate has run; the instance lives as long as the process.
		instance = this;
	}
}
