/*
 * Starts the live wallpaper service through WallpaperRun's helpers, waits for the theme loader,
 * then steps frames and checks the loading spinner, the sun's script-driven rotation and a
 * launcher tap against the test theme's widgets and globals. tearDown calls WallpaperRun.stop
 * after each test, which hides and destroys the engine so the next test starts from a fresh
 * service.
 */
package com.telbenex.launcher.theme.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.service.wallpaper.WallpaperService;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.texture.Texture;
import com.engine.parser.TestThemes;
import com.engine.parser.core.ThemeEngineHolder2;
import com.engine.parser.particle.SceneObject;
import com.telbenex.launcher.theme.WallpaperRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

	@After
	public void tearDown() throws InterruptedException {
		WallpaperRun.stop();
	}

	@Test
	public void serviceShowsLoadingThenDrawsShippedThemeAndTakesTaps() throws Exception {
		WallpaperService.Engine engine = WallpaperRun.startService();
		WallpaperRun.load(false);
		// The first frame drew the loading screen: the spinner, a quarter height below the centre, textured.
		Quad spinner = (Quad) WallpaperRun.field(WallpaperRun.field(engine, "controller"), "spinner");
		// -480 is a quarter of the 1920-pixel surface height that startService sets, measured
		// downward from the centre.
		assertEquals(-480f, spinner.position().y, 0f);
		assertTrue(((Texture) spinner.texture()).source().getWidth() > 0);
		assertTrue(ThemeEngineHolder2.getInstance().isReady());
		WallpaperRun.frame();
		SceneObject sun = TestThemes.widget("sun");
		float angle = TestThemes.value("angle").floatValue;
		assertEquals(angle, sun.getRotation().z, 0f);
		WallpaperRun.frame();
		// Each frame adds 2 to the script global angle, and the sun's z rotation follows it within
		// that same frame.
		assertEquals(angle + 2, TestThemes.value("angle").floatValue, 0f);
		assertEquals(angle + 2, sun.getRotation().z, 0f);

		// A tap from the launcher reaches the script's onClick on the next frame.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 100, 200, 0, null, false);
		// The tap reaches the engine through onCommand, as the launcher sends it, and the script
		// runs only on this frame step.
		WallpaperRun.frame();
		assertEquals(1, TestThemes.value("taps").intValue);
		SceneObject box = TestThemes.widget("box");
		// The tap point (100, 200) mapped to centred coordinates on the 1080x1920 surface: x = 100
		// - 540 = -440 and y = 960 - 200 = 760, with y growing upward.
		assertEquals(-440f, box.getPosition().x, 0f);
		assertEquals(760f, box.getPosition().y, 0f);
	}
}
