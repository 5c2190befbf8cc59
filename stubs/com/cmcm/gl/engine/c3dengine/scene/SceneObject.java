/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import com.cmcm.gl.engine.types.buffer.ColorBuffer;
import com.cmcm.gl.engine.types.buffer.Vec2Buffer;
import com.cmcm.gl.engine.types.buffer.Vec3Buffer;

/**
 * A node with vertex buffers (points, normals, uvs, colors); also the plain group node.
 */
public class SceneObject extends SceneNode {

	/** The vertex buffers of a node. */
	public static class Vertices {
		final Vec3Buffer points;
		final Vec3Buffer normals;
		final Vec2Buffer uvs;
		final ColorBuffer colors;

		Vertices(int count, boolean useUvs, boolean useNormals, boolean useColors) {
			points = new Vec3Buffer(count);
			normals = useNormals ? new Vec3Buffer(count) : null;
			uvs = useUvs ? new Vec2Buffer(count) : null;
			colors = useColors ? new ColorBuffer(count) : null;
		}

		public Vec3Buffer getPoints() {
			return points;
		}

		public Vec3Buffer getNormals() {
			return normals;
		}

		public Vec2Buffer getUvs() {
			return uvs;
		}

		public ColorBuffer getColors() {
			return colors;
		}
	}

	private final Vertices vertices;
	private boolean useVBO = true;
	private boolean doubleSided = false;

	public SceneObject() {
		this(0, 0, true, true, false);
	}

	public SceneObject(int maxVertices, int maxFaces) {
		this(maxVertices, maxFaces, true, true, false);
	}

	public SceneObject(int maxVertices, int maxFaces, boolean useUvs, boolean useNormals, boolean useColors) {
		vertices = new Vertices(maxVertices, useUvs, useNormals, useColors);
	}

	public Vertices vertices() {
		return vertices;
	}

	public Vec3Buffer points() {
		return vertices.points;
	}

	public Vec2Buffer uvs() {
		return vertices.uvs;
	}

	@Override
	protected Vec3Buffer boundsPoints() {
		return vertices.points;
	}

	public boolean useVBO() {
		return useVBO;
	}

	public void useVBO(boolean use) {
		useVBO = use;
	}

	public void doubleSidedEnabled(boolean enabled) {
		doubleSided = enabled;
	}

	public void updatePointsVBO() {
		vertices.points.clearDirty();
	}

	public void updateNormalVBO() {
		if (vertices.normals != null) {
			vertices.normals.clearDirty();
		}
	}

	public void updateUvsVBO() {
		if (vertices.uvs != null) {
			vertices.uvs.clearDirty();
		}
	}

	public void updateColorVBO() {
	}
}
