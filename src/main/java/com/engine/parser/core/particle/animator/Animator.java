package com.engine.parser.core.particle.animator;

import com.engine.parser.particle.SceneObject;

/**
 * Moves one property of a scene object linearly from a start to an end value over a number of
 * frames, then removes itself from its target.
 */
public class Animator {

	protected final String property;
	protected final float from;
	protected final float to;
	protected final int frames;
	protected SceneObject target;
	/**
	 * Frames already played in the current run.
	 */
	protected int frame = 0;
	protected boolean cancelled = false;

	/**
	 * property is one of x, y, z, rotationX/Y/Z, scaleX/Y/Z or alpha; frames below 1 count as 1.
	 */
	public Animator(String property, float from, float to, float frames) {
		this.property = property;
		this.from = from;
		this.to = to;
		// Truncated, then at least 1: 2.9 frames runs 2 and 0.5 runs 1, so update never divides by
		// zero.
		this.frames = Math.max(1, (int) frames);
	}

	public void setTarget(SceneObject target) {
		this.target = target;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Called once per frame while the target is visible.
	 */
	public void update() {
		// A cancelled animator keeps its last value and never reaches onEnd, so it stays on its
		// target.
		if (cancelled) {
			return;
		}
		frame++;
		// frame is incremented first, so the first update already moves. From 0 to 10 over 4
		// frames gives 2.5, 5, 7.5, then exactly 10.
		apply(from + (to - from) * frame / frames);
		if (frame >= frames) {
			onEnd();
		}
	}

	/**
	 * Called after the last frame; the removal is queued by the target until its frame ends.
	 */
	protected void onEnd() {
		target.removeAnimator(this);
	}

	protected void apply(float value) {
		// Unknown property names change nothing.
		if ("x".equals(property)) {
			target.getPosition().x = value;
		} else if ("y".equals(property)) {
			target.getPosition().y = value;
		} else if ("z".equals(property)) {
			target.getPosition().z = value;
		} else if ("rotationX".equals(property)) {
			target.getRotation().x = value;
		} else if ("rotationY".equals(property)) {
			target.getRotation().y = value;
		} else if ("rotationZ".equals(property)) {
			target.getRotation().z = value;
		} else if ("scaleX".equals(property)) {
			target.getScale().x = value;
		} else if ("scaleY".equals(property)) {
			target.getScale().y = value;
		} else if ("scaleZ".equals(property)) {
			target.getScale().z = value;
		} else if ("alpha".equals(property)) {
			target.setAlpha(value);
		}
	}
}
