package com.engine.parser.core;

import android.opengl.Matrix;

import com.cmcm.gl.engine.matrix.MatrixStack;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * The engine's view camera ("Camera"). Its view is the inverse of its position and rotation
 * (degrees), so the camera at rest gives the identity view. Each frame the layers set the base
 * view matrix through applyMatrix.
 */
public class CameraController implements CommandHandler {
    private float x, y, z;
    private float rotationX, rotationY, rotationZ;
    private final float[] view = new float[16];
    private final float[] frameMatrix = new float[16];
    private float alpha = 255.0f;

    public CameraController() {
        updateView();
    }

    /**
     * Rebuilds the view after a screen rotation change.
     */
    public void onRotationChanged() {
        updateView();
    }

    public void applyMatrix(float[] matrix) {
        applyMatrix(matrix, 255.0f);
    }

    /**
     * Sets the frame's view: a copy of matrix, or the camera view when matrix is null. The
     * camera view also becomes the default view. alpha is the layer alpha, 0 to 255.
     */
    public void applyMatrix(float[] matrix, float alpha) {
        // Copied, not aliased, so later writes to the caller's array do not move this frame's
        // view.
        System.arraycopy(matrix != null ? matrix : view, 0, frameMatrix, 0, 16);
        this.alpha = alpha;
        // The frame matrix goes to the shared view, but the camera view always becomes the
        // default, even when an explicit matrix overrides this frame.
        System.arraycopy(frameMatrix, 0, MatrixStack.viewMatrix, 0, 16);
        System.arraycopy(view, 0, MatrixStack.defaultViewMatrix, 0, 16);
    }

    private void updateView() {
        // Inverse of the camera transform: a point is moved by the negated position, then rotated
        // back about Z, Y and X. Example: a camera at (0, 0, 5) at rest puts the origin at z = -5.
        Matrix.setIdentityM(view, 0);
        Matrix.rotateM(view, 0, -rotationX, 1, 0, 0);
        Matrix.rotateM(view, 0, -rotationY, 0, 1, 0);
        Matrix.rotateM(view, 0, -rotationZ, 0, 0, 1);
        Matrix.translateM(view, 0, -x, -y, -z);
    }

    /**
     * setPosition(x, y, z), setRotation(x, y, z), getX/getY/getZ,
     * getRotationX/getRotationY/getRotationZ, getAlpha.
     */
    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        // The setters need three arguments. They rebuild the view at once, but the shared view
        // matrix changes only on the next applyMatrix.
        if ("setPosition".equals(action)) {
            x = args[0].floatValue;
            y = args[1].floatValue;
            z = args[2].floatValue;
            updateView();
        } else if ("setRotation".equals(action)) {
            rotationX = args[0].floatValue;
            rotationY = args[1].floatValue;
            rotationZ = args[2].floatValue;
            updateView();
        } else if ("getX".equals(action)) {
            return new CommandValue(x);
        } else if ("getY".equals(action)) {
            return new CommandValue(y);
        } else if ("getZ".equals(action)) {
            return new CommandValue(z);
        } else if ("getRotationX".equals(action)) {
            return new CommandValue(rotationX);
        } else if ("getRotationY".equals(action)) {
            return new CommandValue(rotationY);
        } else if ("getRotationZ".equals(action)) {
            return new CommandValue(rotationZ);
        } else if ("getAlpha".equals(action)) {
            return new CommandValue(alpha);
        }
        // Unknown actions and the setters return null.
        return null;
    }
}
