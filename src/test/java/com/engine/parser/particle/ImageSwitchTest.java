package com.engine.parser.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.cmcm.gl.engine.types.RenderTexture;
import com.engine.parser.TestThemes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageSwitchTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		TestThemes.frames(1);
	}

	private void load(String script) throws Exception {
		TestThemes.load(tmp.getRoot(), TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><ImageSwitch name=\"slides\" src=\"a.png,b.png,c.png\">"
				+ (script != null ? "<Script name=\"s.bs\"/>" : "") + "</ImageSwitch></RootGroup>"),
				"a.png", null, "b.png", null, "c.png", null, "s.bs", script != null ? script : "");
	}

	/**
	 * Job 13: without onPreSwitch the switch shows each source for one period and then moves to
	 * the next image with the next effect (ScaleUp zooms 1 -> 1.3), wrapping around.
	 */
	@Test
	public void stepsThroughImagesAndEffects() throws Exception {
		load(null);
		SceneNode quad = TestThemes.widget("slides").getEngineObject().getChildAt(0);
		TestThemes.frames(1);
		RenderTexture first = quad.texture();
		assertEquals(1f, quad.scale().x, 0f);
		advance(5000);
		RenderTexture second = quad.texture();
		assertNotSame(first, second);
		assertEquals(1f, quad.scale().x, 1e-4f);
		advance(2500);
		assertEquals(1.15f, quad.scale().x, 1e-4f);
		assertSame(second, quad.texture());
		advance(2500);
		RenderTexture third = quad.texture();
		assertNotSame(second, third);
		assertNotSame(first, third);
		advance(5000);
		assertSame(first, quad.texture());
	}

	/** A script's onPreSwitch picks each effect through preSwitch(i), first frame included. */
	@Test
	public void onPreSwitchPicksTheEffect() throws Exception {
		load("gvar n = 0;\nfunction onPreSwitch() {\n    n = n + 1;\n"
				+ "    slides.preSwitch(n);\n}\n");
		SceneNode quad = TestThemes.widget("slides").getEngineObject().getChildAt(0);
		TestThemes.frames(1);
		RenderTexture first = quad.texture();
		assertEquals(1f, TestThemes.num("n"), 0f);
		advance(2500);
		// n = 1: ScaleUp, half way.
		assertEquals(1.15f, quad.scale().x, 1e-4f);
		advance(2500);
		assertEquals(2f, TestThemes.num("n"), 0f);
		assertNotSame(first, quad.texture());
		advance(2500);
		// n = 2: ScaleDown, half way back from 1.3.
		assertEquals(1.15f, quad.scale().x, 1e-4f);
	}
}
