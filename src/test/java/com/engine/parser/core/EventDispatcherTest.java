/*
 * Checks that the "isIconDraging" command reports the icon-drag flag, which is held statically in
 * InputState, as it was copied at the dispatcher's last tick, so a change shows only after the
 * next tick.
 */
package com.engine.parser.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.engine.parser.TestThemes;
import com.engine.parser.core.cache.FileCache;
import com.engine.parser.core.state.InputState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
	@Rule
	public TestThemes tmp = new TestThemes();

	/** The "isIconDraging" query answers the drag state of the last tick. */
	@Test
	public void dragQueryFollowsTick() {
		EventDispatcher dispatcher = new EventDispatcher(new FileCache(null));
		InputState.setIconDragging(true);
		// The flag is already set, but there has been no tick yet, so the query still answers
		// false.
		assertFalse(dispatcher.handleCommand("isIconDraging").booleanValue);
		dispatcher.tick();
		assertTrue(dispatcher.handleCommand("isIconDraging").booleanValue);
		InputState.setIconDragging(false);
		// Clearing the flag likewise needs a tick before the answer turns false.
		dispatcher.tick();
		assertFalse(dispatcher.handleCommand("isIconDraging").booleanValue);
	}
}
