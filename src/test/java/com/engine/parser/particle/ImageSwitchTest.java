package com.engine.parser.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.cmcm.gl.engine.types.RenderTexture;
import com.engine.parser.TestThemes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSwitchTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	private void load(String script) throws Exception {
		TestThemes.load(TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><ImageSwitch name=\"slides\" src=\"a.png,b.png,c.png\">"
				+ (script != null ? "<Script name=\"s.bs\"/>" : "") + "</ImageSwitch></RootGroup>"),
				"a.png", null, "b.png", null, "c.png", null, "s.bs", script != null ? script : "");
	}

	/**
	 * Job 13: without onPreSwitch the switch shows each source for one period (5 s; frames come
	 * each 16 ms, so the switch is at the first at or past it) and then moves to the next image
	 * with the next effect (ScaleUp zooms 1 -> 1.3), wrapping around.
	 */
	@Test
	public void stepsThroughImagesAndEffects() throws Exception {
		load(null);
		SceneNode quad = TestThemes.widget("slides").getEngineObject().getChildAt(0);
		TestThemes.frames(1);
		RenderTexture first = quad.texture();
		assertEquals(1f, quad.scale().x, 0f);
		// 5000 / 16 = 312.5, so the switch comes at frame 313, i.e. 313 * 16 = 5008 ms.
		TestThemes.advance(5008);
		RenderTexture second = quad.texture();
		assertNotSame(first, second);
		// The new image's ScaleUp starts from scale 1.
		assertEquals(1f, quad.scale().x, 1e-4f);
		// 2496 ms is about half of 5000, so the scale is 1 + 0.3 * 0.4992 ≈ 1.15.
		TestThemes.advance(2496);
		assertEquals(1.15f, quad.scale().x, 1e-3f);
		assertSame(second, quad.texture());
		// 2496 + 2512 = 5008 ms since the last switch, so the third image shows.
		TestThemes.advance(2512);
		RenderTexture third = quad.texture();
		assertNotSame(second, third);
		assertNotSame(first, third);
		// One more period wraps around to the first texture.
		TestThemes.advance(5008);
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
		// onPreSwitch has already run once for the image shown on the first frame.
		assertEquals(1f, TestThemes.num("n"), 0f);
		TestThemes.advance(2496);
		// n = 1: ScaleUp, half way.
		assertEquals(1.15f, quad.scale().x, 1e-3f);
		TestThemes.advance(2512);
		// 2496 + 2512 = 5008 ms after the first frame, the switch calls onPreSwitch a second time.
		assertEquals(2f, TestThemes.num("n"), 0f);
		assertNotSame(first, quad.texture());
		TestThemes.advance(2496);
		// n = 2: ScaleDown, half way back from 1.3.
		assertEquals(1.15f, quad.scale().x, 1e-3f);
	}
}
