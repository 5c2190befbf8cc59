package com.engine.parser;

import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.ThemeEngineHolder2;
import com.engine.parser.core.state.InputState;
import com.engine.parser.particle.SceneObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import theme_engine.script.CommandParser.CommandValue;

/**
 * Writes a small theme folder ROOT/theme/ and runs it as the wallpaper does: ThemeEngineHolder2
 * loads it, each frame is updateSizeWithScale then drawFrame.
 */
public final class WidgetThemes {
	public static final int W = 1080;
	public static final int H = 1920;
	/** A 2x2 red PNG. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGP4z8DwH4QZYAwAR8oH+WdZbrcAAAAASUVORK5CYII=");
	private static final RenderState STATE = new RenderState();

	private WidgetThemes() {
	}

	/** A theme whose wallpaper layer holds body. */
	public static String wallpaper(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Theme name=\"t\"><Wallpaper name=\"wallpaper\">"
				+ body + "</Wallpaper></Theme>";
	}

	/** Writes ROOT/theme/theme.xml and name/content pairs (a ".png" name gets a 2x2 image). */
	public static void write(File root, String themeXml, String... files) throws IOException {
		File dir = new File(root, "theme");
		writeFile(new File(dir, "theme.xml"), themeXml.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < files.length; i += 2) {
			writeFile(new File(dir, files[i]),
					files[i].endsWith(".png") ? PNG : files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
	}

	static void writeFile(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	/** write, then load through ThemeEngineHolder2 as LiveWallpaperLoader does. */
	public static ThemeEngine load(File root, String themeXml, String... files) throws IOException {
		write(root, themeXml, files);
		ThemeEngineHolder2.getInstance().initEngine(RuntimeEnvironment.getApplication(), root);
		return ThemeEngineHolder2.getInstance().getEngine().getEngine();
	}

	/** Steps n frames as LiveWallpaperController.onDrawFrame does. */
	public static void frames(int n) {
		frames(n, 0f);
	}

	/** Steps n frames at wallpaper scroll offset xOffset. */
	public static void frames(int n, float xOffset) {
		for (int i = 0; i < n; i++) {
			ThemeEngineHolder2.getInstance().updateSizeWithScale(W, H, xOffset);
			ThemeEngineHolder2.getInstance().drawFrame(STATE);
		}
	}

	public static SceneObject widget(ThemeEngine engine, String name) {
		return (SceneObject) engine.getScriptEngine().getRegistry().getCommand(name);
	}

	public static float global(ThemeEngine engine, String name) {
		return ((CommandValue) engine.getScriptEngine().getGlobals().get(name)).floatValue;
	}

	/** Drops the engine and the host input, as the last controller's destroy does. */
	public static void reset() {
		ThemeEngineHolder2.getInstance().destroy();
		InputState.setTouch(false, 0, 0);
		InputState.clearClick();
	}
}
