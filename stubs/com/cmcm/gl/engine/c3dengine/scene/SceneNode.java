/*
 * Stand-in for the GL engine: a renderer is not rebuilt. It keeps transforms, bounds, textures' ids
 * and sizes, and draws nothing; it makes no GLES20 call.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.shader.program.ShaderProgram;
import com.cmcm.gl.engine.texture.Texture;
import com.cmcm.gl.engine.types.Color2;
import com.cmcm.gl.engine.types.RenderTexture;
import com.cmcm.gl.engine.types.buffer.Vec3Buffer;
import com.cmcm.gl.render.RenderState;

import java.util.ArrayList;

/**
 * The core node: transform, children, bounds, hit test, the per-frame hooks and a texture.
 */
public class SceneNode {

	/** Gesture callbacks of a node, see GestureListener. */
	public interface MouseEventListener {
		boolean onDown(MotionEvent e);

		boolean onUp(MotionEvent e);

		boolean onMove(MotionEvent down, MotionEvent e);

		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		boolean onSingleTapUp(MotionEvent e);
	}

	/** Projection times model matrix of the last draw. */
	protected float[] AABB_MATRIX = new float[16];
	protected ShaderProgram mShader = new ShaderProgram(null, null);

	private final Vector3 mPosition = new Vector3();
	private final Vector3 mRotation = new Vector3();
	private final Vector3 mScale = new Vector3();
	private float alpha = 1;
	private boolean visible = true;
	private float scaleUnit = 1;
	private boolean depthTest = false;
	private final ArrayList<SceneNode> children = new ArrayList<SceneNode>();
	private RenderTexture texture;
	private MouseEventListener mouseEventListener;
	private final Color2 defaultColor = new Color2(255, 255, 255, 255);

	private boolean initAABB = false;
	private float minX, minY, minZ, maxX, maxY, maxZ;

	// model matrix kept at the last draw, for the hit test
	private final float[] modelMatrix = new float[16];
	private boolean hasModelMatrix = false;
	private final float[] inverse = new float[16];
	private final float[] worldPoint = new float[4];
	private final float[] localPoint = new float[4];

	public SceneNode() {
		mScale.set(1, 1, 1);
	}

	public Vector3 position() {
		return mPosition;
	}

	/** In degrees. */
	public Vector3 rotation() {
		return mRotation;
	}

	public Vector3 scale() {
		return mScale;
	}

	public float alpha() {
		return alpha;
	}

	public void alpha(float a) {
		alpha = a;
	}

	public boolean visible() {
		return visible;
	}

	public void visible(boolean v) {
		visible = v;
	}

	public void setScaleUnit(float unit) {
		scaleUnit = unit;
	}

	public float getScaleUnit() {
		return scaleUnit;
	}

	public void depthTestEnabled(boolean enabled) {
		depthTest = enabled;
	}

	public boolean depthTestEnabled() {
		return depthTest;
	}

	public void addChild(SceneNode child) {
		children.add(child);
	}

	public boolean removeChild(SceneNode child) {
		return children.remove(child);
	}

	public int numChildren() {
		return children.size();
	}

	public SceneNode getChildAt(int index) {
		return children.get(index);
	}

	public ArrayList<SceneNode> children() {
		return children;
	}

	/** Own vertices for the bounds; nodes without a mesh have none. */
	protected Vec3Buffer boundsPoints() {
		return null;
	}

	/**
	 * Bounds = own vertices united with each child's bounds shifted by the child's position.
	 */
	public void calAABB() {
		float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		boolean any = false;
		Vec3Buffer points = boundsPoints();
		if (points != null) {
			for (int i = 0; i < points.getCount(); i++) {
				any = true;
				grow(b, points.getBuffer().get(i * 3), points.getBuffer().get(i * 3 + 1), points.getBuffer().get(i * 3 + 2));
			}
		}
		for (int i = 0; i < children.size(); i++) {
			SceneNode n = children.get(i);
			if (!n.isInitAABB()) {
				n.calAABB();
			}
			Vector3 p = n.position();
			any = true;
			grow(b, n.minX + p.x, n.minY + p.y, n.minZ + p.z);
			grow(b, n.maxX + p.x, n.maxY + p.y, n.maxZ + p.z);
		}
		if (any) {
			setAABB(b[0], b[1], b[2], b[3], b[4], b[5]);
		} else {
			setAABB(0, 0, 0, 0, 0, 0);
		}
	}

	private static void grow(float[] b, float x, float y, float z) {
		b[0] = Math.min(b[0], x);
		b[1] = Math.min(b[1], y);
		b[2] = Math.min(b[2], z);
		b[3] = Math.max(b[3], x);
		b[4] = Math.max(b[4], y);
		b[5] = Math.max(b[5], z);
	}

