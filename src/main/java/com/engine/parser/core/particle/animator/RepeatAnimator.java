package com.engine.parser.core.particle.animator;

/**
 * An animator that plays its run a given number of times before removing itself.
 */
public class RepeatAnimator extends Animator {

	private int repeatCount = 1;
	private int played = 0;

	public RepeatAnimator(String property, float from, float to, float frames) {
		super(property, from, to, frames);
	}

	public void setRepeatCount(int count) {
		repeatCount = count;
		// Resetting the played count makes the new count apply from the start.
		played = 0;
	}

	@Override
	protected void onEnd() {
		played++;
		// Rewinding to frame 0 replays the run. A count of 0 or less still plays once, because
		// played is already 1 here.
		if (played < repeatCount) {
			frame = 0;
		} else {
			super.onEnd();
		}
	}
}
