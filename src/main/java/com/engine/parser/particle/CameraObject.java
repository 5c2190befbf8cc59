/*
 * Wraps a CameraController scene node so theme scripts can create a camera preview from string
 * attributes and control it by command name. create parses the attributes, fills in defaults, and
 * builds the controller and then the widget. handleCommand maps each camera command to controller
 * calls. It then passes every command on to TextureWidget and returns that result.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.particle.camera.CameraController;
import theme_engine.script.CommandParser.CommandValue;

import java.util.Map;

public class CameraObject extends TextureWidget {
    public static final String PAUSE_CAMERA = "pauseCamera";
    public static final String RESUME_CAMERA = "resumeCamera";
    public static final String SWITCH_TO_FRONT_CAMERA = "switchtoFrontCamera";
    public static final String SWITCH_TO_BACK_CAMERA = "switchtoBackCamera";
    public static final String ROTATE_CAMERA = "rotateCamera";
    public static final String SET_COLOR_EFFECT = "setColorEffect";
    public static final String TAKE_PICTURE = "takePicture";
    public static final String PREVIEW_WIDTH = "previewWidth";
    public static final String PREVIEW_HEIGHT = "previewHeight";
    public static final String IS_FRONT_CAMERA = "isFrontCamera";
    public static final String MAX_FPS = "maxFPS";
    public static final String COLOR_EFFECT = "colorEffect";
    private final CameraController camera;

    public CameraObject(ThemeEngine context, SceneNode node) {
        super(context, node);
        // The cast assumes callers always pass a CameraController; any other SceneNode throws
        // ClassCastException here.
        this.camera = (CameraController) node;
    }

    /**
     * Each attribute is a String that gets parsed, and a missing key takes its default. An empty
     * map gives a 1080 by 1920 preview, not front facing, 60 fps and effect "none". For example,
     * previewWidth "720" with isFrontCamera "true" gives 720 by 1920, front facing, 60 fps. A size
     * or maxFPS that is not a number throws NumberFormatException.
     */
    public static CameraObject create(Map args, ThemeEngine context) {
        int width = args.containsKey(PREVIEW_WIDTH) ? Integer.parseInt((String) args.get(PREVIEW_WIDTH)) : 1080;
        int height = args.containsKey(PREVIEW_HEIGHT) ? Integer.parseInt((String) args.get(PREVIEW_HEIGHT)) : 1920;
        // Boolean.parseBoolean accepts only "true" in any letter case, so values such as "yes" or
        // "1" mean false.
        boolean isFront = args.containsKey(IS_FRONT_CAMERA) ? Boolean.parseBoolean((String) args.get(IS_FRONT_CAMERA)) : false;
        int fps = args.containsKey(MAX_FPS) ? Integer.parseInt((String) args.get(MAX_FPS)) : 60;
        String effect = args.containsKey(COLOR_EFFECT) ? (String) args.get(COLOR_EFFECT) : "none";
        CameraController camera = new CameraController(width, height, false, isFront, fps, effect);
        return new CameraObject(context, camera);
    }

    @Override
    public CommandValue handleCommand(String cmd, CommandValue... params) {
        if (PAUSE_CAMERA.equals(cmd)) {
            if (this.camera != null) {
                this.camera.pause();
            }
        } else if (RESUME_CAMERA.equals(cmd)) {
            if (this.camera != null) {
                this.camera.resume();
            }
        } else if (SWITCH_TO_FRONT_CAMERA.equals(cmd)) {
            if (this.camera != null) {
                // resume follows the facing change, so the controller is resumed after the switch
                // even if it was paused before.
                this.camera.setFrontCamera(true);
                this.camera.resume();
            }
        } else if (SWITCH_TO_BACK_CAMERA.equals(cmd)) {
            if (this.camera != null) {
                this.camera.setFrontCamera(false);
                this.camera.resume();
            }
        } else if (ROTATE_CAMERA.equals(cmd)) {
            if (this.camera != null) {
                this.camera.rotate();
            }
        } else if (SET_COLOR_EFFECT.equals(cmd)) {
            if (this.camera != null) {
                // Only params[0].stringValue is read; a call with no parameters throws
                // ArrayIndexOutOfBoundsException.
                this.camera.setColorEffect(params[0].stringValue);
                this.camera.resume();
            }
        } else if (TAKE_PICTURE.equals(cmd) && this.camera != null) {
            this.camera.takePicture();
        }
        // Handled and unhandled commands both reach this line, so camera commands also pass
        // through TextureWidget's handler, and the return value comes from it.
        return super.handleCommand(cmd, params);
    }
}
