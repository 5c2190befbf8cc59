/*
 * Builds a double-sided grid mesh from a size and a grid spacing, drives it with a cloth
 * simulation through a cloth renderer, and pins two simulation nodes chosen by an edge name.
 * Script commands set rigidity, friction, fixed forces or random force ranges for each axis. Each
 * frame, every active range resamples its axis force before drawing. Setting a fixed force turns
 * that axis's range off, so the fixed value is kept. The mesh's draw start, in ClothMesh, triggers
 * the renderer update.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.physics.cloth.node.ClothNode;
import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.engine.parser.core.ThemeEngine;
import theme_engine.script.CommandParser;

import java.util.ArrayList;

public class ClothSheet extends TextureWidget {

	public static final String LEFT = "left";

	public static final String RIGHT = "right";

	public static final String TOP = "top";

	public static final String BOTTOM = "bottom";

	public static final String LOCK_DIRECTION = "lockDirection";

	public static final String RIGIDITY = "rigidity";

	public static final String FRICTION = "friction";

	public static final String FORCE_X = "forceX";

	public static final String FORCE_Y = "forceY";

	public static final String FORCE_Z = "forceZ";

	public static final String FORCE_RANGE_X = "forceRangeX";

	public static final String FORCE_RANGE_Y = "forceRangeY";

	public static final String FORCE_RANGE_Z = "forceRangeZ";

	private com.cmcm.gl.engine.c3dengine.physics.cloth.solver.ClothSimulation simulation;

	com.cmcm.gl.engine.c3dengine.physics.cloth.ClothRenderer renderer;

	/**
	 * The two pinned nodes; lockEdge frees the old pair before pinning a new one.
	 */
	private ClothNode leftAnchor;

	private ClothNode rightAnchor;

	private Quad mesh;

	private int rows;

	private int cols;

	private ForceRange forceXRange = new ForceRange(this), forceYRange = new ForceRange(
			this), forceZRange = new ForceRange(this);

	public ClothSheet(ThemeEngine engine, float width, float height,
			int gridSize) {
		super(engine, null);
		// Segments per side are the size divided by gridSize and truncated; width 300 and height
		// 200 with gridSize 20 give 15 columns and 10 rows. gridSize must be positive.
		this.cols = (int) (width / (float) gridSize);
		this.rows = (int) (height / (float) gridSize);
		mesh = new ClothMesh(this, width, height, cols, rows);
		mesh.useVBO(false);
		mesh.doubleSidedEnabled(true);
		renderer = new com.cmcm.gl.engine.c3dengine.physics.cloth.ClothRenderer(
				mesh);

		simulation = new com.cmcm.gl.engine.c3dengine.physics.cloth.solver.ClothSimulation(
				.7f, 2);

		simulation.setForceX(0.1f);
		renderer.setSimulation(simulation);

		setEngineObject(mesh);
		// Pinning reads the simulation's nodes, so it runs last, after the simulation exists.
		lockEdge(LEFT);
	}

	@Override
	public CommandParser.CommandValue handleCommand(String cmdName, CommandParser.CommandValue... params) {
		if (LOCK_DIRECTION.equals(cmdName)) {
			lockEdge(params[0].stringValue);
		} else if (RIGIDITY.equals(cmdName)) {
			setRigidity(params[0].floatValue);
		} else if (FRICTION.equals(cmdName)) {
			setFriction(params[0].floatValue);
		} else if (FORCE_X.equals(cmdName)) {
			setForceX(params[0].floatValue);
		} else if (FORCE_Y.equals(cmdName)) {
			setForceY(params[0].floatValue);
		} else if (FORCE_Z.equals(cmdName)) {
			setForceZ(params[0].floatValue);
		} else if (FORCE_RANGE_X.equals(cmdName)) {
			// Range commands read two parameters, start and end, in either order.
			setForceRangeX(params[0].floatValue, params[1].floatValue);
		} else if (FORCE_RANGE_Y.equals(cmdName)) {
			setForceRangeY(params[0].floatValue, params[1].floatValue);
		} else if (FORCE_RANGE_Z.equals(cmdName)) {
			setForceRangeZ(params[0].floatValue, params[1].floatValue);
		}

		return super.handleCommand(cmdName, params);
	}

	@Override
	public void onBeforeDraw() {
		// Ranges resample every frame, so an active axis gets a new random force before each draw.
		if (forceXRange.isActive()) {
			simulation.setForceX(forceXRange.sample());
		}
		if (forceYRange.isActive()) {
			simulation.setForceY(forceYRange.sample());
		}
		if (forceZRange.isActive()) {
			simulation.setForceZ(forceZRange.sample());
		}
		super.onBeforeDraw();
	}

	public void setRigidity(float rigidity) {
		simulation.setRigidity(rigidity);
	}

	public void setForceRangeX(float start, float end) {
		forceXRange.setRange(start, end);
	}

	public void lockEdge(String edge) {
		// An unrecognised edge name leaves both indices at 0, so only node 0 ends up pinned; a
		// null edge throws.
		int leftAnchorIndex = 0;
		int rightAnchorIndex = 0;
		if (leftAnchor != null) {
			leftAnchor.movableX = true;
			leftAnchor.movableZ = true;
			leftAnchor.movableY = true;
		}
		if (rightAnchor != null) {
			rightAnchor.movableX = true;
			rightAnchor.movableZ = true;
			rightAnchor.movableY = true;
		}
		if (edge.equals(LEFT)) {
			// Indices treat the node list as rows of cols + 1 entries; with 15 columns and 10
			// rows, left pins 160 and 15, top 150 and 165, right 150 and 0, and bottom 0 and 15.
			leftAnchorIndex = rows*(cols+1) + cols;
			rightAnchorIndex = cols;
		} else if (edge.equals(TOP)) {
			leftAnchorIndex = rows*(cols+1);
			rightAnchorIndex = cols + leftAnchorIndex;
		} else if (edge.equals(RIGHT)) {
			leftAnchorIndex = rows*(cols+1);
			rightAnchorIndex = 0;
		} else if (edge.equals(BOTTOM)) {
			leftAnchorIndex = 0;
			rightAnchorIndex = cols;
		}

		ArrayList<ClothNode> l = simulation.getNodes();
		leftAnchor = l.get(leftAnchorIndex);
		leftAnchor.movableX = false;
		leftAnchor.movableZ = false;
		leftAnchor.movableY = false;
		rightAnchor = l.get(rightAnchorIndex);
		rightAnchor.movableX = false;
		rightAnchor.movableZ = false;
		rightAnchor.movableY = false;
	}

	public void setFriction(float friction) {
		simulation.setFriction(friction);
	}

	public void setForceRangeY(float start, float end) {
		forceYRange.setRange(start, end);

	}

	public void setForceX(float forceX) {
		simulation.setForceX(forceX);
		// Resetting the range stops onBeforeDraw from overwriting this fixed force on the next
		// frame.
		forceXRange.reset();
	}

	public void setForceRangeZ(float start, float end) {
		forceZRange.setRange(start, end);

	}

	public void setForceY(float forceY) {
		simulation.setForceY(forceY);
		forceYRange.reset();
	}

	public void setForceZ(float forceZ) {
		simulation.setForceZ(forceZ);
		forceZRange.reset();
	}
}
