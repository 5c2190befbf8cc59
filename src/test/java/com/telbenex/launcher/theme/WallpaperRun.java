package com.telbenex.launcher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.c3dengine.view.GLView;
import com.cmcm.gl.engine.math.Vector3;
import com.engine.parser.core.ThemeEngineHolder;
import com.engine.parser.core.ThemeEngineHolder2;
import com.engine.parser.particle.ChildContainer;
import com.engine.parser.particle.SceneObject;
import com.telbenex.launcher.theme.livewallpaper.LiveWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import theme_engine.script.CommandParser.CommandValue;

/**
 * Starts the wallpaper as Android would and prints what it shows, frame by frame (README, "Run"):
 * -Dstart=preview, -Dtheme=DIR, -Dframes=N, -Devents=a;b;... (once loaded, one event before each frame;
 * an empty item skips a frame). Its static helpers also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRun {

	/**
	 * Set only by startService and preview only by startPreview; stop() picks its shutdown path by
	 * which of the two is non-null.
	 */
	static WallpaperService.Engine engine;
	static ActivityController<PreviewActivity> preview;
	/** Threads alive before the start; the loader is a later unnamed one. */
	static List<Thread> before;
	/** The up of a tap, delivered after the frame of its down. */
	static String[] pendingUp;
	/** The phone's gravity and rotation-vector sensors, there before the start. */
	static Sensor gravity;
	static Sensor rotation;

	/**
	 * The service started as Android does: engine created, surface 1080x1920 (the display's size,
	 * robolectric.properties), visible.
	 */
	public static WallpaperService.Engine startService() {
		// Snapshot of the threads already running, so loaders() can tell the loader thread from
		// them.
		before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		// Sensors go in before the engine is created, so any lookup made at start finds them.
		addSensors();
		engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
		// Same order as Android: created, surface created, surface sized, then visible.
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, 0, 1080, 1920);
		engine.onVisibilityChanged(true);
		return engine;
	}

	public static PreviewActivity startPreview() {
		before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		addSensors();
		// Robolectric's setup() takes the activity through create, start and resume and makes it
		// visible.
		preview = Robolectric.buildActivity(PreviewActivity.class).setup();
		return preview.get();
	}

	private static void addSensors() {
		gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensorManager()).addSensor(gravity);
		shadowOf(sensorManager()).addSensor(rotation);
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Ends what was started as Android does (hidden, then destroyed), which also releases the engine. */
	public static void stop() throws InterruptedException {
		// Nothing started: a no-op, so tearDown is harmless after a test that never started or
		// already stopped.
		if (engine == null && preview == null) {
			return;
		}
		// Loaders are joined first (up to 10 s each) so the engine is not hidden and destroyed
		// while one may still run.
		for (Thread t : loaders()) {
			t.join(10000);
		}
		if (engine != null) {
			engine.onVisibilityChanged(false);
			engine.onDestroy();
		} else {
			// The reverse of setup(): pause, stop, destroy.
			preview.pause().stop().destroy();
		}
		// Both cleared because static fields outlive a test; the next start and stop() must see
		// neither.
		engine = null;
		preview = null;
	}

	/** One frame step of the GLView (a step just posted runs now, else 16 ms later), with whatever else is due. */
	public static void frame() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Nothing due: the clock moves one 16 ms frame so the next posted frame step runs.
		// Otherwise only what is already due runs, and the clock stays put.
		if (looper.isIdle()) {
			looper.idleFor(Duration.ofMillis(16));
		} else {
			looper.idle();
		}
	}

	private static List<Thread> loaders() {
		List<Thread> loaders = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		loaders.removeAll(before);
		// Only threads made after the snapshot and still carrying Java's default "Thread-N" name
		// count; named threads are left out.
		loaders.removeIf(t -> !t.getName().startsWith("Thread-"));
		return loaders;
	}

	/**
	 * Steps the first frame (it draws the loading screen and starts the loader thread), waits for the
	 * loader, then runs its message. When printing, frames are stepped and shown meanwhile, up to the
	 * first after the loader's end (the theme's first, where scripts' init runs, once it started).
	 */
	public static void load(boolean print) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Taken after the first frame, once the loader thread exists.
		List<Thread> loaders = loaders();
		// Only when printing. Each pass sleeps 5 ms of real time so the loader can progress, then
		// steps a frame.
		for (int drawn = 0; print; Thread.sleep(5), frame()) {
			// Read before printing, so the frame right after the loader ends is still shown before
			// the loop stops.
			boolean loading = loaders.stream().anyMatch(Thread::isAlive);
			Object controller = field(engine != null ? engine : preview.get(), "controller");
			int n = (Integer) field(controller, "loadingFrame");
			// loadingFrame grew since the last pass: this frame drew the loading screen, not the
			// theme.
			if (n > drawn) {
				Quad spinner = (Quad) field(controller, "spinner");
				System.out.println("frame " + GLView.getFrame() + " loading screen, spinner at " + v(spinner.position())
						+ " rot " + v(spinner.rotation()));
			} else {
				show();
			}
			drawn = n;
			// The loop ends after printing the first frame seen with no loader alive.
			if (!loading) {
				break;
			}
		}
		// 60 s per loader; after that the main looper runs anyway.
		for (Thread t : loaders) {
			t.join(60000);
		}
		// Runs the message the loader posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		if (print) {
			System.out.println(ThemeEngineHolder2.getInstance().isReady() ? "engine ready" : "the engine did not load");
		}
	}

	/** A field of o from its class or a superclass (state the app keeps private). */
	public static Object field(Object o, String name) throws ReflectiveOperationException {
		Class<?> c = o.getClass();
		// The first class up the hierarchy that declares the name wins, so a subclass field hides
		// a superclass field of the same name.
		while (Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
			c = c.getSuperclass();
		}
		Field f = c.getDeclaredField(name);
		// Needed to read private fields.
		f.setAccessible(true);
		return f.get(o);
	}

	/** The preview's GLView (0) or loading indicator (1). */
	public static View content(PreviewActivity activity, int i) {
		// Expects the content frame's first child to be a group holding the GLView at 0 and the
		// indicator at 1.
		return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
	}

	@After
	public void tearDown() throws InterruptedException {
		stop();
	}

	@Test
	public void run() throws Exception {
		// With -Dtheme, every regular file under DIR is copied into files/livewallpaper, keeping
		// relative paths, before the start. A file already there makes Files.copy throw.
		if (System.getProperty("theme") != null) {
			Path from = new File(System.getProperty("theme")).toPath();
			Path to = new File(RuntimeEnvironment.getApplication().getFilesDir(), "livewallpaper").toPath();
			try (Stream<Path> files = Files.walk(from)) {
				for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					// Files.copy does not create missing parent directories.
					Files.createDirectories(to.resolve(from.relativize(p)).getParent());
					Files.copy(p, to.resolve(from.relativize(p)));
				}
			}
		}
		if ("preview".equals(System.getProperty("start"))) {
			startPreview();
		} else {
			startService();
		}
		load(true);
		if (preview != null) {
			System.out.println("preview loading indicator " + (content(preview.get(), 1).getVisibility() == View.GONE ? "gone" : "shown"));
		}
		// split drops trailing empty items: "a;;" gives {"a"}, and "" gives {""}, which skips the
		// first frame. An empty item in the middle skips its frame.
		String[] events = System.getProperty("events", "").split(";");
		// 30 frames by default; stops early once the engine is not ready.
		for (int i = 0; i < Integer.getInteger("frames", 30) && ThemeEngineHolder2.getInstance().isReady(); i++) {
			if (i < events.length && !events[i].isEmpty()) {
				System.out.println("event " + events[i]);
				event(events[i]);
			}
			frame();
			// The up of a tap comes after the frame stepped for its down, so the down stands alone
			// for one frame.
			if (pendingUp != null) {
				deliver("up", pendingUp);
				pendingUp = null;
			}
			show();
		}
	}

	/** Delivers one item of -Devents, "name:args" (README), as Android does. */
	public static void event(String item) {
		// Limit 2: all after the first colon is arguments, split on commas or colons
		// ("tap:100,200" gives 100 and 200). With no colon, the arguments are null.
		String[] e = item.split(":", 2);
		deliver(e[0], e.length > 1 ? e[1].split("[,:]") : null);
	}

	/** Delivers one event as Android does: to the service's engine, or to the preview's view and lifecycle. */
	private static void deliver(String name, String[] a) {
		// In the preview a tap ends here. For the service it goes on to the switch, where "tap"
		// also sends COMMAND_TAP.
		if (name.equals("tap")) {
			// A finger down now and up after the frame; the launcher also sends its tap command.
			deliver("down", a);
			pendingUp = a;
			if (preview != null) {
				return;
			}
		}
		long now = SystemClock.uptimeMillis();
		if (name.equals("gravity") || name.equals("rotation")) {
			// A reading as the phone's sensor delivers it to the listeners registered.
			Sensor sensor = name.equals("gravity") ? gravity : rotation;
			float[] values = new float[a.length];
			for (int i = 0; i < a.length; i++) {
				values[i] = Float.parseFloat(a[i]);
			}
			shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(values).setTimestamp(now).build(), sensor);
			return;
		}
		int action = Arrays.asList("down", "up", "move").indexOf(name); // MotionEvent's ACTION_DOWN, _UP, _MOVE
		// Any other name gives -1 and no MotionEvent.
		MotionEvent ev = action < 0 ? null : MotionEvent.obtain(now, now, action, Float.parseFloat(a[0]), Float.parseFloat(a[1]), 0);
		// Touch events become "touch", and every key is prefixed "preview " when the preview runs.
		switch (preview != null ? "preview " + (ev != null ? "touch" : name) : ev != null ? "touch" : name) {
			case "preview touch": content(preview.get(), 0).dispatchTouchEvent(ev); break;
			case "preview pause": preview.pause(); break;
			case "preview resume": preview.resume(); break;
			case "touch": engine.onTouchEvent(ev); break;
			case "pause": case "resume": engine.onVisibilityChanged(name.equals("resume")); break;
			case "tap": engine.onCommand(WallpaperManager.COMMAND_TAP, Integer.parseInt(a[0]), Integer.parseInt(a[1]), 0, null, false); break;
			// A step of 0.25 means five pages, offsets 0, 0.25 … 1.
			case "offset": engine.onOffsetsChanged(Float.parseFloat(a[0]), 0, 0.25f, 0, 0, 0); break;
			// The optional second argument goes in as z.
			case "command": engine.onCommand(a[0], 0, 0, a.length > 1 ? Integer.parseInt(a[1]) : 0, null, false); break;
			default: System.out.println("  (no path for " + name + (preview != null ? " in the preview)" : ")"));
		}
	}

	/** Prints the frame: each element of the built scene, then the script globals. */
	private static void show() throws ReflectiveOperationException {
		ThemeEngineHolder holder = ThemeEngineHolder2.getInstance().getEngine();
		System.out.println("frame " + GLView.getFrame());
		print(holder.getPrimaryScene() == null ? null : holder.getPrimaryScene().getScene(), "  ");
		print(holder.getBackupScene() == null ? null : holder.getBackupScene().getScene(), "  ");
		StringBuilder globals = new StringBuilder("  globals:");
		// Sorted by name so the output order is the same every run.
		for (Map.Entry<?, ?> e : new TreeMap<Object, Object>(holder.getScriptEngine().getGlobals()).entrySet()) {
			CommandValue v = (CommandValue) e.getValue();
			if (v == null) {
				globals.append(' ').append(e.getKey()).append("=null");
				continue;
			}
			// Indexed by valueType, so the order follows the type codes: 0 int, 1 float, 2
			// boolean, 3 float array, 4 string, 8 number.
			Object[] byType = {v.intValue, v.floatValue, v.booleanValue, Arrays.toString(v.floatArrayValue), v.stringValue,
					Arrays.toString(v.intArray), Arrays.toString(v.intArray), v.stringValue, v.numberValue};
			globals.append(' ').append(e.getKey()).append('=').append(byType[v.valueType]);
		}
		System.out.println(globals);
	}

	private static void print(SceneObject o, String indent) throws ReflectiveOperationException {
		// An element without an engine object is skipped together with its children.
		if (o == null || o.getEngineObject() == null) {
			return;
		}
		System.out.println(indent + o.getScriptName() + " " + o.getClass().getSimpleName() + " pos " + v(o.getPosition())
				+ " rot " + v(o.getRotation()) + " scale " + v(o.getScale()) + " alpha " + o.getAlpha() + " visible " + o.isVisible());
		if (o instanceof ChildContainer) {
			// Children are read reflectively and printed one level deeper.
			for (Object c : (List<?>) field(o, "children")) {
				print((SceneObject) c, indent + "  ");
			}
		}
	}

	private static String v(Vector3 v) {
		return "(" + v.x + "," + v.y + "," + v.z + ")";
	}
}
