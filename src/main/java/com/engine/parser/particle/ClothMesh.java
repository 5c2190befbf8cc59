/*
 * Quad that asks the owning sheet's cloth renderer to update at every draw start.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.scene.Quad;

class ClothMesh extends Quad {

	final ClothSheet sheet;

	ClothMesh(ClothSheet cs, float width, float height, int cols, int rows) {
		super(width, height, cols, rows);
		this.sheet = cs;
	}

	@Override
	public void onDrawStart() {
		super.onDrawStart();
		sheet.renderer.update();
	}
}
