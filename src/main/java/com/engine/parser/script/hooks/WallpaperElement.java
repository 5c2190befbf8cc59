/*
 * Drives a script-bound wallpaper layer each frame. drawWallpaper stores the precent value that
 * scripts fetch through the getWallpaperPrecent command, clears depth if needed, applies the
 * camera matrix and routes touches to scene objects. drawWallpaperFrame then publishes the canvas
 * size globals, runs init once, and either calls the script's drawWallpaper or its start/update
 * hook plus scene rendering. Any ready and compiled ScriptContext code renders after that.
 * bindScript must run first, and it hooks up listeners only for the functions the script defines.
 */
package com.engine.parser.script.hooks;

import android.hardware.Sensor;
import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.util.CoordinateUtil;
import com.cmcm.gl.log.DebugLog;
import com.engine.parser.core.ClickCallback;
import com.engine.parser.core.DesktopEffectCallback;
import com.engine.parser.core.IconDragCallback;
import com.engine.parser.core.SensorCallback;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.TouchCallback;
import com.engine.parser.particle.ChildContainer;
import com.engine.parser.particle.SceneObject;
import com.engine.parser.core.state.InputState;
import com.engine.parser.core.state.WallpaperConfig;
import com.engine.parser.core.util.SettingsManager;
import theme_engine.model.ScriptNode;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptContext;
import theme_engine.script.ScriptRunner;

/**
 * Registered in the runner's registry under its script name; handleCommand is how scripts call
 * back into this element.
 */
public class WallpaperElement extends ElementGroup implements CommandHandler {

    /**
     * Command name that scripts use to read precent, matched in handleCommand by exact string.
     */
    public static final String PRECENT_FUNCTION = "getWallpaperPrecent";

    /**
     * The listener fields keep what bindScript registered; when both sensor hooks exist, the
     * sensor field ends up holding the rotation listener.
     */
    protected SensorCallback sensorCallback;

    protected IconDragCallback iconDragListener;

    protected ClickCallback clickListener;

    protected DesktopEffectCallback desktopEffectListener;

    protected TouchCallback touchListener;

    ScriptRunner engine;

    int scriptId;

    String scriptName;

    /**
     * Value from the latest drawWallpaper call, or 0 before the first one.
     */
    private float precent;

    /**
     * Guards the one-time init call in drawWallpaperFrame.
     */
    private boolean initialized;

    private boolean touching = false;
    private SceneObject touchedElement = null;

    public WallpaperElement(final ThemeEngine engine) {
        super(engine);
    }

    /**
     * Same per-frame polling as the core element: hit-test once at press start in world
     * coordinates, then down, move on later pressed frames, and up on release, all to the same
     * object. Here it runs before the frame is drawn rather than after.
     */
    private void handleTouch() {
        if (getScene() != null) {
            if (InputState.isTouchDown() && !this.touching) {
                float[] result = CoordinateUtil.screenToWorld(InputState.getTouchX(), InputState.getTouchY());
                touchedElement = getScene().hitTest(result[0], result[1]);
            }
            if (InputState.isTouchDown() && touchedElement != null) {
                if (!touching) {
                    touching = true;
                    DebugLog.e("dddd", "hit target:" + touchedElement.getScriptName() + ":onTouchDown");
                    touchedElement.getTouchHandler().onTouchDown(InputState.getTouchX(), InputState.getTouchY());
                } else {
                    DebugLog.e("dddd", "hit target:" + touchedElement.getScriptName() + ":onTouchMove");
                    touchedElement.getTouchHandler().onTouchMove(InputState.getTouchX(), InputState.getTouchY());
                }
            } else if (touching) {
                touching = false;
                DebugLog
                        .e("dddd", "hit target:" + touchedElement.getScriptName() + ":onTouchUp");
                touchedElement.getTouchHandler().onTouchUp(InputState.getTouchX(), InputState.getTouchY());

                touchedElement = null;
            }
        }
    }

    /**
     * Returns a CommandValue holding precent for getWallpaperPrecent, and null for any other
     * method name, null included.
     */
    @Override
    public CommandValue handleCommand(String method, CommandValue... params) {
        if (PRECENT_FUNCTION.equals(method)) {
            return new CommandValue(getPrecent());
        }
        return null;
    }

