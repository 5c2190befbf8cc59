package com.engine.parser.particle;

import static com.telbenex.launcher.theme.WallpaperRun.event;
import static com.telbenex.launcher.theme.WallpaperRun.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.particle.SpriteBatch;
import com.engine.parser.TestThemes;
import com.engine.parser.particle2.OrbitingSprite;
import com.engine.parser.particle2.SnowParticleLayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	/**
	 * A repeat animator plays its run the given number of times, then leaves its widget; the
	 * widget's onUpdate runs only once no animator is left.
	 */
	@Test
	public void repeatAnimatorFinishesThenOnUpdateRuns() throws Exception {
		TestThemes.load(TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><Image name=\"img\" width=\"10\" height=\"10\"><Script name=\"i.bs\"/></Image></RootGroup>"),
				"i.bs", "gvar ups = 0;\nfunction init() {\n    var r = new RepeatAnimator(x, 0, 30, 3);\n"
						+ "    img.addRepeatAnimator(r, 2);\n}\n"
						+ "function onUpdate() {\n    ups = ups + 1;\n}\n");
		SceneObject img = TestThemes.widget("img");
		TestThemes.frames(4);
		// Part way through the two runs x is 10; two frames later it has reached 30 and stays
		// there.
		assertEquals(10f, img.getPosition().x, 1e-4f);
		TestThemes.frames(2);
		assertEquals(30f, img.getPosition().x, 1e-4f);
		// The animator is gone, but this frame's onUpdate has not run yet; it first runs on the
		// next frame.
		assertEquals(0f, TestThemes.num("ups"), 0f);
		assertFalse(img.handleCommand("hasAnimator").booleanValue);
		TestThemes.frames(1);
		assertEquals(1f, TestThemes.num("ups"), 0f);
		assertEquals(30f, img.getPosition().x, 1e-4f);
	}

	/**
	 * A ParallaxImage follows the wallpaper scroll, edge to edge over offsets 0 to 1, from the x
	 * its script set.
	 */
	@Test
	public void parallaxFollowsScroll() throws Exception {
		TestThemes.load(TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><ParallaxImage name=\"far\" width=\"2000\" height=\"100\" x=\"10\"/></RootGroup>"
				+ "<Script name=\"w.bs\"/>"),
				"w.bs", "function onClick() {\n    far.setX(100);\n}\n");
		SceneObject far = TestThemes.widget("far");
		// With a 1080 width this is 460: x runs from 10 + 460 = 470 at offset 0 to -450 at offset
		// 1.
		float overhang = (2000 - ScreenMetrics.screenWidth) / 2f;
		event("offset:0");
		TestThemes.frames(1);
		assertEquals(10 + overhang, far.getPosition().x, 1e-3f);
		event("offset:1");
		TestThemes.frames(1);
		assertEquals(10 - overhang, far.getPosition().x, 1e-3f);
		// The tap's onClick runs after this frame's draw; the next draw works from its x.
		TestThemes.host.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
		TestThemes.frames(1);
		event("offset:0.5");
		TestThemes.frames(1);
		// At offset 0.5 the shift is zero, so x is exactly the script's 100, which replaced the
		// base x of 10.
		assertEquals(100, far.getPosition().x, 1e-3f);
	}

	/**
	 * A Particle2D particle, placed in the frame that emits it, lives its lifespan in frames after
	 * it, one update a frame ("plain" is no preset, so the lifespan given stays). Killing all
	 * particles, twice, while a slot is still empty frees each slot once: the refilled slots keep
	 * their particles, each scaled by its start (x) and end (y) size scales. A booster particle
	 * started on the y axis far below the origin flies on, and its emitter keeps its configured speed.
	 */
	@Test
	public void particleLivesItsLifespan() throws Exception {
		TestThemes.load(TestThemes.wallpaper("<RootGroup name=\"scene\"><Particle2D name=\"p2d\" particlesMax=\"1\" "
				+ "particleLifespan=\"20\" particleType=\"plain\"/>"
				+ "<Particle2D name=\"k\" particlesMax=\"4\" particleLifespan=\"100\" particleType=\"plain\" "
				+ "particleStartSizeScale=\"2\" particleEndSizeScale=\"3\"/>"
				+ "<Particle2D name=\"boost\" particlesMax=\"1\" emitterCount=\"1\" particleType=\"booster\"/></RootGroup>"
				+ "<Script name=\"w.bs\"/>"),
				"w.bs", "function init() {\n    boost.startEmitter(0, -900);\n}\n"
						+ "function onClick() {\n    k.killAllParticleItems(false);\n    k.killAllParticleItems(false);\n}\n");
		TestThemes.frames(1);
		// Slot 0 of p2d holds the particle emitted on the frame just stepped.
		OrbitingSprite particle = particle("p2d", 0);
		TestThemes.frames(1);
		// The tap's step runs first; its onClick kills after the next frame, three slots used.
		TestThemes.host.onCommand(WallpaperManager.COMMAND_TAP, 0, 0, 0, null, false);
		TestThemes.frames(6);
		OrbitingSprite[] refilled = {particle("k", 0), particle("k", 1), particle("k", 2), particle("k", 3)};
		// Counting 1 + 6 + 13, this is 20 frames after the emitting frame; with lifespan 20, the
		// particle is still alive.
		TestThemes.frames(13);
		assertFalse(particle.isFinished());
		for (int i = 0; i < refilled.length; i++) {
			// The second kill freed no slot a second time, so each refilled slot keeps the same
			// particle.
			assertSame(refilled[i], particle("k", i));
			assertFalse(refilled[i].isFinished() || refilled[i].isRecycled());
			// scaleY holds the end size scale 3.
			assertEquals(3f, (Float) field(field(refilled[i], "sprite"), "scaleY"), 0f);
		}
		assertFalse(particle("boost", 0).isFinished());
		// The booster's flight leaves its emitter at the configured speed 0.5.
		assertEquals(0.5f, (Float) field(field(TestThemes.widget("boost"), "emitter"), "velocityY"), 0f);
		TestThemes.frames(1);
		// The 21st frame after emission finishes the particle.
		assertTrue(particle.isFinished());
	}

	/**
	 * Slot i of the widget's first child SpriteBatch, read through the sprite's behavior.
	 */
	private static OrbitingSprite particle(String widget, int slot) {
		SpriteBatch sprites = (SpriteBatch) TestThemes.widget(widget).getEngineObject().getChildAt(0);
		return (OrbitingSprite) sprites.getSprite(slot).getBehavior();
	}

	/** A ParticleSpiral spawns once per interval: at createSpeed 60, one sprite every second frame. */
	@Test
	public void spiralSpawnsOncePerInterval() throws Exception {
		TestThemes.load(TestThemes.wallpaper("<RootGroup name=\"scene\">"
				+ "<ParticleSpiral name=\"spiral\" maximum=\"40\" initcount=\"10\" createSpeed=\"60\"/></RootGroup>"));
		SpriteBatch batch = ((SnowParticleLayer) TestThemes.widget("spiral").getEngineObject()).getGroup();
		TestThemes.frames(10);
		int spawned = 0;
		for (int i = 0; i < batch.getSpriteCount(); i++) {
			spawned += batch.getSprite(i).getBehavior() != null ? 1 : 0;
		}
		// The 10 sprites from initcount, plus one every second frame over 10 frames: 10 + 5 = 15.
		assertEquals(15, spawned);
	}
}
