package com.engine.parser.settings;

import static org.junit.Assert.assertEquals;

import com.engine.parser.TestThemes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	/**
	 * Job 11: Timer tags run their function each interval (a non-repeating one once), and a
	 * ValueInterpolator and a WaveInterpolator hand their values to the script.
	 */
	@Test
	public void timersAndInterpolatorsDriveTheScript() throws Exception {
		TestThemes.load(TestThemes.wallpaper(
				"<RootGroup name=\"scene\"><Image name=\"img\" width=\"10\" height=\"10\"/></RootGroup>"
				+ "<Timer name=\"tick\" interval=\"100\" function=\"onTick\"/>"
				+ "<Timer name=\"once\" interval=\"100\" function=\"onOnce\" repeat=\"false\"/>"
				+ "<ValueInterpolator name=\"fade\" from=\"0\" to=\"10\" duration=\"1000\"/>"
				+ "<WaveInterpolator name=\"wave\" amplitude=\"2\" period=\"800\"/>"
				+ "<Script name=\"w.bs\"/>"),
				"w.bs", "gvar ticks = 0;\ngvar ones = 0;\ngvar v = -1;\ngvar s = -1;\n"
						+ "function init() {\n    tick.start();\n    once.start();\n"
						+ "    fade.start();\n    wave.start();\n}\n"
						+ "function onTick() {\n    ticks = ticks + 1;\n}\n"
						+ "function onOnce() {\n    ones = ones + 1;\n}\n"
						+ "function onUpdate() {\n    v = fade.getValue();\n    s = wave.getValue();\n}\n");
		TestThemes.frames(1);
		assertEquals(0f, TestThemes.num("ticks"), 0f);
		assertEquals(0f, TestThemes.num("v"), 0f);
		// At time 0 neither timer has run, and both interpolators read 0.
		assertEquals(0f, TestThemes.num("s"), 1e-4f);
		// A frame each 16 ms: a timer runs at the first frame 100 ms or more after its last run.
		TestThemes.advance(96);
		assertEquals(0f, TestThemes.num("ticks"), 0f);
		TestThemes.advance(16);
		assertEquals(1f, TestThemes.num("ticks"), 0f);
		// The next run is timed from the last run at 112 ms: 96 ms later is 208, under 100 since
		// the last run; 224 ms runs it.
		TestThemes.advance(96);
		assertEquals(1f, TestThemes.num("ticks"), 0f);
		TestThemes.advance(16);
		assertEquals(2f, TestThemes.num("ticks"), 0f);
		assertEquals(1f, TestThemes.num("ones"), 0f);
		// 224 ms of 1000; the wave, amplitude 2 over 800 ms, near its peak.
		assertEquals(2.24f, TestThemes.num("v"), 1e-4f);
		assertEquals(2 * Math.sin(2 * Math.PI * 224 / 800), TestThemes.num("s"), 1e-4f);
		TestThemes.advance(1000);
		// Past its duration the interpolator holds at 10, and the one-shot timer never runs again.
		assertEquals(10f, TestThemes.num("v"), 0f);
		assertEquals(1f, TestThemes.num("ones"), 0f);
	}

	/** A timer's function may start and stop other timers while the timers are being run. */
	@Test
	public void timerStartsAndStopsOtherTimers() throws Exception {
		TestThemes.load(TestThemes.wallpaper(
				"<RootGroup name=\"scene\"/>"
				+ "<Timer name=\"kick\" interval=\"100\" function=\"onKick\" repeat=\"false\"/>"
				+ "<Timer name=\"other\" interval=\"100\" function=\"onOther\"/>"
				+ "<Timer name=\"late\" interval=\"100\" function=\"onLate\"/>"
				+ "<Script name=\"w.bs\"/>"),
				"w.bs", "gvar others = 0;\ngvar lates = 0;\n"
						+ "function init() {\n    kick.start();\n    other.start();\n}\n"
						+ "function onKick() {\n    late.start();\n    other.stop();\n}\n"
						+ "function onOther() {\n    others = others + 1;\n}\n"
						+ "function onLate() {\n    lates = lates + 1;\n}\n");
		TestThemes.frames(1);
		// At 112 ms kick runs: late starts from here and other stops.
		TestThemes.advance(112);
		TestThemes.advance(112);
		assertEquals(1f, TestThemes.num("lates"), 0f);
		// Whether other ran in the same pass as kick depends on run order, so its count is read
		// rather than fixed; it must not grow after.
		float others = TestThemes.num("others");
		TestThemes.advance(112);
		// late now runs every 112 ms.
		assertEquals(2f, TestThemes.num("lates"), 0f);
		assertEquals(others, TestThemes.num("others"), 0f);
	}
}
