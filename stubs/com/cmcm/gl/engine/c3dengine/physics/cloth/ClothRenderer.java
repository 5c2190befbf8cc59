/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.physics.cloth;

import com.cmcm.gl.engine.c3dengine.physics.cloth.node.ClothNode;
import com.cmcm.gl.engine.c3dengine.physics.cloth.solver.ClothSimulation;
import com.cmcm.gl.engine.c3dengine.scene.Quad;

/** Ties a simulation to a mesh: one node per mesh point, in the mesh's point order. */
public class ClothRenderer {

	private final Quad mesh;
	private ClothSimulation simulation;

	public ClothRenderer(Quad mesh) {
		this.mesh = mesh;
	}

	/** Fills the simulation's nodes, one per mesh point, row by row. */
	public void setSimulation(ClothSimulation simulation) {
		this.simulation = simulation;
		simulation.getNodes().clear();
		for (int i = 0; i < mesh.points().getCount(); i++) {
			simulation.getNodes().add(new ClothNode());
		}
	}

	public void update() {
	}
}
