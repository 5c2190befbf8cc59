package com.engine.parser.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.particle.SpriteBatch;
import com.engine.parser.TestThemes;
import com.engine.parser.core.state.InputState;
import com.engine.parser.particle2.SnowParticleLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	private static void touch(float worldX, float worldY) {
		InputState.setTouch(true, ScreenMetrics.originX + worldX, ScreenMetrics.originY - worldY);
		TestThemes.frames(1);
		InputState.setTouch(false, 0, 0);
		TestThemes.frames(1);
	}

	/**
	 * A touch hits a widget through the model matrix of its last draw, its group's offset and
	 * its own rotation included.
	 */
	@Test
	public void hitTestFollowsTheDrawnTransform() throws Exception {
		TestThemes.load(tmp.getRoot(), TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><Group name=\"holder\" x=\"100\">"
				+ "<Image name=\"bar\" width=\"200\" height=\"20\" y=\"50\"><Script name=\"bar.bs\"/></Image>"
				+ "</Group></RootGroup>"),
				"bar.bs", "gvar downs = 0;\nfunction init() {\n    bar.setRotationZ(90);\n}\n"
						+ "function onTouchDown() {\n    downs = downs + 1;\n}\n");
		TestThemes.frames(1);
		touch(100, 130);
		assertEquals(1f, TestThemes.num("downs"), 0f);
		// Inside the bar as it would lie unrotated and unshifted: no hit.
		touch(80, 50);
		touch(180, 50);
		assertEquals(1f, TestThemes.num("downs"), 0f);
	}

	/**
	 * A repeat animator plays its run the given number of times, then leaves its widget; the
	 * widget's onUpdate runs only once no animator is left.
	 */
	@Test
	public void repeatAnimatorFinishesThenOnUpdateRuns() throws Exception {
		TestThemes.load(tmp.getRoot(), TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><Image name=\"img\" width=\"10\" height=\"10\"><Script name=\"i.bs\"/></Image></RootGroup>"),
				"i.bs", "gvar ups = 0;\nfunction init() {\n    var r = new RepeatAnimator(x, 0, 30, 3);\n"
						+ "    img.addRepeatAnimator(r, 2);\n}\n"
						+ "function onUpdate() {\n    ups = ups + 1;\n}\n");
		SceneObject img = TestThemes.widget("img");
		TestThemes.frames(4);
		assertEquals(10f, img.getPosition().x, 1e-4f);
		TestThemes.frames(2);
		assertEquals(30f, img.getPosition().x, 1e-4f);
		assertEquals(0f, TestThemes.num("ups"), 0f);
		assertFalse(img.handleCommand("hasAnimator").booleanValue);
		TestThemes.frames(1);
		assertEquals(1f, TestThemes.num("ups"), 0f);
		assertEquals(30f, img.getPosition().x, 1e-4f);
	}

	/** A ParallaxImage follows the wallpaper scroll: edge to edge over offsets 0 to 1. */
	@Test
	public void parallaxFollowsScroll() throws Exception {
		TestThemes.load(tmp.getRoot(), TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><ParallaxImage name=\"far\" width=\"2000\" height=\"100\" x=\"10\"/></RootGroup>"));
		SceneObject far = TestThemes.widget("far");
		float overhang = (2000 - ScreenMetrics.screenWidth) / 2f;
		TestThemes.frames(1, 0f);
		assertEquals(10 + overhang, far.getPosition().x, 1e-3f);
		TestThemes.frames(1, 1f);
		assertEquals(10 - overhang, far.getPosition().x, 1e-3f);
		TestThemes.frames(1, 0.5f);
		assertEquals(10, far.getPosition().x, 1e-3f);
	}

	/** A ParticleSpiral spawns once per interval: at createSpeed 60, one sprite every second frame. */
	@Test
	public void spiralSpawnsOncePerInterval() throws Exception {
		TestThemes.load(tmp.getRoot(), TestThemes.wallpaper("<RootGroup name=\"scene\">"
				+ "<ParticleSpiral name=\"spiral\" maximum=\"40\" initcount=\"10\" createSpeed=\"60\"/></RootGroup>"));
		SpriteBatch batch = ((SnowParticleLayer) TestThemes.widget("spiral").getEngineObject()).getGroup();
		TestThemes.frames(10);
		int spawned = 0;
		for (int i = 0; i < batch.getSpriteCount(); i++) {
			spawned += batch.getSprite(i).getBehavior() != null ? 1 : 0;
		}
		assertEquals(15, spawned);
	}
}
