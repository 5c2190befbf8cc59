package com.engine.parser.core.particle.camera;

import com.cmcm.gl.engine.c3dengine.scene.Quad;

/**
 * Stand-in for the camera-preview node: it stores the preview settings and a running flag and
 * opens no device camera, so the quad shows nothing of its own.
 */
public class CameraController extends Quad {

	private final int previewWidth;
	private final int previewHeight;
	/**
	 * Passed as false by every caller; its meaning is not known.
	 */
	private final boolean flag;
	private boolean frontCamera;
	private final int maxFps;
	private String colorEffect;
	private boolean running = false;
	/**
	 * Quarter turns applied to the preview, 0..3.
	 */
	private int rotation = 0;

	public CameraController(int previewWidth, int previewHeight, boolean flag, boolean isFront,
			int maxFps, String colorEffect) {
		// The quad takes the preview width and height as its own size.
		super(previewWidth, previewHeight);
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.flag = flag;
		this.frontCamera = isFront;
		this.maxFps = maxFps;
		this.colorEffect = colorEffect;
	}

	public void pause() {
		running = false;
	}

	public void resume() {
		// Only the flag changes; no other state is touched.
		running = true;
	}

	public void setFrontCamera(boolean front) {
		// Only the stored choice changes; the rotation and quad are left as they are.
		frontCamera = front;
	}

	/**
	 * Turns the preview a quarter turn further.
	 */
	public void rotate() {
		// Wrapping after 3 makes the z angle step through 0, 90, 180 and 270 degrees, then back to
		// 0.
		rotation = (rotation + 1) % 4;
		rotation().z = rotation * 90f;
	}

	/**
	 * Takes a Camera.Parameters effect name such as "none", "mono" or "sepia".
	 */
	public void setColorEffect(String effect) {
		colorEffect = effect;
	}

	/**
	 * Without a device camera there is nothing to capture.
	 */
	public void takePicture() {
	}
}
