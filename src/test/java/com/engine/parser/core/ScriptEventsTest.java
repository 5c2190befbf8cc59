package com.engine.parser.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.view.GLView;
import com.engine.parser.TestThemes;
import com.engine.parser.core.state.InputState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.IOException;

/**
 * Host events reach the theme's script functions: a theme is written to ROOT/theme, loaded as the
 * wallpaper loader does, fed through InputState / SensorManager / Settings as the host does, and
 * stepped frame by frame as LiveWallpaperController does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptEventsTest {
	static final int W = 320;
	static final int H = 480;

	@Rule
	public TestThemes tmp = new TestThemes();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/** Loads a theme of the given layers and scripts (name, text pairs). */
	ThemeEngineHolder2 load(String layers, String... scripts) throws IOException {
		TestThemes.load(tmp.newFolder(), TestThemes.layers(layers), scripts);
		return ThemeEngineHolder2.getInstance();
	}

	/** n frames on this test's W x H surface. */
	static void frames(int n, float offset) {
		TestThemes.frames(n, offset, W, H);
	}

	static final String WALLPAPER = "<Wallpaper name=\"wp\"><Script name=\"wp.bs\"/>\n</Wallpaper>";
	static final String CORE = "<ElementEffectCore name=\"core\"><Script name=\"core.bs\"/>\n</ElementEffectCore>";

	/** Job 5: the layer's touch functions, a hit element's touch function and a tap. */
	@Test
	public void touchAndTapReachScripts() throws Exception {
		load("<Wallpaper name=\"wp\"><RootGroup name=\"scene\">"
						+ "<Image name=\"btn\" width=\"100\" height=\"100\" x=\"60\" y=\"100\"><Script name=\"btn.bs\"/>\n</Image>"
						+ "</RootGroup><Script name=\"wp.bs\"/>\n</Wallpaper>",
				"wp.bs", "gvar downX = 0;\ngvar downY = 0;\ngvar downGY = 0;\ngvar moves = 0;\ngvar moveX = 0;\ngvar upX = 0;\n"
						+ "gvar clicks = 0;\ngvar clickX = 0;\ngvar clickY = 0;\n"
						+ "function onTouchDown() {\n downX = onTouchDown_x;\n downY = onTouchDown_y;\n downGY = onTouchDown_y_GL;\n}\n"
						+ "function onTouchMove() {\n moves = moves + 1;\n moveX = onTouchMove_x;\n}\n"
						+ "function onTouchUp() {\n upX = onTouchUp_x;\n}\n"
						+ "function onClick() {\n clicks = clicks + 1;\n clickX = onClick_x;\n clickY = onClick_y;\n}\n",
				"btn.bs", "gvar btnDown = 0;\ngvar btnMoves = 0;\ngvar btnUp = 0;\n"
						+ "function onTouchDown() {\n btnDown = btnDown + 1;\n}\n"
						+ "function onTouchMove() {\n btnMoves = btnMoves + 1;\n}\n"
						+ "function onTouchUp() {\n btnUp = onTouchUp_x;\n}\n");
		frames(1, 0f);
		// The element sits at GL (60, 100): right of and above the screen centre.
		float cx = ScreenMetrics.originX + 60;
		float cy = ScreenMetrics.originY - 100;
		InputState.setTouch(true, cx, cy);
		frames(1, 0f);
		assertEquals(cx, TestThemes.num("downX"), 0f);
		assertEquals(cy, TestThemes.num("downY"), 0f);
		assertEquals(1f, TestThemes.num("btnDown"), 0f);
		InputState.setTouch(true, cx + 10, cy);
		frames(1, 0f);
		InputState.setTouch(false, cx + 20, cy);
		frames(1, 0f);
		assertEquals(1f, TestThemes.num("moves"), 0f);
		assertEquals(cx + 10, TestThemes.num("moveX"), 0f);
		assertEquals(cx + 20, TestThemes.num("upX"), 0f);
		assertEquals(1f, TestThemes.num("btnMoves"), 0f);
		assertEquals(cx + 20, TestThemes.num("btnUp"), 0f);

		// A press off the element (mirrored in y) reaches the layer but not the element.
		InputState.setTouch(true, cx, cy + 200);
		frames(1, 0f);
		InputState.setTouch(false, cx, cy + 200);
		frames(1, 0f);
		assertEquals(ScreenMetrics.originY - cy - 200, TestThemes.num("downGY"), 0f);
		assertEquals(1f, TestThemes.num("btnDown"), 0f);

		InputState.postClick(30, 40);
		frames(2, 0f);
		assertEquals(1f, TestThemes.num("clicks"), 0f);
		assertEquals(30f, TestThemes.num("clickX"), 0f);
		assertEquals(40f, TestThemes.num("clickY"), 0f);
	}

	/** Job 6: the scroll offset handed to each frame is what getWallpaperPrecent returns. */
	@Test
	public void scrollOffsetReachesScript() throws Exception {
		load(WALLPAPER, "wp.bs", "gvar p = -1;\nfunction drawWallpaper() {\n p = wp.getWallpaperPrecent();\n}\n");
		frames(1, 0.25f);
		assertEquals(0.25f, TestThemes.num("p"), 1e-6f);
		frames(1, 0.75f);
		assertEquals(0.75f, TestThemes.num("p"), 1e-6f);
	}

	/** Job 7: icon drag and desktop effect edges, and core state 3 fading the core layer out. */
	@Test
	public void launcherEventsReachCore() throws Exception {
		load(WALLPAPER + CORE, "wp.bs", "function drawWallpaper() {\n}\n",
				"core.bs", "gvar drags = 0;\ngvar dragEnds = 0;\ngvar effects = 0;\ngvar effectEnds = 0;\n"
						+ "gvar drawn = 0;\ngvar alpha = 0;\n"
						+ "function drawCore() {\n drawn = drawn + 1;\n alpha = drawCore_CoreCurrentAlpha;\n}\n"
						+ "function onIconStartDrag() {\n drags = drags + 1;\n}\n"
						+ "function onIconEndDrag() {\n dragEnds = dragEnds + 1;\n}\n"
						+ "function onDesktopEffectStart() {\n effects = effects + 1;\n}\n"
						+ "function onDesktopEffectEnd() {\n effectEnds = effectEnds + 1;\n}\n");
		frames(1, 0f);
		assertEquals(1f, TestThemes.num("alpha"), 0f);
		InputState.setIconDragging(true);
		InputState.setEffectActive(true);
		frames(2, 0f);
		assertEquals(1f, TestThemes.num("drags"), 0f);
		assertEquals(0f, TestThemes.num("dragEnds"), 0f);
		assertEquals(1f, TestThemes.num("effects"), 0f);
		InputState.setIconDragging(false);
		InputState.setEffectActive(false);
		frames(2, 0f);
		assertEquals(1f, TestThemes.num("dragEnds"), 0f);
		assertEquals(1f, TestThemes.num("effectEnds"), 0f);

		InputState.setCoreState(3);
		frames(1, 0f);
		assertEquals(0.85f, TestThemes.num("alpha"), 1e-5f);
		frames(40, 0f);
		float drawn = TestThemes.num("drawn");
		frames(3, 0f);
		assertEquals("a faded-out core layer is not drawn", drawn, TestThemes.num("drawn"), 0f);
		InputState.setCoreState(0);
		frames(40, 0f);
		assertEquals(1f, TestThemes.num("alpha"), 0f);
	}

	/** Job 8: a gravity and a rotation-vector reading reach the script on the next frame. */
	@Test
	public void sensorReadingsReachScript() throws Exception {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadow.addSensor(gravity);
		shadow.addSensor(rotation);
		load(WALLPAPER, "wp.bs", "gvar gx = 0;\ngvar gz = 0;\ngvar rz = 0;\ngvar rotations = 0;\n"
				+ "function drawWallpaper() {\n}\n"
				+ "function onSensorChanged() {\n gx = onSensorChanged_sensorX;\n gz = onSensorChanged_sensorZ;\n}\n"
				+ "function onRotationVectorSensorChanged() {\n rotations = rotations + 1;\n"
				+ " rz = onRotationVectorSensorChanged_z;\n}\n");
		frames(1, 0f);
		float s = (float) Math.sin(Math.PI / 4);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(gravity).setValues(new float[] {1.5f, 0f, 9.5f}).setTimestamp(1).build(), gravity);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(rotation).setValues(new float[] {0f, 0f, s, s}).setTimestamp(1).build(), rotation);
		frames(1, 0f);
		assertEquals(1.5f, TestThemes.num("gx"), 1e-6f);
		assertEquals(9.5f, TestThemes.num("gz"), 1e-6f);
		assertEquals(90f, TestThemes.num("rz"), 1e-3f);
		// A reading is delivered once.
		frames(2, 0f);
		assertEquals(1f, TestThemes.num("rotations"), 0f);
	}

	/** Job 9: showing and hiding the wallpaper reaches onResume and onPause. */
	@Test
	public void pauseAndResumeReachScript() throws Exception {
		ThemeEngineHolder2 holder = load(WALLPAPER, "wp.bs", "gvar resumes = 0;\ngvar pauses = 0;\n"
				+ "function drawWallpaper() {\n}\n"
				+ "function onResume() {\n resumes = resumes + 1;\n}\n"
				+ "function onPause() {\n pauses = pauses + 1;\n}\n");
		GLView view = new GLView(context);
		view.setRenderer(new GLView.Renderer() {
			@Override
			public void onDrawFrame() {
				frames(1, 0f);
			}
		});
		// The service's order: the view resumes before the engine, the engine pauses before the view.
		view.onResume();
		holder.resumeEngine();
		ShadowLooper.idleMainLooper();
		assertEquals(1f, TestThemes.num("resumes"), 0f);
		assertEquals(0f, TestThemes.num("pauses"), 0f);
		holder.pauseEngine();
		view.onPause();
		assertEquals(1f, TestThemes.num("pauses"), 0f);
	}

	/** Job 10: a setting changed through the engine's Settings reaches onSettingsChange. */
	@Test
	public void settingChangeReachesScript() throws Exception {
		ThemeEngineHolder2 holder = load(WALLPAPER, "wp.bs", "gvar key = 0;\ngvar value = 0;\n"
				+ "function drawWallpaper() {\n}\n"
				+ "function onSettingsChange() {\n key = onSettingsChange_name;\n"
				+ " value = Settings.get(onSettingsChange_name);\n}\n");
		frames(1, 0f);
		holder.getEngine().getSharedInstance().set("speed", "fast");
		assertEquals("speed", TestThemes.value("key").stringValue);
		assertEquals("fast", TestThemes.value("value").stringValue);
	}
}
