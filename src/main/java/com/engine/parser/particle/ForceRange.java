package com.engine.parser.particle;

/**
 * Holds a random force interval for one cloth axis; all zero means inactive.
 */
class ForceRange {
	final ClothSheet owner;
	public float range;
	public float max;

	public ForceRange(ClothSheet sh, float start, float end) {
		owner = sh;
		range = 0;
		max = 0;
		setRange(start, end);
	}

	public ForceRange(ClothSheet sh) {
		owner = sh;
		range = 0;
		max = 0;
	}

	public void reset() {
		range = 0;
		max = 0;
	}

	public void setRange(float start, float end) {
		range = Math.abs(start - end);
		max = Math.max(start, end);
	}

	public float sample() {
		// Math.random is below 1, so setRange(2, 5) yields values in (2, 5].
		return max - (float) (Math.random() * range);
	}

	public boolean isActive() {
		return range != 0 || max != 0;
	}
}
