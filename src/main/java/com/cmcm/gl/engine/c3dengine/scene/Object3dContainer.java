/*
 * Tracks where a container's origin lands on screen. After each draw, if its MVP matrix differs
 * from the last one seen, it projects the local origin through that matrix and stores the scaled
 * result in the Vector3 returned by position(). hitTest asks the children for a target from the
 * last to the first. invalidate posts to the GLView at most once between draw starts.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.math.Vector3;

import java.util.Arrays;

public class Object3dContainer extends SceneObject {
	private  String tag = "GLViewObject3dContainer"; 
	private float offsetX = 0;
	private float offsetY = 0;
	private boolean dirty = true;

	private float[] localPoint = new float[] { 0, 0, 0, 1 };
	private float[] screenPoint = new float[] { 0, 0, 0, 1 };

	private Vector3 position = new Vector3();

	private final com.cmcm.gl.engine.c3dengine.view.GLView view;

	public Object3dContainer(com.cmcm.gl.engine.c3dengine.view.GLView v) {
		super(200, 200);
		this.view = v;
		useVBO(false);
	}

	private void projectToScreen(float[] MVPMatrix) {
		
		Matrix.multiplyMV(screenPoint, 0, MVPMatrix, 0, localPoint, 0);
		// Dividing by w gives normalized coordinates from -1 to 1, which are then scaled by the
		// screen size, so 0 is the screen centre and 0.5 on a 1080-wide screen gives 540.
		float x = screenPoint[0] / screenPoint[3] * ScreenMetrics.screenWidth;
		float y = screenPoint[1] / screenPoint[3] * ScreenMetrics.screenHeight;
        position.set(x, y, 0);
	}

	public void setOffset(float x, float y) {
		if (x != this.offsetX || y !=  this.offsetY) {
		   this.offsetX = x;
		   this.offsetY = y;
		}
	}

	public SceneNode hitTest(float x, float y) {
		SceneNode sn = null;
		// Walks the children from the last to the first and returns the first hit, so later
		// children win.
		for (int i = children().size() - 1; i > -1; i--) {
			SceneNode node = this.children().get(i);

			if ((sn = node.getHittingTarget(x, y, false)) != null) {
				return sn;
			}
		}
		return null;
	}

	private float[] lastMatrix = new float[16];

	@Override
	public void drawMVPMatrix() {
		super.drawMVPMatrix();
		// The projection runs only when the matrix has changed since the last projected draw.
		if(!Arrays.equals(AABB_MATRIX, lastMatrix)){
			projectToScreen(AABB_MATRIX);
			System.arraycopy(AABB_MATRIX, 0, lastMatrix, 0, 16);	
		}
	}

	@Override
	public void invalidate() {
		// The flag is cleared after posting and set again in onDrawStart, so repeated calls
		// between draws post once.
		if (dirty) {
			this.view.postInvalidate();
			dirty = false;
		}
	}

	@Override
	public void onDrawStart() {
		dirty = true;
	}

	@Override
	public Vector3 position() {
		return this.position;
	}
}
