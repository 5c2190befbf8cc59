/*
 * Drives one script-bound core layer each frame. drawCoreWithAlpha eases an alpha toward a target
 * chosen from the input core state and applies the camera matrix. drawCoreFrame then publishes the
 * canvas size and alpha to the script runner, runs the script's init once, and either calls the
 * script's draw function or its start/update hook before rendering the attached scene. handleTouch
 * then hit-tests the scene and routes down, move and up to the touched object. bindScript must run
 * before any draw call, since it sets the runner, parser id and script name that the frame and
 * listener code read.
 */
package com.engine.parser.script.hooks;

import android.hardware.Sensor;
import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.util.CoordinateUtil;
import com.cmcm.gl.log.DebugLog;
import com.engine.parser.core.IconDragCallback;
import com.engine.parser.core.SensorCallback;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle.ChildContainer;
import com.engine.parser.particle.SceneObject;
import com.engine.parser.core.state.InputState;
import com.engine.parser.core.util.SettingsManager;
import theme_engine.model.ScriptNode;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptRunner;

/**
 * Registered in the runner's registry under its script name as a command handler; handleCommand
 * answers every method with null.
 */
public class CoreElement extends ElementGroup implements CommandHandler {
    private static final String DRAW_CORE = "drawCore";

    /**
     * Holds the sensor listener created in bindScript; when the script defines both sensor hooks,
     * both are registered and this field keeps the rotation-vector one.
     */
    private SensorCallback sensorCallback;

    private IconDragCallback iconDragListener;

    /**
     * Set after the first drawCoreFrame so the script's init runs once per instance.
     */
    private boolean initialized;

    /**
     * The runner, parser id and script name are package-private so the listener classes in this
     * package can call into the same parser.
     */
    ScriptRunner engine;

    String scriptName;

    int scriptId;

    /**
     * Fade state: drawCoreWithAlpha moves currentAlpha toward targetAlpha by a fraction each
     * frame.
     */
    private float targetAlpha = 1.0F;
    private float currentAlpha = 1.0F;

    /**
     * touching marks a press already delivered to touchedElement; together they keep one object
     * receiving down, move and up for a single press.
     */
    private boolean touching = false;
    private SceneObject touchedElement = null;

    public CoreElement(final ThemeEngine engine) {
        super(engine);
    }

