package com.engine.parser.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.engine.parser.TestThemes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Job 11: Timer tags run their function each interval (a non-repeating one once), and a
	 * ValueInterpolator and a WaveInterpolator hand their values to the script.
	 */
	@Test
	public void timersAndInterpolatorsDriveTheScript() throws Exception {
		TestThemes.load(tmp.getRoot(), TestThemes.wallpaper(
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
		assertEquals(0f, TestThemes.num("s"), 1e-4f);
		advance(100);
		TestThemes.frames(1);
		assertEquals(1f, TestThemes.num("ticks"), 0f);
		advance(50);
		TestThemes.frames(1);
		assertEquals(1f, TestThemes.num("ticks"), 0f);
		advance(50);
		TestThemes.frames(1);
		assertEquals(2f, TestThemes.num("ticks"), 0f);
		assertEquals(1f, TestThemes.num("ones"), 0f);
		// 200 ms of 1000: a fifth of the way; a quarter of the wave's period: its peak.
		assertEquals(2f, TestThemes.num("v"), 1e-4f);
		assertEquals(2f, TestThemes.num("s"), 1e-4f);
		advance(1000);
		TestThemes.frames(1);
		assertEquals(10f, TestThemes.num("v"), 0f);
		assertEquals(3f, TestThemes.num("ticks"), 0f);
		assertEquals(1f, TestThemes.num("ones"), 0f);
	}

	/** A timer's function may start and stop other timers while the timers are being run. */
	@Test
	public void timerStartsAndStopsOtherTimers() throws Exception {
		TestThemes.load(tmp.getRoot(), TestThemes.wallpaper(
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
		advance(100);
		TestThemes.frames(1);
		advance(100);
		TestThemes.frames(1);
		assertEquals(1f, TestThemes.num("lates"), 0f);
		float others = TestThemes.num("others");
		advance(100);
		TestThemes.frames(1);
		assertEquals(2f, TestThemes.num("lates"), 0f);
		assertEquals(others, TestThemes.num("others"), 0f);
	}
}
