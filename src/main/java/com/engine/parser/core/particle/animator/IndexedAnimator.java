package com.engine.parser.core.particle.animator;

/**
 * An animator whose start is delayed by its index times a per-index delay, so objects sharing
 * one script can start one after another.
 */
public class IndexedAnimator extends Animator {

	private final float delayPerIndex;
	/**
	 * Frames still to wait before the first update.
	 */
	private int delay = 0;

	public IndexedAnimator(String property, float from, float to, float frames, float delayPerIndex) {
		super(property, from, to, frames);
		this.delayPerIndex = delayPerIndex;
	}

	public void setIndex(int index) {
		// The cast truncates: index 3 with 2.5 frames per index waits 7 frames. A zero or negative
		// product leaves no wait.
		delay = (int) (index * delayPerIndex);
	}

	@Override
	public void update() {
		// Once cancelled, the remaining wait is skipped and the base update runs at once.
		if (delay > 0 && !cancelled) {
			delay--;
			return;
		}
		super.update();
	}
}
