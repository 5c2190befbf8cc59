/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.physics.cloth.node;

/** One cloth node; a pinned node has its movable flags cleared. */
public class ClothNode {

	public boolean movableX = true;
	public boolean movableY = true;
	public boolean movableZ = true;
}
