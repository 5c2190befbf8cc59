/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.physics.cloth.solver;

import com.cmcm.gl.engine.c3dengine.physics.cloth.node.ClothNode;

import java.util.ArrayList;

/** The cloth's nodes and settings; the settings are stored, nothing is simulated. */
public class ClothSimulation {

	private final ArrayList<ClothNode> nodes = new ArrayList<ClothNode>();
	private float rigidity;
	private final int iterations;
	private float friction;
	private float forceX, forceY, forceZ;

	public ClothSimulation(float rigidity, int iterations) {
		this.rigidity = rigidity;
		this.iterations = iterations;
	}

	/** The live node list, one node per mesh point once a ClothRenderer holds this simulation. */
	public ArrayList<ClothNode> getNodes() {
		return nodes;
	}

	public void setForceX(float v) {
		forceX = v;
	}

	public void setForceY(float v) {
		forceY = v;
	}

	public void setForceZ(float v) {
		forceZ = v;
	}

	public void setRigidity(float v) {
		rigidity = v;
	}

	public void setFriction(float v) {
		friction = v;
	}
}
