/*
 * Keeps one process-wide holder around a ThemeEngineHolder, its ResourceProvider and the layers
 * loaded from a theme. Each init method builds a new provider and engine and loads layers. On
 * success it hands the entry at key 2 of layers to the engine as its resource map before
 * initialising it. initCustomEngine and initEngineWithFile also load sounds and set ready;
 * initIfNeeded uses the booster provider, skips sounds and sets loaded instead. Drawing, events,
 * pause and resume do nothing while no engine exists, and destroy resets all state.
 */
package com.engine.parser.core;

import android.content.Context;
import android.util.SparseArray;

import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.functions.ProductFunctions;
import com.engine.parser.core.loader.ThemeLoader;
import com.engine.parser.particle.SceneTexture;
import com.engine.parser.settings.SettingsCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import theme_engine.model.ScriptNode;
import theme_engine.model.ScriptXmlWriter;
import theme_engine.script.ScriptRunner;

public class ThemeEngineHolder2 {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static ThemeEngineHolder2 instance;
	/**
	 * Package-private so the resource providers read it on every load. It stays null after a
	 * failed load and after destroy.
	 */
	SparseArray layers;
	private ThemeEngineHolder engine;
	private ResourceProvider resourceProvider;
	/**
	 * ready is set by initCustomEngine and initEngineWithFile, and loaded by initIfNeeded.
	 * setReady and setLoaded can override either, and destroy clears both.
	 */
	private boolean ready = false;
	private boolean loaded = false;

	private ThemeEngineHolder2() {
	}

	public static ThemeEngineHolder2 getInstance() {
		if (instance == null)
			instance = new ThemeEngineHolder2();
		return instance;
	}

	public void clearCache(int width) {
		SettingsCache.clear(width);
	}

	/**
	 * Hands the product name to the scripts' "Product" function set.
	 */
	public void setProduct(String product) {
		ProductFunctions.setProduct(product);
	}

    /**
     * Draws only the backup scene at the given size, with core alpha and accel 0.
     */
    public void drawBackupScene(int width, int height) {
        if (engine != null && engine.getBackupScene() != null) {
            engine.getBackupScene().drawCoreWithAlpha(width, height, 0.0f, 0.0f, null);
        }
    }

    /**
     * Draws only the primary scene at the given size, passing the wallpaper x offset.
     */
    public void drawPrimaryScene(int width, int height, float xOffset) {
        if (engine != null && engine.getPrimaryScene() != null) {
            engine.getPrimaryScene().drawWallpaper(width, height, xOffset, null);
        }
    }

	public void initEngine(Context context, File resources) {
		initCustomEngine(context, resources);
	}

	/**
	 * Texture counters are reset before either scene draws, and garbage is collected only after
	 * both have drawn, so both scenes fall within one reset-to-collect cycle per frame.
	 */
	public void drawFrame(RenderState renderState) {
		if (engine != null) {
			SceneTexture.resetCounters();
            if (engine.getPrimaryScene() != null) {
                engine.getPrimaryScene().draw(renderState);
            }
            if (engine.getBackupScene() != null) {
                engine.getBackupScene().draw(renderState);
            }
			SceneTexture.collectGarbage();
		}
	}

	public void sendScriptEvent(String event) {
		if (engine != null) {
			ScriptRunner scriptRunner = engine.getScriptEngine();
			if (scriptRunner != null) {
				// A new parser is created for every event before the event is invoked in any
				// group.
				scriptRunner.invokeInAnyGroup(scriptRunner.createParser(), event);
			}
		}
	}

	public void setLoaded(boolean value) {
		loaded = value;
	}

	public void updateSize(int width, int height) {
		// Same as updateSizeWithScale with a wallpaper x offset of 0.
		updateSizeWithScale(width, height, 0.f);
	}

    public void updateSizeWithScale(int width, int height, float xOffset) {
        // The primary scene is drawn before the backup scene, and then one frame is run.
        drawPrimaryScene(width, height, xOffset);
        drawBackupScene(width, height);
        if (engine != null) {
            engine.onFrame();
        }
    }

	public void initCustomEngine(Context context, File res) {
		// Replaces any existing provider and engine with new ones backed by this holder.
		resourceProvider = new DefaultResourceProvider(this, context);
		engine = new ThemeEngineHolder(context, resourceProvider);
		layers = ThemeLoader.load(context, res, engine);
		// A theme that cannot be parsed leaves the engine not ready.
		if (layers != null) {
			// The entry at key 2 of layers serves both as the engine's resource map and as the
			// sound list. It is set before initialize(false) runs.
			engine.setResourceMap((HashMap) layers.get(2));
			engine.initialize(false);
			engine.getEngine().getSoundManager().loadSounds((HashMap) layers.get(2));
			ready = true;
		}
	}

	public void setReady(boolean value) {
		ready = value;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean exportTheme(String path) {
		File file = new File(path);
		// Export only happens when the file does not already exist; an existing path returns
		// false. The output stream is closed once written.
		if (!file.exists()) {
			try {
				file.createNewFile();
				ScriptNode themeModel = engine.getThemeModel();
				ScriptRunner scriptEngine = engine.getScriptEngine();
				try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
					return new ScriptXmlWriter().writeScript(fileOutputStream, themeModel, scriptEngine);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void pauseEngine() {
		if (engine != null) {
			engine.onPause();
		}
	}

	/**
	 * Loads at most once until loaded is cleared. A failed load leaves loaded false, so the next
	 * call retries.
	 */
	public void initIfNeeded(Context context, File file) {
		if (!loaded) {
			resourceProvider = new BoosterResourceProvider(this, context);
			engine = new ThemeEngineHolder(context, resourceProvider);
			layers = ThemeLoader.load(context, file, engine);
			if (layers != null) {
				engine.setResourceMap((HashMap) layers.get(2));
				engine.initialize(false);
				loaded = true;
			}
		}
	}

	public void resumeEngine() {
		if (engine != null) {
			engine.onResume();
		}
	}

	/**
	 * Alias for initEngineWithFile.
	 */
	public void initEngineFromFile(Context context, File file) {
		initEngineWithFile(context, file);
	}

	public void notifyCameraRotation() {
		sendScriptEvent("onCameraRotation");
	}

	public void initEngineWithFile(Context context, File file) {
		resourceProvider = new PackageResourceProvider(this, context);
		engine = new ThemeEngineHolder(context, resourceProvider);
		// Loads straight from the file without the Context, unlike the other two init paths.
		layers = ThemeLoader.loadFromFile(file, engine);
		if (layers != null) {
			engine.setResourceMap((HashMap) layers.get(2));
			engine.initialize(false);
			engine.getEngine().getSoundManager().loadSounds((HashMap) layers.get(2));
			ready = true;
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Alias for destroy.
	 */
	public void release() {
		destroy();
	}

	/**
	 * Releases the engine if one exists and then resets every field, so the holder can be
	 * initialised again; the singleton itself remains.
	 */
	public void destroy() {
		if (engine != null) {
			engine.release();
		}
		layers = null;
		engine = null;
		resourceProvider = null;
		ready = false;
		loaded = false;
	}

	public SparseArray getLayers() {
		return layers;
	}

	public ThemeEngineHolder getEngine() {
		return engine;
	}
}
