/*
 * Plays a sequence of per-frame 4x4 matrices on top of the object's own placement: when a frame
 * list is set, each drawMVPMatrix call applies translate, rotate and scale to the matrix stack and
 * then multiplies in the current frame's matrix. It uploads the resulting MVP to the shader and
 * then advances frameIndex according to the play mode, so each draw shows one frame. Without a
 * frame list it draws as a plain SceneObject.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.matrix.MatrixStack;

import java.util.ArrayList;

public class FrameAnimation extends SceneObject {

	public static final int MODE_CLAMP = 0;
	public static final int MODE_LOOP = 1;
	public static final int MODE_PING_PONG = 2;

	/**
	 * Each element is cast to float[] and used as a 4x4 matrix, so it needs at least 16 values,
	 * and frameIndex must stay within the list or the draw throws.
	 */
	private ArrayList frames;
	private int frameIndex = 0;
	private int playMode = MODE_CLAMP;

	private boolean forward = true;

	private float[] frameMatrix = new float[16];

	public FrameAnimation(int width, int height) {
		super(width, height, true, true, false);
	}

	public FrameAnimation(int width, int height, ArrayList frames) {
		super(width, height, true, true, false);
		this.setFrames(frames);
	}

	public void resetFrame() {
		this.frameIndex = 0;
	}
	
	/**
	 * The index is not range-checked here, so a value outside the list fails on the next draw.
	 */
	public void setFrameIndex(int index) {
		this.frameIndex = index;
	}

	public void setFrames(ArrayList frames) {
		this.frames = frames;
	}

	public void setPlayMode(int pMode) {
		this.playMode = pMode;
	}

	@Override
	public void drawMVPMatrix() {
		if (frames != null) {
			MatrixStack.translate(position().x, position().y, position().z);

			MatrixStack.rotate(rotation().x, 1, 0, 0);
			MatrixStack.rotate(rotation().y, 0, 1, 0);
			MatrixStack.rotate(rotation().z, 0, 0, 1);
			// The scale unit multiplies every axis, so a scale of 2 with a unit of 0.5 draws at
			// size 1.
			if(this.getScaleUnit()!=1){
				MatrixStack.scale(scale().x*this.getScaleUnit(), scale().y*this.getScaleUnit(), scale().z*this.getScaleUnit());	
			}else{
				MatrixStack.scale(scale().x, scale().y, scale().z);
			}

			float[] frameM = (float[]) frames.get(frameIndex);

			// The frame matrix is post-multiplied onto the top of the stack and written back, so
			// anything drawn after this in the same stack level inherits the frame transform.
			Matrix.multiplyMM(frameMatrix, 0, MatrixStack.matrices, MatrixStack.offset, frameM, 0);
			System.arraycopy(frameMatrix, 0, MatrixStack.matrices, MatrixStack.offset, 16);

			Matrix.multiplyMM(MatrixStack.mvpMatrix, 0, MatrixStack.projectionMatrix, 0, frameMatrix, 0);
			// The MVP is kept in AABB_MATRIX as well as being uploaded.
			System.arraycopy(MatrixStack.mvpMatrix, 0, AABB_MATRIX, 0, 16);
			GLES20.glUniformMatrix4fv(mShader.muMVPMatrixHandle, 1, false, MatrixStack.mvpMatrix, 0);

			// With three frames, clamp mode shows 0, 1, 2, 2, 2 and so on, holding the last frame.
			if (playMode == MODE_CLAMP) {
				this.frameIndex++;
				if (this.frameIndex == frames.size()) {
					this.frameIndex = frames.size() - 1;
				}
			} else if (this.playMode == MODE_LOOP) {
				this.frameIndex++;
				if (this.frameIndex == frames.size()) {
					this.frameIndex = 0;
				}
			} else if (this.playMode == MODE_PING_PONG) {
				// With three frames, the shown indices run 0, 1, 2, 1, 0, 1, 2: reaching size
				// flips direction and steps back two, and reaching 0 while going backward flips it
				// again; a single frame stays at 0.
				if (frameIndex < frames.size() && forward) {
					this.frameIndex++;
				} else if (frameIndex > 0 && !forward) {
					this.frameIndex--;
				}

				if (this.frameIndex == frames.size()) {
					this.forward = false;
					this.frameIndex = Math.max(this.frameIndex - 2, 0);
				}
				if (this.frameIndex == 0 && !forward) {
					this.forward = true;
				}
			}
		} else {
			super.drawMVPMatrix();
		}

	}
}
