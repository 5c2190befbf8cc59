/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.object3d;

import com.cmcm.gl.engine.c3dengine.scene.Quad;

/** A grid of xCount by yCount square cells. */
public class GridPlane extends Quad {

	public GridPlane(float cellSize, int xCount, int yCount) {
		super(cellSize * xCount, cellSize * yCount, xCount, yCount);
	}
}
