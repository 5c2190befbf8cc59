package com.engine.parser.core.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.engine.parser.TestThemes;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.ThemeEngineHolder;
import com.engine.parser.core.ThemeEngineHolder2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeLoaderTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	private String path(String name) {
		return new File(TestThemes.root(), "theme/" + name).getAbsolutePath();
	}

	/**
	 * Every file under ROOT/theme is found by its relative path and its bare name (a file at the
	 * top keeps its own name); lookups try type/id, then id.
	 */
	@Test
	public void resourceLookups() throws Exception {
		ThemeEngine engine = TestThemes.load(TestThemes.wallpaper("<RootGroup name=\"scene\"/>"),
				"a.png", null, "live_images/a.png", null, "img/x.png", null, "x.png", null);
		// The first layer is the test root directory itself.
		assertEquals(TestThemes.root().getAbsolutePath(), ThemeEngineHolder2.getInstance().getLayers().get(0));
		assertEquals(path("live_images/a.png"), engine.getLiveImagePath("a.png"));
		// a.png exists at the top and under live_images/; a model lookup gives the top one.
		assertEquals(path("a.png"), engine.getModelPath("a.png"));
		// A bare name matches the top-level x.png, not img/x.png.
		assertEquals(path("x.png"), engine.getModelPath("x.png"));
		assertEquals(path("img/x.png"), engine.getModelPath("img/x.png"));
		// An unknown name gives null from both lookups, not an exception.
		assertNull(engine.getModelPath("none.png"));
		assertNotNull(engine.loadModelBitmap("x.png"));
		assertNull(engine.loadModelBitmap("none.png"));
	}

	/**
	 * A theme already in ROOT/theme is kept (the shipped one is not copied over it); a folder with
	 * no theme loads nothing, and a theme that does not parse leaves the engine not ready.
	 */
	@Test
	public void ownThemeKeptAndMissingThemeLoadsNothing() throws Exception {
		TestThemes.load(TestThemes.wallpaper("<RootGroup name=\"scene\"/>"));
		// sun.png belongs to the shipped theme; its absence shows nothing was copied over.
		assertFalse(new File(TestThemes.root(), "theme/sun.png").exists());

		ThemeEngineHolder holder = new ThemeEngineHolder(RuntimeEnvironment.getApplication(), null);
		assertNull(ThemeLoader.loadFromFile(tmp.newFolder("none"), holder));
		// The holder is released so it does not carry over into the next steps.
		holder.release();

		// The shared holder is reset so the broken theme is not masked by the one loaded before.
		TestThemes.reset();
		// The XML stops inside an open tag and cannot parse.
		File broken = TestThemes.theme(tmp.newFolder("broken"), "<Theme name=\"t\"><Wallpaper");
		ThemeEngineHolder2.getInstance().initEngine(RuntimeEnvironment.getApplication(), broken);
		assertFalse(ThemeEngineHolder2.getInstance().isReady());
	}
}
