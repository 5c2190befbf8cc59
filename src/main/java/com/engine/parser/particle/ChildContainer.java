/*
 * Groups scene objects under one container node so they hit-test, prepare and render as a subtree.
 * Children live in an ordered list, and add, insert and remove keep each child's parent link in
 * step with that list. Rendering wraps the children in this container's matrix push and pop, so
 * they draw with its transform and alpha. An optional FrameCallback runs between the container's
 * own draw and its children's. Bounds are rebuilt from the children's boxes, each offset by the
 * child's position.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.cmcm.gl.engine.log.Logger;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngine;
import theme_engine.script.CommandParser;

import java.util.ArrayList;

/**
 * a scene object that holds child scene objects.
 */
public class ChildContainer extends SceneObject {

	public static final String ADD_CHILD = "addChild";

	/**
	 * Order here is both draw order and hit-test priority: earlier children render first and are
	 * tried first in hit tests.
	 */
	private ArrayList<SceneObject> children = new ArrayList<SceneObject>();
	private FrameCallback listener;

	public ChildContainer(ThemeEngine engine) {
		super(engine, new com.cmcm.gl.engine.c3dengine.scene.SceneObject());
	}

	@Override
	public SceneObject hitTest(float x, float y) {
		// The container's own hit wins; otherwise children are tried in list order and the first
		// non-null result is returned, or null if none hit.
		SceneObject result = super.hitTest(x, y);
		if (result == null) {
			for (int i = 0; i < children.size(); i++) {
				result = children.get(i).hitTest(x, y);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	public SceneObject removeChildAt(int i) {
		// ArrayList.remove throws IndexOutOfBoundsException for an index outside 0 to size - 1.
		SceneObject o = children.remove(i);
		if (o != null) {
			o.setParent(null);
		}
		return o;
	}

	@Override
	public CommandParser.CommandValue handleCommand(String cmdName, CommandParser.CommandValue... params) {
		if (ADD_CHILD.equals(cmdName)) {
			// Each parameter's objectValue must be a SceneObject or the cast throws; the command
			// still falls through to the superclass.
			for (int i = 0; i < params.length; i++) {
				addChild((SceneObject) params[i].objectValue);
			}
		}
		return super.handleCommand(cmdName, params);
	}

	@Override
	public void prepare(RenderState state) {
		super.prepare(state);
		// Hidden or fully transparent containers do not prepare their children.
		if (isVisible() && getAlpha() > 0) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).prepare(state);
			}
		}
	}

	public void addChild(SceneObject so) {
		// An already parented object only causes a log line; it is still appended and its parent
		// becomes this container.
		if (so.getParent() != null) {
			Logger.log(this, "addChild error , target parent is not null :"
					+ so.getParent());
		}
		children.add(so);
		so.setParent(this);
	}

	public void insertChild(SceneObject so, int index) {

		children.add(index, so);
		so.setParent(this);
	}

	public void setFrameCallback(FrameCallback l) {
		listener = l;
	}

	@Override
	public void updateBounds() {
		// NaN marks an axis not yet set; with no children, or none with an engine object, all six
		// stay NaN and are passed on as they are.
		float minX = Float.NaN;
		float minY = Float.NaN;
		float minZ = Float.NaN;
		float maxX = Float.NaN;
		float maxY = Float.NaN;
		float maxZ = Float.NaN;
		for (int i = 0; i < this.children.size(); i++) {
			SceneObject o = children.get(i);
			SceneNode n = o.getEngineObject();
			if (n == null) {
				continue;
			}

			if (!n.isInitAABB()) {
				n.calAABB();
			}

			// Child boxes are local, so each is shifted by the child's position; minX -10 at x 5
			// gives -5, and a second child with minX 0 at x -20 lowers the result to -20.
			if (Float.isNaN(minX)) {
				minX = n.minX() + n.position().x;
			} else {
				minX = Math.min(minX, n.minX() + n.position().x);
			}

			if (Float.isNaN(minY)) {
				minY = n.minY() + n.position().y;
			} else {
				minY = Math.min(minY, n.minY() + n.position().y);
			}

			if (Float.isNaN(minZ)) {
				minZ = n.minZ() + n.position().z;
			} else {
				minZ = Math.min(minZ, n.minZ() + n.position().z);
			}

			if (Float.isNaN(maxX)) {
				maxX = n.maxX() + n.position().x;
			} else {
				maxX = Math.max(maxX, n.maxX() + n.position().x);
			}

			if (Float.isNaN(maxY)) {
				maxY = n.maxY() + n.position().y;
			} else {
				maxY = Math.max(maxY, n.maxY() + n.position().y);
			}

			if (Float.isNaN(maxZ)) {
				maxZ = n.maxZ() + n.position().z;
			} else {
				maxZ = Math.max(maxZ, n.maxZ() + n.position().z);
			}
		}
		engineObject.setAABB(minX, minY, minZ, maxX, maxY, maxZ);
	}

	public boolean removeChild(SceneObject so) {
		boolean success = children.remove(so);
		if (success) {
			so.setParent(null);
		}
		return success;
	}

	/**
	 * draws the scene object and the sub objects.
	 */
	@Override
	public void render() {
		if (visible) {
			onBeforeDraw();
			MatrixStack.push();
			this.updateAnimators();
			if (this.drawHandler != null) {
				drawHandler.draw();
			} else {

				// A fully transparent container pops its matrix and returns early, skipping its
				// children and onAfterDraw.
				if (engineObject.alpha() == 0) {
					MatrixStack.pop();
					removePendingAnimators();
					return;
				}
				engineObject.draw();
			}
			MatrixStack.applyAlpha(getAlpha(),
					engineObject.getDefaultColor());
			if (this.listener != null) {
				listener.onFrame();
			}
			// Children render inside the pushed matrix, so they inherit this container's
			// transform.
			for (int i = 0; i < children.size(); i++) {
				SceneObject so = children.get(i);
				so.render();
			}
			MatrixStack.pop();
			removePendingAnimators();
			onAfterDraw();
		}

	}

	public void detach() {
		if (parent != null) {
			parent.removeChild(this);
			parent = null;
		}
	}
}