	public boolean isInitAABB() {
		return initAABB;
	}

	public void setAABB(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
		initAABB = true;
	}

	public float minX() {
		return minX;
	}

	public float minY() {
		return minY;
	}

	public float minZ() {
		return minZ;
	}

	public float maxX() {
		return maxX;
	}

	public float maxY() {
		return maxY;
	}

	public float maxZ() {
		return maxZ;
	}

	public void minX(float v) {
		minX = v;
		initAABB = true;
	}

	public void minY(float v) {
		minY = v;
		initAABB = true;
	}

	public void maxX(float v) {
		maxX = v;
		initAABB = true;
	}

	public void maxY(float v) {
		maxY = v;
		initAABB = true;
	}

	/**
	 * Children last to first, then this node: the world point is taken to local space by the
	 * inverse of the model matrix of the last draw (by position and scale before any draw) and
	 * tested against the x/y bounds. A hidden node, or one with no bounds yet, hits nothing; the flag
	 * is ignored.
	 */
	public SceneNode getHittingTarget(float x, float y, boolean flag) {
		if (!visible) {
			return null;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			SceneNode target = children.get(i).getHittingTarget(x, y, flag);
			if (target != null) {
				return target;
			}
		}
		if (!initAABB) {
			return null;
		}
		float lx;
		float ly;
		if (hasModelMatrix) {
			if (!Matrix.invertM(inverse, 0, modelMatrix, 0)) {
				return null;
			}
			worldPoint[0] = x;
			worldPoint[1] = y;
			worldPoint[2] = 0;
			worldPoint[3] = 1;
			Matrix.multiplyMV(localPoint, 0, inverse, 0, worldPoint, 0);
			lx = localPoint[0] / localPoint[3];
			ly = localPoint[1] / localPoint[3];
		} else {
			lx = (x - mPosition.x) / (mScale.x * scaleUnit);
			ly = (y - mPosition.y) / (mScale.y * scaleUnit);
		}
		if (lx >= minX && lx <= maxX && ly >= minY && ly <= maxY) {
			return this;
		}
		return null;
	}

	public MouseEventListener getMouseEventListener() {
		return mouseEventListener;
	}

	/** Per-frame hook, called once per draw, also while hidden. */
	public void onDrawStart() {
	}

	/**
	 * Applies translate, rotate x/y/z (degrees) and scale to the top of the matrix stack, keeps the
	 * model matrix for the hit test and sets AABB_MATRIX to projection times model.
	 */
	public void drawMVPMatrix() {
		MatrixStack.translate(mPosition.x, mPosition.y, mPosition.z);
		MatrixStack.rotate(mRotation.x, 1, 0, 0);
		MatrixStack.rotate(mRotation.y, 0, 1, 0);
		MatrixStack.rotate(mRotation.z, 0, 0, 1);
		MatrixStack.scale(mScale.x * scaleUnit, mScale.y * scaleUnit, mScale.z * scaleUnit);
		System.arraycopy(MatrixStack.matrices, MatrixStack.offset, modelMatrix, 0, 16);
		hasModelMatrix = true;
		Matrix.multiplyMM(MatrixStack.mvpMatrix, 0, MatrixStack.projectionMatrix, 0, MatrixStack.matrices, MatrixStack.offset);
		System.arraycopy(MatrixStack.mvpMatrix, 0, AABB_MATRIX, 0, 16);
	}

	/** Draws this node and its children within the caller's matrix push. */
	public void draw() {
		onDrawStart();
		if (!visible) {
			return;
		}
		drawMVPMatrix();
		if (texture instanceof Texture) {
			((Texture) texture).loadIfPending();
		}
		for (int i = 0; i < children.size(); i++) {
			children.get(i).dispatchDraw();
		}
	}

	public void dispatchDraw() {
		MatrixStack.push();
		draw();
		MatrixStack.pop();
	}

	public void invalidate() {
	}

	public RenderTexture texture() {
		return texture;
	}

	public void texture(RenderTexture t) {
		texture = t;
	}

	public Color2 getDefaultColor() {
		return defaultColor;
	}

	public void setRenderFaceType(int type) {
	}

	public void setLightPosition(float x, float y, float z) {
	}

	public void setCustomShader(ShaderProgram shader) {
		mShader = shader;
	}

	public void prepare(RenderState state) {
	}

	/** Drops the children and the texture. */
	public void destroy() {
		children.clear();
		texture = null;
	}
}