    /**
     * Unlike the core frame, only the width is stored as a per-parser variable and no alpha is
     * published. Example: width 1440 gives CANVAS_SCALEXXHDPI 1440/1080 = 1.333 and
     * CANVAS_SCALE_FROM540 1440/540 = 2.667.
     */
    public void drawWallpaperFrame(int width, int height) {

        this.engine.setParserVariable(this.scriptId, "drawWallpaper_width", new CommandValue(
                width));

        this.engine.setGlobal("canvasWidth", new CommandValue(width));
        this.engine.setGlobal("canvasHeight", new CommandValue(height));
        this.engine
                .setGlobal("canvasScaleXXHDPI", new CommandValue(width / 1080.0f));

        this.engine.setGlobal("CANVAS_WIDTH", new CommandValue(width));
        this.engine.setGlobal("CANVAS_HEIGHT", new CommandValue(height));
        this.engine
                .setGlobal("CANVAS_SCALEXXHDPI", new CommandValue(width / 1080.0f));
        this.engine.setGlobal("CANVAS_SCALE_FROM540", new CommandValue(width / 540.0f));

        // init runs after the globals are set so it can read the canvas size.
        if (!this.initialized) {
            this.engine.invokeInParser(this.scriptId, this.scriptName, "init");
            this.initialized = true;
        }

        // Scene-less scripts draw through drawWallpaper; otherwise onDrawStart takes priority over
        // onUpdate and the scene renders after the hook.
        if (getScene() == null) {
            this.engine.invokeInParser(this.scriptId, this.scriptName, "drawWallpaper");
        } else {

            if (engine.hasFunction(scriptName, "onDrawStart")) {
                engine.invokeInParser(scriptId, scriptName, "onDrawStart");
            } else if (engine.hasFunction(scriptName, "onUpdate")) {
                engine.invokeInParser(scriptId, scriptName, "onUpdate");
            }
            ChildContainer scene = getScene();
            scene.render();
        }
        // Rendered after the script and scene output, and only when the shared context is both
        // ready and compiled.
        if (ScriptContext.getInstance().isReady() && ScriptContext.getInstance().isCompiled()) {
            ScriptContext.getInstance().getParsedCode().render();
        }
    }

    /**
     * precent is stored first so getWallpaperPrecent calls made during this frame return the new
     * value. Touch is routed before drawing, so handlers run in the same frame in which the press
     * is seen. No fade happens here, and the matrix is applied without an alpha argument.
     */
    public final void drawWallpaper(final int width, final int height, final float precent,
            final float[] matrix) {
        this.precent = precent;
        if (isEffectsEnabled()) {
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        }
        this.parent.getCameraController().applyMatrix(matrix);

        handleTouch();
        drawWallpaperFrame(width, height);
    }

    /**
     * Creates a parser for this script in the shared runner and wires listeners only for the hooks
     * the script defines.
     */
    public void bindScript(final ScriptNode scriptNode) {
        this.engine = this.parent.getScriptEngine();
        this.scriptId = this.engine.createParser();
        this.scriptName = scriptNode.getName();
        this.engine.getRegistry().register(this.scriptName, this);

        if (this.engine.hasFunction(this.scriptName, "onSensorChanged")) {
            this.sensorCallback = new WallpaperSensorListener(this);
            this.parent.getEventDispatcher().addListener(this.sensorCallback, Sensor.TYPE_GRAVITY);
        }
        if (this.engine.hasFunction(this.scriptName, "onRotationVectorSensorChanged")) {
            this.sensorCallback = new WallpaperRotationListener(this);
            this.parent.getEventDispatcher().addListener(this.sensorCallback,
                    Sensor.TYPE_ROTATION_VECTOR);
        }
        if (this.engine.hasFunction(this.scriptName, "onIconStartDrag")) {
            this.iconDragListener = new WallpaperIconDragListener(this);
            this.parent.getEventDispatcher()
                    .addListener(this.iconDragListener);
        }

        if (this.engine.hasFunction(this.scriptName, "onDesktopEffectStart")) {
            this.desktopEffectListener = new WallpaperDesktopEffectListener(this);
            this.parent.getEventDispatcher().addListener(
                    this.desktopEffectListener);
        }

        if (this.engine.hasFunction(this.scriptName, "onClick")) {
            this.clickListener = new WallpaperClickListener(this);
            this.parent.getEventDispatcher()
                    .addListener(this.clickListener);
        }

        if (this.engine.hasFunction(this.scriptName, "onTouchMove")
                || this.engine.hasFunction(this.scriptName, "onTouchDown")
                || this.engine.hasFunction(this.scriptName, "onTouchUp")) {
            // touchMoveEnabled is set globally only when onTouchMove exists, and nothing here
            // clears it.
            if (engine.hasFunction(scriptName, "onTouchMove")) {
                WallpaperConfig.touchMoveEnabled = true;
            }
            this.touchListener = new WallpaperTouchListener(this);
            this.parent.getEventDispatcher().addListener(
                    this.touchListener);
        }
        if (this.engine.hasFunction(this.scriptName, "onSettingsChange")) {
            WallpaperSettingsListener settingsListener = new WallpaperSettingsListener(this);
            SettingsManager.getInstance().addListener(settingsListener);
        }
        // The destroy hook is checked under the name onDestory, the same name
        // WallpaperLifecycleListener is expected to invoke.
        if (this.engine.hasFunction(this.scriptName, "onCreate")
                || this.engine.hasFunction(this.scriptName, "onPause")
                || this.engine.hasFunction(this.scriptName, "onResume")
                || this.engine.hasFunction(this.scriptName, "onDestory")) {
            WallpaperLifecycleListener lifecycleListener = new WallpaperLifecycleListener(this);
            this.parent.getEventDispatcher()
                    .addListener(lifecycleListener);
        }
    }

    public float getPrecent() {
        return this.precent;
    }
}