    /**
     * Polls InputState once per frame instead of receiving events. On the first frame of a press
     * the screen point is converted to world coordinates and hit-tested. A hit object gets
     * onTouchDown now and onTouchMove on each later pressed frame, then onTouchUp when the press
     * ends, after which the target is cleared. A press that hits nothing sends no events, and
     * without a scene nothing is tracked.
     */
    private void handleTouch() {
        if (getScene() != null) {
            // Hit-test only when not already touching, so a drag that leaves the object still goes
            // to it.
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

    @Override
    public CommandValue handleCommand(String method, CommandValue... params) {
        return null;
    }

    /**
     * Globals are set under both upper-case and camel-case names so scripts using either spelling
     * see the same values, while the drawCore_ variables are scoped to this element's parser id.
     * Example: width 720 gives CANVAS_SCALEXXHDPI 720/1080 = 0.667 and CANVAS_SCALE_FROM540
     * 720/540 = 1.333.
     */
    public void drawCoreFrame(final int width, final int height, final float coreAlpha) {
        this.engine.setGlobal("CANVAS_WIDTH", new CommandValue(width));
        this.engine.setGlobal("CANVAS_HEIGHT", new CommandValue(height));
        this.engine.setGlobal("CANVAS_SCALEXXHDPI", new CommandValue(width / 1080.0f));
        this.engine.setGlobal("CANVAS_SCALE_FROM540", new CommandValue(width / 540.0f));
        this.engine.setGlobal("CORE_ALPHA", new CommandValue(coreAlpha));

        this.engine.setGlobal("canvasWidth", new CommandValue(width));
        this.engine.setGlobal("canvasHeight", new CommandValue(height));
        this.engine
                .setGlobal("canvasScaleXXHDPI", new CommandValue(width / 1080.0f));

        this.engine.setGlobal("coreCurrentAlpha", new CommandValue(coreAlpha));

        this.engine.setParserVariable(this.scriptId, "drawCore_width", new CommandValue(
                width));

        this.engine.setParserVariable(this.scriptId, "drawCore_height", new CommandValue(
                height));
        this.engine.setParserVariable(this.scriptId, "drawCore_CoreCurrentAlpha",
                new CommandValue(coreAlpha));

        // init runs after the variables above are set, so the script's init can already read
        // canvas size and alpha.
        if (!this.initialized) {
            this.engine.invokeInParser(this.scriptId, this.scriptName, "init");
            this.initialized = true;
        }

        // Without a scene the script draws itself through drawCore; with one, onDrawStart is
        // preferred over onUpdate, at most one of them runs, and the scene renders afterward.
        if (getScene() == null) {
            engine.invokeInParser(scriptId, scriptName, DRAW_CORE);
        } else {

            if (engine.hasFunction(scriptName, "onDrawStart")) {
                engine.invokeInParser(scriptId, scriptName, "onDrawStart");
            } else if (engine.hasFunction(scriptName, "onUpdate")) {
                engine.invokeInParser(scriptId, scriptName, "onUpdate");
            }
            ChildContainer scene = getScene();
            scene.render();
        }
    }

    /**
     * Per-frame entry. The depth buffer is cleared only when some added element uses depth
     * testing. Easing example: from alpha 1.0 toward 0, frame one gives 1.0 + 0.15*(0-1) = 0.85,
     * then 0.7225, and so on, until the gap drops below 0.01 and it snaps to the target. The
     * camera matrix receives the alpha scaled to 0..255. The frame is skipped once fully faded,
     * but touch handling still runs every frame.
     */
    public final void drawCoreWithAlpha(final int width, final int height, final float coreAlpha,
            final float accel, final float[] matrix) {

        if (isEffectsEnabled()) {
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        }
        // core state 3 fades the core out, state 0 fades it back in
        if (InputState.getCoreState() == 3) {
            targetAlpha = 0.0f;
        } else if (InputState.getCoreState() == 0) {
            targetAlpha = 1.0f;
        }
        currentAlpha = currentAlpha + 0.15f * (targetAlpha - currentAlpha);
        // The snap ends the approach: geometric easing alone never reaches the target exactly, so
        // the greater-than-zero check below would keep drawing.
        if (Math.abs(currentAlpha - targetAlpha) < 0.01) {
            currentAlpha = targetAlpha;
        }
        if (currentAlpha > 0.0f) {
            this.parent.getCameraController().applyMatrix(matrix,
                    currentAlpha * 255.0f);
            this.drawCoreFrame(width, height, currentAlpha);
        }
        handleTouch();
    }

    /**
     * Creates a new parser in the shared runner for this script and registers this element as its
     * command handler. Each listener is created only if the script defines a matching function.
     */
    public void bindScript(final ScriptNode scriptNode) {
        this.engine = this.parent.getScriptEngine();
        this.scriptId = this.engine.createParser();
        this.scriptName = scriptNode.getName();

        this.engine.getRegistry().register(this.scriptName, this);
        if (this.engine.hasFunction(this.scriptName, "onIconStartDrag")) {
            this.iconDragListener = new IconDragListener(this);
            this.parent.getEventDispatcher()
                    .addListener(this.iconDragListener);
        }

        if (this.engine.hasFunction(this.scriptName, "onSensorChanged")) {
            this.sensorCallback = new SensorListener(this);
            this.parent.getEventDispatcher().addListener(this.sensorCallback, Sensor.TYPE_GRAVITY);
        }
        if (this.engine.hasFunction(this.scriptName, "onRotationVectorSensorChanged")) {
            this.sensorCallback = new RotationVectorListener(this);
            this.parent.getEventDispatcher().addListener(this.sensorCallback,
                    Sensor.TYPE_ROTATION_VECTOR);
        }

        if (this.engine.hasFunction(this.scriptName, "onDesktopEffectStart")) {
            DesktopEffectListener effectListener = new DesktopEffectListener(this);
            this.parent.getEventDispatcher()
                    .addListener(effectListener);
        }
        // One touch listener serves all three touch hooks; any one of them being defined is
        // enough.
        if (this.engine.hasFunction(this.scriptName, "onTouchMove")
                || this.engine.hasFunction(this.scriptName, "onTouchDown")
                || this.engine.hasFunction(this.scriptName, "onTouchUp")) {
            TouchListener touchListener = new TouchListener(this);
            this.parent.getEventDispatcher()
                    .addListener(touchListener);
        }
        if (this.engine.hasFunction(this.scriptName, "onSettingsChange")) {
            SettingsListener settingsListener = new SettingsListener(this);
            SettingsManager.getInstance().addListener(settingsListener);
        }

        // The destroy hook is looked up as onDestory, the same name LifecycleListener invokes.
        if (this.engine.hasFunction(this.scriptName, "onCreate")
                || this.engine.hasFunction(this.scriptName, "onPause")
                || this.engine.hasFunction(this.scriptName, "onResume")
                || this.engine.hasFunction(this.scriptName, "onDestory")) {
            LifecycleListener lifecycleListener = new LifecycleListener(this);
            this.parent.getEventDispatcher()
                    .addListener(lifecycleListener);
        }
    }
}
