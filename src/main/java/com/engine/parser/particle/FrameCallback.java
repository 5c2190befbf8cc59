package com.engine.parser.particle;

/**
 * represents a draw callback.
 */
public interface FrameCallback {

	/**
	 * callback invoked after the parent object is drawn and before its
	 * children are drawn.
	 */
	void onFrame();
}
