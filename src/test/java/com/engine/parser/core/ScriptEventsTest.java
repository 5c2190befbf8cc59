package com.engine.parser.core;

import static com.telbenex.launcher.theme.WallpaperRun.event;
import static org.junit.Assert.assertEquals;

import android.app.WallpaperManager;

import com.engine.parser.TestThemes;
import com.telbenex.launcher.theme.PreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Host events reach the theme's script functions: a theme is loaded by the started wallpaper, fed
 * through its engine (touch, offsets, commands, visibility) and the phone's sensors as Android does,
 * and stepped frame by frame by its view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptEventsTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	/**
	 * Tests join these two strings to load a wallpaper layer and a core layer, each with one
	 * script.
	 */
	static final String WALLPAPER = "<Wallpaper name=\"wp\"><Script name=\"wp.bs\"/>\n</Wallpaper>";
	static final String CORE = "<ElementEffectCore name=\"core\"><Script name=\"core.bs\"/>\n</ElementEffectCore>";

	/**
	 * Job 5: the layer's touch functions, a hit element's touch function and a tap. The display is
	 * the surface's 1080x1920: screen (240, 460) is world (-300, 500).
	 */
	@Test
	public void touchAndTapReachScripts() throws Exception {
		TestThemes.load(TestThemes.layers("<Wallpaper name=\"wp\"><RootGroup name=\"scene\">"
						+ "<Image name=\"btn\" width=\"100\" height=\"100\" x=\"-300\" y=\"500\"><Script name=\"btn.bs\"/>\n</Image>"
						+ "<Image name=\"off\" width=\"100\" height=\"100\" x=\"-60\" y=\"100\"><Script name=\"off.bs\"/>\n</Image>"
						+ "</RootGroup><Script name=\"wp.bs\"/>\n</Wallpaper>"),
				"wp.bs", "gvar downX = 0;\ngvar downY = 0;\ngvar downGY = 0;\ngvar moves = 0;\ngvar moveX = 0;\ngvar upX = 0;\n"
						+ "gvar clicks = 0;\ngvar clickX = 0;\ngvar clickY = 0;\n"
						+ "function onTouchDown() {\n downX = onTouchDown_x;\n downY = onTouchDown_y;\n downGY = onTouchDown_y_GL;\n}\n"
						+ "function onTouchMove() {\n moves = moves + 1;\n moveX = onTouchMove_x;\n}\n"
						+ "function onTouchUp() {\n upX = onTouchUp_x;\n}\n"
						+ "function onClick() {\n clicks = clicks + 1;\n clickX = onClick_x;\n clickY = onClick_y;\n}\n",
				"btn.bs", "gvar btnDown = 0;\ngvar btnMoves = 0;\ngvar btnUp = 0;\n"
						+ "function onTouchDown() {\n btnDown = btnDown + 1;\n}\n"
						+ "function onTouchMove() {\n btnMoves = btnMoves + 1;\n}\n"
						+ "function onTouchUp() {\n btnUp = onTouchUp_x;\n}\n",
				"off.bs", "gvar offDown = 0;\nfunction onTouchDown() {\n offDown = offDown + 1;\n}\n");
		TestThemes.frames(1);
		// A move with no down before it starts the gesture (moves pass, since a script takes them).
		event("move:240,460");
		TestThemes.frames(1);
		assertEquals(240f, TestThemes.num("downX"), 0f);
		assertEquals(460f, TestThemes.num("downY"), 0f);
		// onTouchDown_y_GL is the world y with y pointing up: 1920 / 2 - 460 = 500, while x is 240
		// - 1080 / 2 = -300.
		assertEquals(500f, TestThemes.num("downGY"), 0f);
		// World (-300, 500) is btn's own x and y, so btn takes the down; off, at (-60, 100), does
		// not.
		assertEquals(1f, TestThemes.num("btnDown"), 0f);
		event("move:250,460");
		TestThemes.frames(1);
		event("up:260,460");
		TestThemes.frames(1);
		// The first move became the down, so only the second move counts as a move.
		assertEquals(1f, TestThemes.num("moves"), 0f);
		assertEquals(250f, TestThemes.num("moveX"), 0f);
		assertEquals(260f, TestThemes.num("upX"), 0f);
		assertEquals(1f, TestThemes.num("btnMoves"), 0f);
		// The element that took the down also gets the gesture's move and up, with screen
		// coordinates.
		assertEquals(260f, TestThemes.num("btnUp"), 0f);

		// A press where no element is (world (-440, 825)) reaches the layer only.
		event("down:100,135");
		TestThemes.frames(1);
		event("up:100,135");
		TestThemes.frames(1);
		// 1920 / 2 - 135 = 825; neither off nor btn took this down.
		assertEquals(825f, TestThemes.num("downGY"), 0f);
		assertEquals(0f, TestThemes.num("offDown"), 0f);
		assertEquals(1f, TestThemes.num("btnDown"), 0f);

		// onClick_x and onClick_y get the tap's coordinates as passed, with no world conversion.
		TestThemes.host.onCommand(WallpaperManager.COMMAND_TAP, 30, 40, 0, null, false);
		TestThemes.frames(1);
		assertEquals(1f, TestThemes.num("clicks"), 0f);
		assertEquals(30f, TestThemes.num("clickX"), 0f);
		assertEquals(40f, TestThemes.num("clickY"), 0f);
	}

	/** Job 6: the launcher's scroll offset is what getWallpaperPrecent returns on the next frame. */
	@Test
	public void scrollOffsetReachesScript() throws Exception {
		TestThemes.load(TestThemes.layers(WALLPAPER), "wp.bs", "gvar p = -1;\nfunction drawWallpaper() {\n p = wp.getWallpaperPrecent();\n}\n");
		event("offset:0.25");
		TestThemes.frames(1);
		assertEquals(0.25f, TestThemes.num("p"), 1e-6f);
		event("offset:0.75");
		TestThemes.frames(1);
		assertEquals(0.75f, TestThemes.num("p"), 1e-6f);
	}

	/** Job 7: the launcher's icon drag and desktop effect edges, and core state 3 fading the core layer out. */
	@Test
	public void launcherEventsReachCore() throws Exception {
		TestThemes.load(TestThemes.layers(WALLPAPER + CORE), "wp.bs", "function drawWallpaper() {\n}\n",
				"core.bs", "gvar drags = 0;\ngvar dragEnds = 0;\ngvar effects = 0;\ngvar effectEnds = 0;\n"
						+ "gvar drawn = 0;\ngvar alpha = 0;\n"
						+ "function drawCore() {\n drawn = drawn + 1;\n alpha = drawCore_CoreCurrentAlpha;\n}\n"
						+ "function onIconStartDrag() {\n drags = drags + 1;\n}\n"
						+ "function onIconEndDrag() {\n dragEnds = dragEnds + 1;\n}\n"
						+ "function onDesktopEffectStart() {\n effects = effects + 1;\n}\n"
						+ "function onDesktopEffectEnd() {\n effectEnds = effectEnds + 1;\n}\n");
		TestThemes.frames(1);
		assertEquals(1f, TestThemes.num("alpha"), 0f);
		event("command:onIconStartDrag");
		event("command:onDesktopEffectStart");
		// Both commands are sent before any frame; each must reach its own function exactly once.
		TestThemes.frames(2);
		assertEquals(1f, TestThemes.num("drags"), 0f);
		// A start command never triggers the matching end function.
		assertEquals(0f, TestThemes.num("dragEnds"), 0f);
		assertEquals(1f, TestThemes.num("effects"), 0f);
		event("command:onIconEndDrag");
		event("command:onDesktopEffectEnd");
		TestThemes.frames(2);
		assertEquals(1f, TestThemes.num("dragEnds"), 0f);
		assertEquals(1f, TestThemes.num("effectEnds"), 0f);

		event("command:setCoreState:3");
		TestThemes.frames(1);
		// One frame of state 3 takes the core alpha from 1 to 0.85.
		assertEquals(0.85f, TestThemes.num("alpha"), 1e-5f);
		TestThemes.frames(40);
		// After 40 more frames the fade is over; drawCore must then stop being called.
		float drawn = TestThemes.num("drawn");
		TestThemes.frames(3);
		assertEquals("a faded-out core layer is not drawn", drawn, TestThemes.num("drawn"), 0f);
		event("command:setCoreState:0");
		// State 0 brings the layer back to full alpha within 40 frames.
		TestThemes.frames(40);
		assertEquals(1f, TestThemes.num("alpha"), 0f);
	}

	/**
	 * Job 8: a gravity and a rotation-vector reading reach the script on the next frame, once; a
	 * reading while the wallpaper is hidden reaches nothing.
	 */
	@Test
	public void sensorReadingsReachScript() throws Exception {
		TestThemes.load(TestThemes.layers(WALLPAPER), "wp.bs", "gvar gx = 0;\ngvar gz = 0;\ngvar rz = 0;\ngvar rotations = 0;\n"
				+ "function drawWallpaper() {\n}\n"
				+ "function onSensorChanged() {\n gx = onSensorChanged_sensorX;\n gz = onSensorChanged_sensorZ;\n}\n"
				+ "function onRotationVectorSensorChanged() {\n rotations = rotations + 1;\n"
				+ " rz = onRotationVectorSensorChanged_z;\n}\n");
		TestThemes.frames(1);
		// The unit quaternion (0, 0, sin 45°, cos 45°) is a 90° turn about z; cos 45° equals sin
		// 45°, so s fills both slots.
		float s = (float) Math.sin(Math.PI / 4);
		event("gravity:1.5,0,9.5");
		event("rotation:0,0," + s + "," + s);
		TestThemes.frames(1);
		assertEquals(1.5f, TestThemes.num("gx"), 1e-6f);
		assertEquals(9.5f, TestThemes.num("gz"), 1e-6f);
		assertEquals(90f, TestThemes.num("rz"), 1e-3f);
		TestThemes.frames(2);
		// Two further frames with no reading leave the count at 1: a reading is delivered once,
		// not replayed each frame.
		assertEquals(1f, TestThemes.num("rotations"), 0f);

		// A reading that arrives while hidden is dropped, not held for resume, so gx keeps 1.5.
		event("pause");
		event("gravity:2,0,0");
		event("resume");
		TestThemes.frames(1);
		assertEquals(1.5f, TestThemes.num("gx"), 0f);
		// After resume, readings reach the script again.
		event("gravity:3,0,0");
		TestThemes.frames(1);
		assertEquals(3f, TestThemes.num("gx"), 0f);
	}

	/** Job 9: hiding and showing the wallpaper reaches onPause and onResume, also after a preview has come and gone. */
	@Test
	public void pauseAndResumeReachScript() throws Exception {
		TestThemes.load(TestThemes.layers(WALLPAPER), "wp.bs", "gvar resumes = 0;\ngvar pauses = 0;\n"
				+ "function drawWallpaper() {\n}\n"
				+ "function onResume() {\n resumes = resumes + 1;\n}\n"
				+ "function onPause() {\n pauses = pauses + 1;\n}\n");
		TestThemes.frames(1);
		// Showing the loaded wallpaper resumes the script once.
		assertEquals(1f, TestThemes.num("resumes"), 0f);
		event("pause");
		// onPause runs at once, with no frame stepped.
		assertEquals(1f, TestThemes.num("pauses"), 0f);
		// The preview opens over the hidden wallpaper and closes again.
		ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
		TestThemes.frames(1);
		preview.pause().stop().destroy();
		// Opening the preview resumed the script and closing it paused it, one call each.
		assertEquals(2f, TestThemes.num("resumes"), 0f);
		assertEquals(2f, TestThemes.num("pauses"), 0f);
		event("resume");
		TestThemes.frames(1);
		// The wallpaper's own resume still reaches the script after the preview is gone.
		assertEquals(3f, TestThemes.num("resumes"), 0f);
		event("pause");
		assertEquals(3f, TestThemes.num("pauses"), 0f);
	}

	/** Job 10: a setting changed through the engine's Settings reaches onSettingsChange. */
	@Test
	public void settingChangeReachesScript() throws Exception {
		TestThemes.load(TestThemes.layers(WALLPAPER), "wp.bs", "gvar key = 0;\ngvar value = 0;\n"
				+ "function drawWallpaper() {\n}\n"
				+ "function onSettingsChange() {\n key = onSettingsChange_name;\n"
				+ " value = Settings.get(onSettingsChange_name);\n}\n");
		TestThemes.frames(1);
		// No frame is stepped: onSettingsChange runs within set() itself.
		ThemeEngineHolder2.getInstance().getEngine().getSharedInstance().set("speed", "fast");
		assertEquals("speed", TestThemes.value("key").stringValue);
		assertEquals("fast", TestThemes.value("value").stringValue);
	}
}
