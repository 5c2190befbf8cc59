package com.engine.parser;

import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.ThemeEngineHolder2;
import com.engine.parser.core.state.InputState;
import com.engine.parser.particle.SceneObject;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptContext;

/**
 * A temp folder rule that also resets the engine's global state before and after each test, and
 * helpers that write a theme folder ROOT/theme/ and run it as the wallpaper does: ThemeEngineHolder2
 * loads it, each frame is drawFrame then updateSizeWithScale.
 */
public final class TestThemes extends TemporaryFolder {
	public static final int W = 1080;
	public static final int H = 1920;
	/** A 2x2 red PNG. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGP4z8DwH4QZYAwAR8oH+WdZbrcAAAAASUVORK5CYII=");
	private static final RenderState STATE = new RenderState();

	@Override
	protected void before() throws Throwable {
		super.before();
		reset();
	}

	@Override
	protected void after() {
		reset();
		super.after();
	}

	/** Drops the engine, the host input and the script parse state (a process-wide singleton). */
	public static void reset() {
		ThemeEngineHolder2.getInstance().destroy();
		InputState.setTouch(false, 0, 0);
		InputState.clearClick();
		InputState.setIconDragging(false);
		InputState.setEffectActive(false);
		InputState.setCoreState(0);
		try {
			Field f = ScriptContext.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A theme of the given layers. */
	public static String layers(String layers) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Theme name=\"t\">" + layers + "</Theme>";
	}

	/** A theme whose wallpaper layer holds body. */
	public static String wallpaper(String body) {
		return layers("<Wallpaper name=\"wallpaper\">" + body + "</Wallpaper>");
	}

	/** Writes ROOT/theme/theme.xml and name/content pairs under it (a ".png" name gets a 2x2 image); returns root. */
	public static File theme(File root, String themeXml, String... files) throws IOException {
		File dir = new File(root, "theme");
		write(new File(dir, "theme.xml"), themeXml.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < files.length; i += 2) {
			write(new File(dir, files[i]),
					files[i].endsWith(".png") ? PNG : files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return root;
	}

	private static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	/** theme, then load through ThemeEngineHolder2 as LiveWallpaperLoader does. */
	public static ThemeEngine load(File root, String themeXml, String... files) throws IOException {
		ThemeEngineHolder2.getInstance().initEngine(RuntimeEnvironment.getApplication(), theme(root, themeXml, files));
		return ThemeEngineHolder2.getInstance().getEngine().getEngine();
	}

	/** Steps n frames as LiveWallpaperController.onDrawFrame does. */
	public static void frames(int n) {
		frames(n, 0f);
	}

	/** Steps n frames at wallpaper scroll offset xOffset. */
	public static void frames(int n, float xOffset) {
		frames(n, xOffset, W, H);
	}

	/** Steps n frames on a w x h surface. */
	public static void frames(int n, float xOffset, int w, int h) {
		for (int i = 0; i < n; i++) {
			ThemeEngineHolder2.getInstance().drawFrame(STATE);
			ThemeEngineHolder2.getInstance().updateSizeWithScale(w, h, xOffset);
		}
	}

	/** The loaded theme's element of that name. */
	public static SceneObject widget(String name) {
		return (SceneObject) ThemeEngineHolder2.getInstance().getEngine().getScriptEngine().getRegistry().getCommand(name);
	}

	/** The loaded theme's script globals. */
	public static Map globals() {
		return ThemeEngineHolder2.getInstance().getEngine().getScriptEngine().getGlobals();
	}

	public static CommandValue value(String name) {
		return (CommandValue) globals().get(name);
	}

	public static float num(String name) {
		return value(name).floatValue;
	}
}
