/*
 * Builds one theme that uses each widget tag under a single root group, with a script, and loads
 * it through TestThemes as the running wallpaper would. It then checks what the loader built: the
 * runtime class of each named element, the scene root, and which engine node each path was
 * attached to. Frames are stepped next, to check the ping-pong frame animation, the wiper's
 * settings and the effects of the script's init commands on the engine nodes. All state goes
 * through the engine singleton that TestThemes reads, so the load must come before every lookup.
 */
package com.engine.parser.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.engine.parser.TestThemes;
import com.engine.parser.particle.CameraObject;
import com.engine.parser.particle.ChildContainer;
import com.engine.parser.particle.CircleMotionWidget;
import com.engine.parser.particle.ClothSheet;
import com.engine.parser.particle.DaeModelWidget;
import com.engine.parser.particle.LineParticleNode;
import com.engine.parser.particle.OrbitObject;
import com.engine.parser.particle.ParallaxWidget;
import com.engine.parser.particle.ParticleEmitterNode;
import com.engine.parser.particle.ParticleEmitterObject;
import com.engine.parser.particle.ParticleSpeedNode;
import com.engine.parser.particle.PointParticleNode;
import com.engine.parser.particle.RippleWidget;
import com.engine.parser.particle.SceneObject;
import com.engine.parser.particle.SimpleSceneObject;
import com.engine.parser.particle.SizedWidget;
import com.engine.parser.particle.SketchCoordinateWidget;
import com.engine.parser.particle.TextWidget;
import com.engine.parser.particle.TextureWidget2;
import com.engine.parser.particle.TransformSwitcher;
import com.engine.parser.particle.WipeWaterWidget;
import com.engine.parser.particle.animation.AnimatorContainer;
import com.engine.parser.particle.animation.FrameAnimationWidget;
import com.engine.parser.shape.path.PathShape;
import com.engine.parser.theme.shape.TextShape;
import com.telbenex.launcher.theme.WallpaperRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Robolectric supplies the main looper, the application files directory and the wallpaper service
 * that TestThemes.load needs inside a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementFactoryTest {
	/**
	 * The rule resets the engine singleton, input state and script context before and after the
	 * test, so nothing loaded here carries into another test.
	 */
	@Rule
	public TestThemes tmp = new TestThemes();

	/** Job 12: every widget tag of a theme builds its widget and the theme renders. */
	@Test
	public void everyTagBuildsItsWidget() throws Exception {
		// The null after "a.png" is never read, because theme() writes its built-in image for any
		// name ending in ".png". In f.txt and p.txt each line is one 16-number matrix, and p.txt's
		// three lines differ only at index 12: 0, 10, 20.
		ThemeEngine engine = TestThemes.load(TestThemes.wallpaper(
				"<RootGroup name=\"scene\">"
				+ "<Image name=\"img\" width=\"100\" height=\"100\" texture=\"a.png\">"
				+ "<Path name=\"route\" type=\"STR\" pathStr=\"M0 0 L100 0\"/></Image>"
				+ "<FrameImage name=\"frame\" width=\"64\" height=\"64\" frameFile=\"f.txt\" animationMode=\"loop\" texture=\"a.png\"/>"
				+ "<Model name=\"obj\" modelType=\"OBJ\" modelfile=\"m.obj\" texture=\"a.png\"/>"
				+ "<Model name=\"dae\" modelType=\"DAE\" modelfile=\"m.dae\" animationMode=\"pingpong\"/>"
				+ "<Sphere name=\"ball\" radius=\"10\" columns=\"8\" rows=\"8\"/>"
				+ "<LightTail name=\"tail\"/>"
				+ "<FrameImage name=\"pong\" frameFile=\"p.txt\" animationMode=\"pingpong\" texture=\"a.png\"/>"
				+ "<FrameImage name=\"pong1\" frameFile=\"f.txt\" animationMode=\"pingpong\" texture=\"a.png\"/>"
				+ "<Group name=\"grp\"><Image name=\"inner\" width=\"10\" height=\"10\"/>"
				+ "<Path name=\"down\" type=\"STR\" pathStr=\"M0 0 L0 100\"/></Group>"
				+ "<ObjectAnimatorContainer name=\"anim\"/>"
				+ "<ParticleEmitter name=\"emit\" maximum=\"10\" survivalDuration=\"30\" size=\"4\"/>"
				+ "<ParticlePoint name=\"points\" count=\"10\" size=\"4\" duration=\"30\"/>"
				+ "<ParticleSpiral name=\"spiral\" maximum=\"10\" initcount=\"5\"/>"
				+ "<Particle2D name=\"p2d\" particlesMax=\"10\"/>"
				+ "<ParticleLines name=\"lines\" maximum=\"4\"/>"
				+ "<ImageSwitch name=\"switch\" src=\"a.png\"/>"
				+ "<WaterRipple name=\"ripple\"/>"
				+ "<ParticleTail name=\"ptail\" maximum=\"10\" survivalDuration=\"30\" size=\"4\"/>"
				+ "<ParallaxImage name=\"parallax\" width=\"2000\" height=\"1920\"/>"
				+ "<ImageWiper name=\"wiper\" width=\"400\" height=\"300\" eachInterval=\"7\" paintWidth=\"24\"/>"
				+ "<CameraPreview name=\"camera\"/>"
				+ "<Text name=\"label\" text=\"hi\"/>"
				+ "<Flag name=\"flag\"/>"
				+ "</RootGroup><Script name=\"w.bs\"/>"),
				"a.png", null,
				"f.txt", "1 0 0 0 0 1 0 0 0 0 1 0 5 0 0 1",
				"p.txt", "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1\n1 0 0 0 0 1 0 0 0 0 1 0 10 0 0 1\n1 0 0 0 0 1 0 0 0 0 1 0 20 0 0 1",
				"m.obj", "v 0 0 0\nv 10 0 0\nv 0 10 0\nf 1 2 3\n",
				"m.dae", "<COLLADA/>",
				"w.bs", "gvar mid = 0;\nfunction init() {\n"
						+ "    img.setX(120);\n"
						+ "    mid = route.getPoint(0.5);\n"
						+ "    grp.setAlpha(0.5);\n"
						+ "    anim.setAlpha(0);\n"
						+ "    label.setText(bye);\n"
						+ "    var a = new Animator(rotationZ, 0, 90, 3);\n"
						+ "    ball.addAnimator(a);\n"
						+ "}\n");
		// Tag names and the classes they build differ (Image gives SketchCoordinateWidget, Flag
		// gives ClothSheet), so this table pins that mapping; a lookup by name can fail without a
		// wrong class being built anywhere.
		Object[][] expected = {
				{ "scene", SimpleSceneObject.class }, { "img", SketchCoordinateWidget.class },
				{ "frame", FrameAnimationWidget.class }, { "pong", FrameAnimationWidget.class }, { "obj", TextureWidget2.class },
				{ "dae", DaeModelWidget.class }, { "ball", SizedWidget.class },
				{ "tail", CircleMotionWidget.class }, { "grp", ChildContainer.class },
				{ "inner", SketchCoordinateWidget.class }, { "anim", AnimatorContainer.class },
				{ "emit", ParticleSpeedNode.class }, { "points", PointParticleNode.class },
				{ "spiral", ParticleEmitterObject.class }, { "p2d", ParticleEmitterNode.class },
				{ "lines", LineParticleNode.class }, { "switch", TransformSwitcher.class },
				{ "ripple", RippleWidget.class }, { "ptail", OrbitObject.class },
				{ "parallax", ParallaxWidget.class }, { "wiper", WipeWaterWidget.class },
				{ "camera", CameraObject.class }, { "label", TextWidget.class },
				{ "flag", ClothSheet.class } };
		for (Object[] e : expected) {
			SceneObject w = TestThemes.widget((String) e[0]);
			// Using the name as the message and comparing a null class, instead of calling
			// getClass on null, makes a missing element fail with its name rather than a
			// NullPointerException.
			assertEquals((String) e[0], e[1], w == null ? null : w.getClass());
		}
		// The RootGroup element is itself the primary scene's root object, not a copy of it.
		assertSame(TestThemes.widget("scene"), engine.getPrimaryScene().getScene());
		// Paths are looked up in the path registry, not the widget registry; a path nested in an
		// Image or a Group becomes child 0 of that element's engine node.
		PathShape route = (PathShape) engine.getScriptEngine().getPathRegistry().getCommand("route");
		assertSame(route, TestThemes.widget("img").getEngineObject().getChildAt(0));
		assertSame(engine.getScriptEngine().getPathRegistry().getCommand("down"),
				TestThemes.widget("grp").getEngineObject().getChildAt(0));

		// These three frames run before any sampling, and the checks below hold whatever phase the
		// animation has reached when sampling starts.
		TestThemes.frames(3);
		// Ping-pong over three frames (x 0, 10, 20) runs 0 1 2 1 0 ...: one step a frame, each frame
		// once a turn; the transparent container left the matrix stack as it was.
		float[] x = new float[5];
		for (int i = 0; i < x.length; i++) {
			TestThemes.frames(1);
			x[i] = ((float[]) WallpaperRun.field(TestThemes.widget("pong").getEngineObject(), "AABB_MATRIX"))[12];
			// Each sampled frame moves the translation by exactly 10, so no step skips a frame or
			// stalls on one.
			assertTrue(i == 0 || Math.abs(x[i] - x[i - 1]) == 10);
		}
		assertEquals(0, MatrixStack.offset);
		// The cycle 0 1 2 1 has period four, so the fifth sample repeats the first.
		assertEquals(x[0], x[4], 0f);
		float[] turn = Arrays.copyOf(x, 4);
		Arrays.sort(turn);
		// Any four consecutive samples hold one turn; for example 10, 20, 10, 0 sorts to 0, 10,
		// 10, 20.
		assertArrayEquals(new float[] {0, 10, 10, 20}, turn, 0f);
		// The wiper takes its given size and every setting.
		assertEquals(400f, ((Quad) TestThemes.widget("wiper").getEngineObject()).width(), 0f);
		// The expected value is a boxed Integer, so this passes only if the field holds an int;
		// eachInterval="7" lands in the field named eachSeconds.
		assertEquals(24, WallpaperRun.field(TestThemes.widget("wiper").getEngineObject(), "paintWidth"));
		assertEquals(7, WallpaperRun.field(TestThemes.widget("wiper").getEngineObject(), "eachSeconds"));

		// The script's commands reached the engine nodes, its path answered by name; the image's texture loaded.
		assertEquals(120f, TestThemes.widget("img").getEngineObject().position().x, 0f);
		// getPoint(0.5) on the path M0 0 L100 0 gives the halfway point {50, 0}, which replaces
		// the global's initial 0.
		assertArrayEquals(new float[] {50f, 0f}, TestThemes.value("mid").floatArrayValue, 0f);
		// A non-zero texture id means the image was uploaded, not merely named.
		assertNotEquals(0, TestThemes.widget("img").getEngineObject().texture().getId());
		// The 2x2 image is decoded for 320 dpi, this display's is 160.
		assertEquals(1, TestThemes.widget("img").getEngineObject().texture().getWidth());
		assertEquals(0.5f, TestThemes.widget("grp").getEngineObject().alpha(), 0f);
		// The unquoted bye in the script reaches the text node as the string "bye".
		assertEquals("bye", ((TextShape) TestThemes.widget("label").getEngineObject()).getText());
		SceneObject ball = TestThemes.widget("ball");
		// After the eight frames stepped so far, the rotation has reached the animator's end value
		// of 90.
		assertEquals(90f, ball.getEngineObject().rotation().z, 1e-4f);
		// The finished animator no longer counts, so hasAnimator reports false.
		assertFalse(ball.handleCommand("hasAnimator").booleanValue);
	}
}
