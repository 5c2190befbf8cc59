package com.engine.parser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.ThemeEngineHolder2;
import com.engine.parser.core.state.InputState;
import com.engine.parser.core.state.WallpaperConfig;
import com.engine.parser.particle.SceneObject;
import com.telbenex.launcher.theme.WallpaperRun;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptContext;

/**
 * A temp folder rule that also stops the wallpaper and resets the engine's global state before and
 * after each test, and helpers that write a theme folder ROOT/theme/ and run it as Android runs the
 * wallpaper: the service started (WallpaperRun), the theme loaded on the loader's thread from the
 * wallpaper's folder, frames stepped by its view.
 */
public final class TestThemes extends TemporaryFolder {
	/** A 2x2 red PNG. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR4nGP4z8DwH4QZYAwAR8oH+WdZbrcAAAAASUVORK5CYII=");
	/** The started wallpaper's engine, where Android delivers its events. */
	public static WallpaperService.Engine host;

	@Override
	protected void before() throws Throwable {
		super.before();
		// Reset runs after the folder exists and before the test, so state left by an earlier test
		// class or a failed test is gone.
		reset();
	}

	@Override
	protected void after() {
		// Reset runs again before the folder is removed, so the next test starts with no running
		// wallpaper or leftover globals.
		reset();
		super.after();
	}

	/** Stops the wallpaper; drops the engine, the host input and the script parse state (process-wide). */
	public static void reset() {
		try {
			WallpaperRun.stop();
		} catch (InterruptedException e) {
			// stop() can be interrupted while it waits; that becomes a test failure instead of a
			// checked exception.
			throw new AssertionError(e);
		}
		ThemeEngineHolder2.getInstance().destroy();
		WallpaperConfig.touchMoveEnabled = false;
		InputState.setTouch(false, 0, 0);
		InputState.clearClick();
		InputState.setIconDragging(false);
		InputState.setEffectActive(false);
		InputState.setCoreState(0);
		try {
			// Clearing the static "instance" makes the next theme parse with a fresh script
			// context. If the field is renamed, every test fails here with an AssertionError.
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
		// files are name/content pairs. The content of a ".png" name is never read, so null may
		// stand there. An odd count whose last name is not ".png" throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < files.length; i += 2) {
			write(new File(dir, files[i]),
					files[i].endsWith(".png") ? PNG : files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return root;
	}

	private static void write(File f, byte[] data) throws IOException {
		// mkdirs lets a name like "sub/x.png" create its folder.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	/** The wallpaper's folder ROOT, filesDir/livewallpaper. */
	public static File root() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "livewallpaper");
	}

	/**
	 * theme in the wallpaper's folder, then the service started and the theme loaded; the next
	 * frame is the theme's first.
	 */
	public static ThemeEngine load(String themeXml, String... files) throws Exception {
		theme(root(), themeXml, files);
		// The theme files must already be written here, because the service loads them from
		// root(); host is kept so tests can send events to it.
		host = WallpaperRun.startService();
		WallpaperRun.load(false);
		return ThemeEngineHolder2.getInstance().getEngine().getEngine();
	}

	/** Steps n frames of the wallpaper's view. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			WallpaperRun.frame();
		}
	}

	/** Lets ms of the main looper's time pass; the view steps a frame each 16 ms meanwhile. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
		// The cast fails with a ClassCastException if the global is not a CommandValue.
		return (CommandValue) globals().get(name);
	}

	public static float num(String name) {
		// A missing global makes value() return null, so this throws a NullPointerException.
		return value(name).floatValue;
	}
}
