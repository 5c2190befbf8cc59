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
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ThemeLoaderTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	private String path(String name) {
		return new File(tmp.getRoot(), "theme/" + name).getAbsolutePath();
	}

	/**
	 * Every file under ROOT/theme is keyed by its relative path and its bare name (a file at the
	 * top keeps its own name); lookups try type/id, then id.
	 */
	@Test
	public void resourceMapKeysAndLookups() throws Exception {
		ThemeEngine engine = TestThemes.load(tmp.getRoot(),
				TestThemes.wallpaper("<RootGroup name=\"scene\"/>"),
				"a.png", null, "live_images/a.png", null, "img/x.png", null, "x.png", null);
		assertEquals(tmp.getRoot().getAbsolutePath(), ThemeEngineHolder2.getInstance().getLayers().get(0));
		HashMap map = (HashMap) ThemeEngineHolder2.getInstance().getLayers().get(2);
		assertEquals(path("img/x.png"), map.get("img/x.png"));
		assertEquals(path("x.png"), map.get("x.png"));
		assertEquals(path("a.png"), map.get("a.png"));
		assertEquals(path("theme.xml"), map.get("theme.xml"));

		assertEquals(path("live_images/a.png"), engine.getLiveImagePath("a.png"));
		assertEquals(path("a.png"), engine.getModelPath("a.png"));
		assertNull(engine.getModelPath("none.png"));
		assertNotNull(engine.loadModelBitmap("x.png"));
		assertNull(engine.loadModelBitmap("none.png"));
	}

	/** A theme already in ROOT/theme is kept (the shipped one is not copied over it); a folder with no theme loads nothing. */
	@Test
	public void ownThemeKeptAndMissingThemeLoadsNothing() throws Exception {
		File own = tmp.newFolder("own");
		TestThemes.load(own, TestThemes.wallpaper("<RootGroup name=\"scene\"/>"));
		assertFalse(new File(own, "theme/sun.png").exists());

		ThemeEngineHolder holder = new ThemeEngineHolder(RuntimeEnvironment.getApplication(), null);
		assertNull(ThemeLoader.loadFromFile(tmp.newFolder("none"), holder));
		holder.release();
	}
}
