/*
 * Builds a ribbon from a one-column, eight-row quad whose vertices are kept in a list of points on
 * the CPU side. Each frame the top pair of points follows a given centre, and every lower row
 * eases toward the row above it, so the ribbon trails behind the moving head. After each change
 * the points are copied into the quad's vertex buffer.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.math.Vector3;

import java.nio.Buffer;
import java.util.ArrayList;

public class TrailMesh extends Quad {

	private static final int SEGMENTS = 8;

	private Vector3 offsetVector = new Vector3();

	/**
	 * Fraction of the gap to the row above that is closed per update; a row at x 0 below one at x
	 * 100 moves to 12.
	 */
	private final float damping;

	private float[] vertices;

	private float width;
	private float height;
	private ArrayList<Vector3> points;
	private int pointCount;
	private float halfWidth;
	private float segmentHeight;

	public TrailMesh() {
		super(200, 200, 1, SEGMENTS);
		damping = .12f;
		useVBO(false);
		// three floats per point, two points per row, SEGMENTS + 1 rows
		vertices = new float[54];
		points = new ArrayList<Vector3>();
		width = ScreenMetrics.dpToPx(40);
		height = ScreenMetrics.dpToPx(40);
		halfWidth = width / 2;
		segmentHeight = height / SEGMENTS;

		flipVerticalUV();

		// A 1 by 8 quad is expected to give 18 points, two for each of rows 0 to 8, matching the
		// 54-float array and the indices used below.
		pointCount = points().getCount();
		for (int i = 0; i < pointCount; i++) {
			points.add(new Vector3());
		}

		layoutPoints();

	}

	private void layoutPoints() {
		// Rows start at y 0, and each lies one segmentHeight lower than the one above.
		float y = 0;
		for (int i = 0; i <= SEGMENTS; i++) {
			Vector3 p = points.get(i * 2);
			p.x = -halfWidth;
			p.y = y;

			p = points.get(i * 2 + 1);
			p.x = halfWidth;
			p.y = y;
			y -= segmentHeight;

		}
		uploadVertices();
	}

	private void uploadVertices() {
		int len = points.size();
		for (int i = 0; i < len; i++) {
			Vector3 v3 = points.get(i);
			vertices[i * 3] = v3.x;
			vertices[i * 3 + 1] = v3.y;
		}
		((Buffer) points().getBuffer()).position(0);
		points().getBuffer().put(vertices);
	}

	public void updateTrail(Vector3 center, double angleX, double angleZ) {
		// The head pair is placed halfWidth either side of center, with the offset rotated about Z
		// by angleZ.
		Vector3 headVertex = points.get(0);
		offsetVector.reset();
		offsetVector.x = -halfWidth;
		offsetVector.rotateZ((float) angleZ);
		headVertex.x = offsetVector.x + center.x;
		headVertex.y = offsetVector.y + center.y;
		headVertex.z = offsetVector.z + center.z;

		headVertex = points.get(1);
		offsetVector.reset();
		offsetVector.x = halfWidth;
		offsetVector.rotateZ((float) angleZ);
		headVertex.x = offsetVector.x + center.x;
		headVertex.y = offsetVector.y + center.y;
		headVertex.z = offsetVector.z + center.z;

		// update mesh positions
		for (int i = 1; i <= SEGMENTS; i++) {
			Vector3 leftVertex = points.get(i * 2);
			Vector3 rightVertex = points.get(i * 2 + 1);

			Vector3 previousLeftVertex = points.get((i - 1) * 2);
			Vector3 previousRightVertex = points.get((i - 1) * 2 + 1);

			// Rows are walked from top to bottom, so each row eases toward the position the row
			// above already has this frame.
			leftVertex.x += (previousLeftVertex.x - leftVertex.x) * damping;
			leftVertex.y += (previousLeftVertex.y - leftVertex.y) * damping;
			leftVertex.z += (previousLeftVertex.z - leftVertex.z) * damping;

			rightVertex.x += (previousRightVertex.x - rightVertex.x) * damping;
			rightVertex.y += (previousRightVertex.y - rightVertex.y) * damping;
			rightVertex.z += (previousRightVertex.z - rightVertex.z) * damping;

		}

		uploadVertices();

	}
}
