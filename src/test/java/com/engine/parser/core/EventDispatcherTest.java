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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;


/**
 * Edges of EventDispatcher's polling of InputState, and the sensor queue following the engine.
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
		dispatcher.addListener(new IconDragCallback() {
			@Override
			public void onIconStartDrag() {
				log.append("drag ");
			}

			@Override
			public void onIconEndDrag() {
				log.append("dragEnd ");
			}
		});
		dispatcher.addListener(new DesktopEffectCallback() {
			@Override
			public void onDesktopEffectStart() {
				log.append("effect ");
			}

			@Override
			public void onDesktopEffectEnd() {
				log.append("effectEnd ");
			}
		});
	}

	private String take() {
		String s = log.toString().trim();
		log.setLength(0);
		return s;
	}

	/** Down on the first touching tick (even when the host saw only a move), moves while held, one up. */
	@Test
	public void touchGestureEdges() {
		dispatcher.tick();
		assertEquals("", take());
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

	/** A tap is one click and no touch; a drag is touch and no click. */
	@Test
	public void tapVersusDrag() {
		InputState.postClick(30, 40);
		dispatcher.tick();
		dispatcher.tick();
		assertEquals("click30,40", take());
		InputState.setTouch(true, 1, 0);
		dispatcher.tick();
		InputState.setTouch(true, 2, 0);
		dispatcher.tick();
		InputState.setTouch(false, 2, 0);
		dispatcher.tick();
		assertEquals("down1 move2 up2", take());
	}

	/** Drag and effect fire on their edges only; the "isIconDraging" query follows the tick. */
	@Test
	public void dragAndEffectEdges() {
		InputState.setIconDragging(true);
		assertFalse(dispatcher.handleCommand("isIconDraging").booleanValue);
		dispatcher.tick();
		assertTrue(dispatcher.handleCommand("isIconDraging").booleanValue);
		InputState.setEffectActive(true);
		dispatcher.tick();
		dispatcher.tick();
		InputState.setIconDragging(false);
		InputState.setEffectActive(false);
		dispatcher.tick();
		dispatcher.tick();
		assertEquals("drag effect dragEnd effectEnd", take());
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

	/** D7: with the rotation unchanged, every engine frame ticks the dispatcher. */
	@Test
	public void engineTicksDispatcherEveryFrame() {
		ThemeEngine engine = new ThemeEngine(RuntimeEnvironment.getApplication(), null);
		engine.getEventDispatcher().addListener(new ClickCallback() {
			@Override
			public void onClick(float x, float y) {
				log.append("click ");
			}
		});
		for (int i = 0; i < 3; i++) {
			InputState.postClick(1, 1);
			engine.checkRotation();
		}
		assertEquals("click click click", take());
	}

	/** Sensor listeners follow the engine: off while paused, back on resume, gone after release. */
	@Test
	public void sensorListenersFollowEngine() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager shadow = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		shadow.addSensor(gravity);
		File root = TestThemes.theme(tmp.getRoot(), TestThemes.layers(ScriptEventsTest.WALLPAPER),
				"wp.bs", "gvar gx = 0;\nfunction drawWallpaper() {\n}\n"
						+ "function onSensorChanged() {\n gx = onSensorChanged_sensorX;\n}\n");
		ThemeEngineHolder2 holder = ThemeEngineHolder2.getInstance();
		holder.initEngine(context, root);
		holder.updateSize(320, 480);
		assertEquals(1, shadow.getListeners().size());

		holder.pauseEngine();
		assertEquals(0, shadow.getListeners().size());
		holder.resumeEngine();
		assertEquals(1, shadow.getListeners().size());
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(gravity).setValues(new float[] {2f, 0f, 0f}).setTimestamp(1).build(), gravity);
		holder.updateSize(320, 480);
		assertEquals(2f, TestThemes.num("gx"), 0f);

		holder.destroy();
		assertEquals(0, shadow.getListeners().size());
	}
}
