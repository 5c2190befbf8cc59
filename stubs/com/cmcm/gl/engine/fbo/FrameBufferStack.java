/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.fbo;

import com.cmcm.gl.engine.types.RenderTexture;

import java.util.ArrayList;

/** The stack of bound render targets; binding itself is a no-op. */
public class FrameBufferStack {

	private static final ArrayList<RenderTexture> stack = new ArrayList<RenderTexture>();

	public static void push(RenderTexture target) {
		stack.add(target);
	}

	public static void pop() {
		if (!stack.isEmpty()) {
			stack.remove(stack.size() - 1);
		}
	}
}
