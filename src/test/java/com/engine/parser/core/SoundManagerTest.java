/*
 * Loads a theme whose script plays sounds by file name during init, then checks which paths
 * reached the engine's SoundPool, through Robolectric's shadow, and what stream ids the script got
 * back.
 */
package com.engine.parser.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.engine.parser.TestThemes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	/**
	 * Job 15: a script plays a theme sound by its file name (looping when asked); an unknown name
	 * or a file that is not a sound plays nothing and gives stream id 0.
	 */
	@Test
	public void scriptPlaysThemeSoundByName() throws Exception {
		// Files are given as path and content pairs, and a.png is given as null; the script names
		// sound files unquoted and passes 1 as the second argument for ding.ogg.
		ThemeEngine engine = TestThemes.load(TestThemes.wallpaper(
				"<RootGroup name=\"scene\"/><Script name=\"w.bs\"/>"),
				"sfx/ding.ogg", "OggS", "a.png", null,
				"w.bs", "gvar none = 1;\ngvar pic = 1;\nfunction init() {\n    SoundManager.play(ding.ogg, 1);\n"
						+ "    none = SoundManager.play(missing.ogg);\n    pic = SoundManager.play(a.png);\n}\n");
		// One frame runs init, which makes all three play calls.
		TestThemes.frames(1);
		// The pool is a private field, read by reflection so that its shadow can list playbacks by
		// path.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(engine.getSoundManager(), "soundPool"));
		String path = new File(TestThemes.root(), "theme/sfx/ding.ogg").getAbsolutePath();
		assertTrue(pool.wasPathPlayed(path));
		assertEquals(1, pool.getPathPlaybacks(path).size());
		// The second argument 1 becomes SoundPool loop -1, which repeats without end.
		assertEquals(-1, pool.getPathPlaybacks(path).get(0).loop);
		assertFalse(pool.wasPathPlayed(new File(TestThemes.root(), "theme/a.png").getAbsolutePath()));
		// Both variables start at 1, so reading 0 shows that the failed plays returned 0.
		assertEquals(0f, TestThemes.num("none"), 0f);
		assertEquals(0f, TestThemes.num("pic"), 0f);
	}
}
