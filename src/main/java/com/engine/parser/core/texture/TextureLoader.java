package com.engine.parser.core.texture;

import android.content.Context;

import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.cmcm.gl.engine.c3dengine.scene.SceneObject;
import com.engine.parser.core.ThemeEngine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Loads Wavefront OBJ models (v, vt, vn and f lines) into scene nodes. Faces are split into
 * triangles, each corner becoming one vertex. An unreadable file gives an empty node.
 */
public final class TextureLoader {

	private TextureLoader() {
	}

	/**
	 * Loads the model from a raw resource.
	 */
	public static SceneNode load(Context context, int rawResId) {
		// The stream is closed by parse.
		return parse(context.getResources().openRawResource(rawResId));
	}

	/**
	 * Loads the model file resolved through the theme's "3d_model" resources.
	 */
	public static SceneNode load(ThemeEngine engine, String modelFile) {
		String path = engine.getModelPath(modelFile);
		// A model missing from the theme gives an empty node, the same as a read failure.
		if (path == null) {
			return new SceneObject();
		}
		try {
			// A missing file throws FileNotFoundException, an IOException, and so also gives an
			// empty node.
			return parse(new FileInputStream(path));
		} catch (IOException e) {
			return new SceneObject();
		}
	}

	private static SceneNode parse(InputStream in) {
		ArrayList points = new ArrayList();
		ArrayList uvs = new ArrayList();
		ArrayList normals = new ArrayList();
		// Each corner as {point, uv, normal} indices from 0, -1 when absent.
		ArrayList corners = new ArrayList();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A blank line splits to a single empty token, which matches no keyword and is
				// skipped. Comment and unknown lines are skipped the same way.
				String[] parts = line.trim().split("\\s+");
				// The length checks skip short lines. Extra fields, such as a fourth vt value, are
				// ignored. A malformed number throws NumberFormatException out of parse.
				if (parts[0].equals("v") && parts.length >= 4) {
					points.add(new float[] {Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
							Float.parseFloat(parts[3])});
				} else if (parts[0].equals("vt") && parts.length >= 3) {
					// OBJ puts v = 0 at the bottom of the image, the texture at the top.
					uvs.add(new float[] {Float.parseFloat(parts[1]), 1f - Float.parseFloat(parts[2])});
				} else if (parts[0].equals("vn") && parts.length >= 4) {
					normals.add(new float[] {Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
							Float.parseFloat(parts[3])});
				} else if (parts[0].equals("f") && parts.length >= 4) {
					// A polygon becomes a fan of triangles around its first corner.
					int[] first = corner(parts[1], points.size(), uvs.size(), normals.size());
					int[] prev = corner(parts[2], points.size(), uvs.size(), normals.size());
					// Example: "f 1 2 3 4" adds the triangles (1,2,3) and (1,3,4).
					for (int i = 3; i < parts.length; i++) {
						int[] next = corner(parts[i], points.size(), uvs.size(), normals.size());
						corners.add(first);
						corners.add(prev);
						corners.add(next);
						prev = next;
					}
				}
			}
		} catch (IOException e) {
			// A read error drops everything parsed so far.
			return new SceneObject();
		} finally {
			try {
				// Runs on every path, so the stream is always closed.
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}

		int count = corners.size();
		// There are count/3 triangles. UVs and normals are enabled only when at least one vt or vn
		// line was read.
		SceneObject node = new SceneObject(count, count / 3, !uvs.isEmpty(), !normals.isEmpty(), false);
		for (int i = 0; i < count; i++) {
			int[] c = (int[]) corners.get(i);
			float[] p = (float[]) points.get(c[0]);
			node.points().set(i, p[0], p[1], p[2]);
			// A corner with no uv or normal index leaves that vertex's value as the node
			// initialised it.
			if (c[1] >= 0 && !uvs.isEmpty()) {
				float[] uv = (float[]) uvs.get(c[1]);
				node.uvs().set(i, uv[0], uv[1]);
			}
			if (c[2] >= 0 && !normals.isEmpty()) {
				float[] n = (float[]) normals.get(c[2]);
				node.vertices().getNormals().set(i, n[0], n[1], n[2]);
			}
		}
		node.calAABB();
		return node;
	}

	/**
	 * Reads one face corner "p", "p/t", "p//n" or "p/t/n"; indices count from 1, negative ones
	 * from the end of the list read so far.
	 */
	private static int[] corner(String s, int pointCount, int uvCount, int normalCount) {
		String[] idx = s.split("/");
		int[] c = new int[] {-1, -1, -1};
		c[0] = index(idx[0], pointCount);
		// "p//n" splits into "p", "" and "n"; the empty middle part means no uv.
		if (idx.length > 1 && idx[1].length() > 0) {
			c[1] = index(idx[1], uvCount);
		}
		if (idx.length > 2 && idx[2].length() > 0) {
			c[2] = index(idx[2], normalCount);
		}
		return c;
	}

	private static int index(String s, int count) {
		int i = Integer.parseInt(s);
		// "3" gives 2. With 5 entries read, "-1" gives 4, the last one. "0" gives -1, the same as
		// absent.
		return i < 0 ? count + i : i - 1;
	}
}
