package com.engine.parser.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.engine.parser.TestThemes;
import com.engine.parser.core.cache.FileCache;
import com.engine.parser.core.state.InputState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;



/**
 * Edges of EventDispatcher's polling of InputState, and the sensor listeners following the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	private final StringBuilder log = new StringBuilder();
	private EventDispatcher dispatcher;

	@Before
	public void setUp() {
		dispatcher = new EventDispatcher(new FileCache(null));
		dispatcher.addListener(new TouchCallback() {
			@Override
			public void onTouchDown(float x, float y) {
				log.append("down" + (int) x + " ");
			}

			@Override
			public void onTouchMove(float x, float y) {
				log.append("move" + (int) x + " ");
			}

			@Override
			public void onTouchUp(float x, float y) {
				log.append("up" + (int) x + " ");
			}
		});
		dispatcher.addListener(new ClickCallback() {
			@Override
			public void onClick(float x, float y) {
				log.append("click" + (int) x + "," + (int) y + " ");
			}
		});
	}

	private String take() {
		String s = log.toString().trim();
		log.setLength(0);
		return s;
	}

	/** A tap is one click and no touch; a touch is down on its first tick, moves while held, one up and no click. */
	@Test
	public void touchGestureEdges() {
		dispatcher.tick();
		assertEquals("", take());
		InputState.postClick(30, 40);
		dispatcher.tick();
		dispatcher.tick();
		assertEquals("click30,40", take());
		// A move reported without a down starts the gesture.
		InputState.setTouch(true, 5, 0);
		dispatcher.tick();
		assertEquals("down5", take());
		dispatcher.tick();
		InputState.setTouch(true, 7, 0);
		dispatcher.tick();
		assertEquals("move5 move7", take());
		InputState.setTouch(false, 9, 0);
		dispatcher.tick();
		dispatcher.tick();
		assertEquals("the up ends the gesture once, at the up position", "up9", take());
		// A new press is a new gesture.
		InputState.setTouch(true, 3, 0);
		dispatcher.tick();
		assertEquals("down3", take());
	}

	/** The "isIconDraging" query answers the drag state of the last tick. */
	@Test
	public void dragQueryFollowsTick() {
		InputState.setIconDragging(true);
		assertFalse(dispatcher.handleCommand("isIconDraging").booleanValue);
		dispatcher.tick();
		assertTrue(dispatcher.handleCommand("isIconDraging").booleanValue);
		InputState.setIconDragging(false);
		dispatcher.tick();
		assertFalse(dispatcher.handleCommand("isIconDraging").booleanValue);
	}

	/** Scheduled tasks run on every tick until removed; an id reused replaces the task. */
	@Test
	public void scheduledTasksRunEveryTick() {
		dispatcher.scheduleTask(1, new Runnable() {
			@Override
			public void run() {
				log.append("a ");
			}
		});
		dispatcher.tick();
		dispatcher.tick();
		dispatcher.scheduleTask(1, new Runnable() {
			@Override
			public void run() {
				log.append("b ");
			}
		});
		dispatcher.tick();
		dispatcher.removeDelayedTask(1);
		dispatcher.tick();
		assertEquals("a a b", take());
	}

	/** Sensor listeners follow the engine: off while paused, back on resume, gone after release. */
	@Test
	public void sensorListenersFollowEngine() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager shadow = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		shadow.addSensor(gravity);
		TestThemes.load(tmp.getRoot(), TestThemes.layers(ScriptEventsTest.WALLPAPER),
				"wp.bs", "gvar gx = 0;\nfunction onSensorChanged() {\n gx = 1;\n}\n");
		ThemeEngineHolder2 holder = ThemeEngineHolder2.getInstance();
		TestThemes.frames(1);
		assertEquals(1, shadow.getListeners().size());

		holder.pauseEngine();
		assertEquals(0, shadow.getListeners().size());
		holder.resumeEngine();
		assertEquals(1, shadow.getListeners().size());
		holder.destroy();
		assertEquals(0, shadow.getListeners().size());
	}
}
