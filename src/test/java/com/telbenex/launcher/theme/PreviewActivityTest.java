/*
 * Opens the preview activity over a running wallpaper and loads a theme into it. It checks that
 * the loading spinner was drawn and that the loading content was hidden, then that each frame
 * advances the theme.
 */
package com.telbenex.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.texture.Texture;
import com.engine.parser.TestThemes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	@After
	public void tearDown() throws InterruptedException {
		// Stops the shared wallpaper run after each test.
		WallpaperRun.stop();
	}

	@Test
	public void previewShowsLoadingUntilMessageZeroThenDrawsTheme() throws Exception {
		PreviewActivity activity = WallpaperRun.startPreview();
		WallpaperRun.load(false);
		// Its first frame drew the loading screen; the loader's message 0 then ended the loading indicator.
		Quad spinner = (Quad) WallpaperRun.field(WallpaperRun.field(activity, "controller"), "spinner");
		// A spinner texture source of nonzero width shows that the loading screen was drawn.
		assertTrue(((Texture) spinner.texture()).source().getWidth() > 0);
		// Content child 1 goes to GONE once loading ends.
		assertEquals(View.GONE, WallpaperRun.content(activity, 1).getVisibility());

		WallpaperRun.frame();
		float angle = TestThemes.widget("sun").getRotation().z;
		WallpaperRun.frame();
		// Each frame turns the widget named sun by exactly 2 about z.
		assertEquals(angle + 2, TestThemes.widget("sun").getRotation().z, 0f);
	}
}
