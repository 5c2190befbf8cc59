/*
 * Scripts address a SceneObject through handleCommand, which maps named commands onto the wrapped
 * node's transform, alpha, depth test, face type and light, and onto animator and touch-listener
 * management. initScript registers the object with the engine's script runner and creates a
 * dedicated parser. It runs the script's init, then wires the update, draw, drag, desktop-effect
 * and touch callbacks for whichever script functions exist. Each frame, render runs onBeforeDraw,
 * then animators or the update callback, then the draw callback or a plain draw, then deferred
 * animator removal, then onAfterDraw. removeAnimator only cancels and queues an animator, so one
 * removed during updateAnimators stays in the list for the rest of that pass.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.engine.shader.program.ShaderProgram;
import com.cmcm.gl.engine.shader.util.ShaderResources;
import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.TouchCallback;
import com.engine.parser.core.state.WallpaperConfig;
import com.engine.parser.core.particle.animator.Animator;
import com.engine.parser.core.particle.animator.IndexedAnimator;
import com.engine.parser.core.particle.animator.RepeatAnimator;
import com.engine.parser.core.display.DisplayMetrics;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptRunner;

import java.util.ArrayList;
import java.util.Map;

/**
 * Script-facing wrapper around one SceneNode that manages animators, script callbacks, touch
 * handling and the per-frame draw order.
 */
public class SceneObject implements CommandHandler {
    private static final String TAG = "SceneObject";
    public static final String SET_ROTATION_Y = "setRotationY";
    public static final String SET_ROTATION_Z = "setRotationZ";
    public static final String SET_SCALE = "setScale";
    public static final String SET_SCALE_X = "setScaleX";
    public static final String SET_SCALE_Y = "setScaleY";
    public static final String SET_SCALE_Z = "setScaleZ";
    public static final String SET_SCALE_ALL = "setScaleAll";
    public static final String SET_ALPHA = "setAlpha";
    public static final String SET_VISIBLE = "setVisible";
    public static final String SET_DEPTH_TEST_ENABLED = "setDepthTestEnabled";
    public static final String SET_RENDER_FACE_TYPE = "setRenderFaceType";
    public static final String SET_SCALE_UNIT = "setScaleUnit";
    public static final String SET_LIGHT_POSITION = "setLightPosition";
    public static final String GET_X = "getX";
    public static final String GET_Y = "getY";
    public static final String GET_Z = "getZ";
    public static final String GET_ROTATION_X = "getRotationX";
    public static final String GET_ROTATION_Y = "getRotationY";
    public static final String GET_ROTATION_Z = "getRotationZ";
    public static final String GET_SCALE_X = "getScaleX";
    public static final String GET_SCALE_Y = "getScaleY";
    public static final String GET_SCALE_Z = "getScaleZ";
    public static final String GET_ALPHA = "getAlpha";
    public static final String GET_VISIBLE = "getVisible";
    public static final String DISPATCH_DRAW = "dispatchDraw";
    public static final String DRAW = "draw";
    public static final String NAME_KEY = "name";
    public static final String SCALE_KEY = "scale";
    public static final String ALPHA_KEY = "alpha";
    public static final String FACE_TYPE_KEY = "facetype";
    public static final String X_KEY = "x";
    public static final String Y_KEY = "y";
    public static final String Z_KEY = "z";
    public static final String DEPTH_TEST_ENABLED_KEY = "depthTestEnabled";
    public static final String ROTATION_X_KEY = "rotationx";
    public static final String ROTATION_Y_KEY = "rotationy";
    public static final String SHADER_V_KEY = "shader_v";
    public static final String SHADER_F_KEY = "shader_f";
    public static final String SET_X = "setX";
    public static final String SET_Y = "setY";
    public static final String SET_Z = "setZ";
    public static final String SET_X_DP = "setXdp";
    public static final String SET_Y_DP = "setYdp";
    public static final String SET_Z_DP = "setZdp";
    public static final String SET_ROTATION_X = "setRotationX";
    public static final String ADD_ANIMATOR = "addAnimator";
    public static final String ADD_REPEAT_ANIMATOR = "addRepeatAnimator";
    public static final String HAS_ANIMATOR = "hasAnimator";
    public static final String GET_ANIMATOR_NUM = "getAnimatorNum";
    public static final String SET_TOUCH_LISTENER = "setTouchListener";
    public static final String REMOVE_ANIMATOR = "removeAnimator";
    public static final String REMOVE_ALL_ANIMATORS = "removeAllAnimators";
    /**
     * Every getter and setter dereferences this node without a check, so it must be set by the
     * constructor or setEngineObject first; destroy sets it back to null.
     */
    protected SceneNode engineObject;
    protected ChildContainer parent;
    protected Callback updateHandler;
    protected DrawListener drawHandler;
    public ThemeEngine engine;
    protected TouchCallback touchHandler;
    protected ScriptRunner scriptRuntime;
    protected String scriptName;
    private String touchDownName;
    private String touchMoveName;
    private String touchUpName;
    /**
     * The effective unit passed to the node, equal to baseScale times the last factor given to
     * setScaleUnitValue.
     */
    protected float scaleUnit = 1.0f;
    /**
     * Set by setScale or setBaseScale, and multiplies every later unit factor.
     */
    private float baseScale = 1.0f;
    /**
     * Only render checks this flag; drawIfVisible and the draw command test the node's alpha
     * instead.
     */
    protected boolean visible = true;
    /**
     * Holds Animator objects, and addAnimator keeps out entries that are already present.
     * setAnimatorIndex requires every entry to be an IndexedAnimator.
     */
    private ArrayList animators = new ArrayList();
    /**
     * Animators cancelled by removeAnimator that stay in animators until removePendingAnimators
     * runs.
     */
    private ArrayList pendingRemoval = new ArrayList();
    /**
     * Parser id returned by createParser in initScript, and 0 before that. Listeners use it to run
     * script functions in this object's parser.
     */
    protected int scriptObjectId = 0;

    public SceneObject(ThemeEngine context) {
        this.engine = context;
    }

    public SceneObject(ThemeEngine context, SceneNode node) {
        this.engine = context;
        setEngineObject(node);
    }

    /**
     * Applies optional string attributes, parsing each as a float, int or boolean; a null object
     * or null map returns obj unchanged. Shaders are set only when both shader_v and shader_f are
     * present. For example, {scale: "2", x: "10"} sets baseScale to 2 with unit 1 and position x
     * to 10, and leaves everything else as it was. A value that does not parse throws
     * NumberFormatException after the keys before it have already been applied.
     */
    public static SceneObject applyParams(Map params, SceneObject obj) {
        if (!(obj == null || params == null)) {
            if (params.containsKey(SCALE_KEY)) {
                obj.setScale(Float.parseFloat((String) params.get(SCALE_KEY)));
            }
            if (params.containsKey(ALPHA_KEY)) {
                obj.setAlpha(Float.parseFloat((String) params.get(ALPHA_KEY)));
            }
            if (params.containsKey(ROTATION_X_KEY)) {
                obj.getRotation().x = Float.parseFloat((String) params.get(ROTATION_X_KEY));
            }
            if (params.containsKey(ROTATION_Y_KEY)) {
                obj.getRotation().y = Float.parseFloat((String) params.get(ROTATION_Y_KEY));
            }
            if (params.containsKey(DEPTH_TEST_ENABLED_KEY)) {
                obj.setDepthTestEnabled(Boolean.parseBoolean((String) params.get(DEPTH_TEST_ENABLED_KEY)));
            }
            if (params.containsKey(X_KEY)) {
                obj.getPosition().x = Float.parseFloat((String) params.get(X_KEY));
            }
            if (params.containsKey(Y_KEY)) {
                obj.getPosition().y = Float.parseFloat((String) params.get(Y_KEY));
            }
            if (params.containsKey(Z_KEY)) {
                obj.getPosition().z = Float.parseFloat((String) params.get(Z_KEY));
            }
            if (params.containsKey(FACE_TYPE_KEY)) {
                obj.setRenderFaceType(Integer.parseInt((String) params.get(FACE_TYPE_KEY)));
            }
            if (params.containsKey(SHADER_V_KEY) && params.containsKey(SHADER_F_KEY)) {
                obj.setShaderByName((String) params.get(SHADER_V_KEY), (String) params.get(SHADER_F_KEY));
            }
        }
        return obj;
    }

    /**
     * Uses script function names chosen by the script and replaces any touch handler that
     * initScript installed; it then refreshes the node's bounding box through calAABB.
     */
    private void setTouchListener(String touchDown, String touchMove, String touchUp) {
        setTouchHandler(new TouchListener(this, touchDown, touchMove, touchUp));
        updateBounds();
    }

    public void setAlpha(float alpha) {
        this.engineObject.alpha(alpha);
    }

    public void setScale(float scale) {
        setBaseScale(scale, 1.0f);
    }

    /**
     * The factor is relative to baseScale. With baseScale 2 and unitScale 0.5, the node receives
     * 1.0; setScale(s) is the case unitScale 1, which gives s.
     */
    public void setScaleUnitValue(float unitScale) {
        this.scaleUnit = this.baseScale * unitScale;
        this.engineObject.setScaleUnit(this.scaleUnit);
    }

    /**
     * Only an object with a touch handler can be hit; it returns this when the node reports a
     * hitting target at (x, y), and null otherwise.
     */
    public SceneObject hitTest(float x, float y) {
        if (getTouchHandler() == null || this.engineObject.getHittingTarget(x, y, false) == null) {
            return null;
        }
        return this;
    }

    /**
     * Setters change the node's vectors in place. Only the get commands, hasAnimator and
     * getAnimatorNum return a value; every other command returns null. Parameters are read by
     * index with no length check.
     */
    @Override
    public CommandValue handleCommand(String cmd, CommandValue... params) {
        if (SET_X.equals(cmd)) {
            getPosition().x = params[0].floatValue;
        } else if (SET_Y.equals(cmd)) {
            getPosition().y = params[0].floatValue;
        } else if (SET_Z.equals(cmd)) {
            getPosition().z = params[0].floatValue;
        } else if (SET_X_DP.equals(cmd)) {
            // The dp variants convert the script value to pixels with DisplayMetrics.dpToPx before
            // storing it.
            getPosition().x = DisplayMetrics.dpToPx(params[0].floatValue);
        } else if (SET_Y_DP.equals(cmd)) {
            getPosition().y = DisplayMetrics.dpToPx(params[0].floatValue);
        } else if (SET_Z_DP.equals(cmd)) {
            getPosition().z = DisplayMetrics.dpToPx(params[0].floatValue);
        } else if (SET_ROTATION_X.equals(cmd)) {
            getRotation().x = params[0].floatValue;
        } else if (SET_ROTATION_Y.equals(cmd)) {
            getRotation().y = params[0].floatValue;
        } else if (SET_ROTATION_Z.equals(cmd)) {
            getRotation().z = params[0].floatValue;
        } else if (SET_SCALE.equals(cmd)) {
            // setScale goes through setBaseScale and resets the unit factor to 1. setScaleX,
            // setScaleY, setScaleZ and setScaleAll instead write the node's scale vector directly.
            setScale(params[0].floatValue);
        } else if (SET_SCALE_X.equals(cmd)) {
            getScale().x = params[0].floatValue;
        } else if (SET_SCALE_Y.equals(cmd)) {
            getScale().y = params[0].floatValue;
        } else if (SET_SCALE_Z.equals(cmd)) {
            getScale().z = params[0].floatValue;
        } else if (SET_SCALE_ALL.equals(cmd)) {
            getScale().set(params[0].floatValue, params[1].floatValue, params[2].floatValue);
        } else if (SET_ALPHA.equals(cmd)) {
            setAlpha(params[0].floatValue);
        } else if (SET_VISIBLE.equals(cmd)) {
            setVisible(Boolean.valueOf(params[0].booleanValue));
        } else if (SET_SCALE_UNIT.equals(cmd)) {
            setScaleUnitValue(params[0].floatValue);
        } else if (SET_DEPTH_TEST_ENABLED.equals(cmd)) {
            setDepthTestEnabled(params[0].booleanValue);
        } else if (SET_RENDER_FACE_TYPE.equals(cmd)) {
            // The face type arrives as a float and the int cast truncates it, so 1.9 becomes 1.
            setRenderFaceType((int) params[0].floatValue);
        } else if (SET_LIGHT_POSITION.equals(cmd)) {
            setLightPosition(params[0].floatValue, params[1].floatValue, params[2].floatValue);
        } else if (GET_X.equals(cmd)) {
            return new CommandValue(getPosition().x);
        } else {
            if (GET_Y.equals(cmd)) {
                return new CommandValue(getPosition().y);
            }
            if (GET_Z.equals(cmd)) {
                return new CommandValue(getPosition().z);
            }
            if (GET_ROTATION_X.equals(cmd)) {
                return new CommandValue(getRotation().x);
            }
            if (GET_ROTATION_Y.equals(cmd)) {
                return new CommandValue(getRotation().y);
            }
            if (GET_ROTATION_Z.equals(cmd)) {
                return new CommandValue(getRotation().z);
            }
            if (GET_SCALE_X.equals(cmd)) {
                return new CommandValue(getScale().x);
            }
            if (GET_SCALE_Y.equals(cmd)) {
                return new CommandValue(getScale().y);
            }
            if (GET_SCALE_Z.equals(cmd)) {
                return new CommandValue(getScale().z);
            }
            if (GET_ALPHA.equals(cmd)) {
                return new CommandValue(getAlpha());
            }
            if (GET_VISIBLE.equals(cmd)) {
                return new CommandValue(isVisible());
            }
            // dispatchDraw runs the whole render sequence, animators included, while draw only
            // draws the node, and only when its alpha is not zero.
            if (DISPATCH_DRAW.equals(cmd)) {
                render();
            } else if (DRAW.equals(cmd)) {
                drawIfVisible();
            } else if (ADD_ANIMATOR.equals(cmd)) {
                addAnimator((Animator) params[0].objectValue);
            } else if (REMOVE_ANIMATOR.equals(cmd)) {
                removeAnimator((Animator) params[0].objectValue);
            } else if (REMOVE_ALL_ANIMATORS.equals(cmd)) {
                removeAllAnimators();
            } else if (ADD_REPEAT_ANIMATOR.equals(cmd)) {
                // An object that is not a RepeatAnimator is ignored; the repeat count is the
                // second parameter truncated to an int.
                if (params[0].objectValue instanceof RepeatAnimator) {
                    RepeatAnimator animator = (RepeatAnimator) params[0].objectValue;
                    animator.setRepeatCount((int) params[1].floatValue);
                    addAnimator(animator);
                }
            } else if (HAS_ANIMATOR.equals(cmd)) {
                if (this.animators.isEmpty()) {
                    return new CommandValue(false);
                }
                return new CommandValue(true);
            } else if (GET_ANIMATOR_NUM.equals(cmd)) {
                return new CommandValue(getAnimatorCount());
            } else if (SET_TOUCH_LISTENER.equals(cmd)) {
                // An empty name here makes that touch phase of the new TouchListener do nothing.
                this.touchDownName = params[0].stringValue;
                this.touchMoveName = params[1].stringValue;
                this.touchUpName = params[2].stringValue;
                setTouchListener(this.touchDownName, this.touchMoveName, this.touchUpName);
            }
        }
        return null;
    }

    public void onBeforeDraw() {
    }

    public void setLightPosition(float x, float y, float z) {
        this.engineObject.setLightPosition(x, y, z);
    }

    public void setCustomShaderById(int vShaderId, int fShaderId) {
        this.engineObject.setCustomShader(new ShaderProgram(ShaderResources.load(Engine.getInstance().getContext(), vShaderId), ShaderResources.load(Engine.getInstance().getContext(), fShaderId)));
    }

    public void prepare(RenderState state) {
        this.engineObject.prepare(state);
    }

    public void setEngineObject(SceneNode node) {
        this.engineObject = node;
    }

    /**
     * Duplicates are found with contains, which uses equals. A new animator gets this object as
     * its target before it is added.
     */
    public void addAnimator(Animator animator) {
        if (!this.animators.contains(animator)) {
            animator.setTarget(this);
            this.animators.add(animator);
        }
    }

    /**
     * Attaches a Path child's shape under this object's engine node.
     */
    public void addPath(com.engine.parser.shape.path.PathShape path) {
        this.engineObject.addChild(path);
    }

    public void setDrawHandler(DrawListener listener) {
        this.drawHandler = listener;
    }

    public void setUpdateHandler(Callback listener) {
        this.updateHandler = listener;
    }

    public void setParent(ChildContainer parent) {
        this.parent = parent;
    }

    public void setTouchHandler(TouchCallback handler) {
        this.touchHandler = handler;
    }

    /**
     * Only the flag changes and the node is not told, so hiding stops render but not a direct draw
     * call.
     */
    public void setVisible(Boolean visible) {
        if (visible.booleanValue() != this.visible) {
            this.visible = visible.booleanValue();
        }
    }

    /**
     * onDrawStart takes precedence over onUpdate, so at most one update callback is installed.
     * Only the start functions decide whether the drag and desktop-effect listeners are added, and
     * those listeners also forward the end events. If any touch function exists, the engine object
     * must already be set, because updateBounds dereferences it.
     */
    public void initScript(String scriptName) {
        this.scriptRuntime = this.engine.getScriptEngine();
        this.scriptName = scriptName;
        this.scriptRuntime.getRegistry().register(scriptName, this);
        this.scriptObjectId = this.scriptRuntime.createParser();
        this.scriptRuntime.invokeInParser(this.scriptObjectId, this.scriptName, "init");
        if (this.scriptRuntime.hasFunction(this.scriptName, "onDrawStart")) {
            setUpdateHandler(new DrawStartListener(this));
        } else if (this.scriptRuntime.hasFunction(this.scriptName, "onUpdate")) {
            setUpdateHandler(new UpdateListener(this));
        }
        if (this.scriptRuntime.hasFunction(this.scriptName, "onIconStartDrag")) {
            this.engine.getEventDispatcher().addListener(new IconDragListener(this));
        }
        if (this.scriptRuntime.hasFunction(this.scriptName, "onDesktopEffectStart")) {
            this.engine.getEventDispatcher().addListener(new DesktopEffectListener(this));
        }
        if (this.scriptRuntime.hasFunction(this.scriptName, "onDraw")) {
            setDrawHandler(new DrawHandler(this));
        }
        if (this.scriptRuntime.hasFunction(this.scriptName, "onTouchMove") || this.scriptRuntime.hasFunction(this.scriptName, "onTouchDown") || this.scriptRuntime.hasFunction(this.scriptName, "onTouchUp")) {
            if (this.scriptRuntime.hasFunction(this.scriptName, "onTouchMove")) {
                // A global flag set only when the script defines onTouchMove; nothing here clears
                // it.
                WallpaperConfig.touchMoveEnabled = true;
            }
            setTouchHandler(new TouchHandler(this));
            updateBounds();
        }
    }

    public void setCustomShader(String vShaderName, String fShaderName) {
        this.engineObject.setCustomShader(new ShaderProgram(vShaderName, fShaderName));
    }

    public void updateBounds() {
        this.engineObject.calAABB();
    }

    /**
     * The list removal is deferred to removePendingAnimators, so a call made during
     * updateAnimators does not change the list being iterated.
     */
    public void removeAnimator(Animator animator) {
        animator.cancel();
        this.pendingRemoval.add(animator);
    }

    /**
     * The engine turns both names into asset paths before the shader program is built.
     */
    public void setShaderByName(String shaderVName, String shaderFName) {
        setCustomShader(this.engine.resolveAssetPath(shaderVName), this.engine.resolveAssetPath(shaderFName));
    }

    public void setBaseScale(float baseScale, float scaleUnit) {
        this.baseScale = baseScale;
        setScaleUnitValue(scaleUnit);
    }

    public void setDepthTestEnabled(boolean enabled) {
        this.engineObject.depthTestEnabled(enabled);
    }

    public SceneNode getEngineObject() {
        return this.engineObject;
    }

    public int getAnimatorCount() {
        return this.animators.size();
    }

    public void removeAllAnimators() {
        removeAllAnimatorsInternal();
    }

    /**
     * Any animator that is not an IndexedAnimator makes the cast throw ClassCastException.
     */
    public void setAnimatorIndex(int index) {
        for (int i = 0; i < this.animators.size(); i++) {
            ((IndexedAnimator) this.animators.get(i)).setIndex(index);
        }
    }

    public ArrayList getAnimators() {
        return this.animators;
    }

    public void setRenderFaceType(int type) {
        this.engineObject.setRenderFaceType(type);
    }

    public SceneObject getParent() {
        return this.parent;
    }

    /**
     * Removes each queued animator by equals and then clears the queue; ArrayList.remove does
     * nothing for an animator that is already gone.
     */
    public void removePendingAnimators() {
        if (!this.pendingRemoval.isEmpty()) {
            for (int i = 0; i < this.pendingRemoval.size(); i++) {
                this.animators.remove(this.pendingRemoval.get(i));
            }
            this.pendingRemoval.clear();
        }
    }

    /**
     * Every animator is cancelled and queued, then the queue is applied at once, which leaves
     * animators empty.
     */
    public void removeAllAnimatorsInternal() {
        if (!this.animators.isEmpty()) {
            for (int i = 0; i < this.animators.size(); i++) {
                removeAnimator((Animator) this.animators.get(i));
            }
        }
        removePendingAnimators();
    }

    /**
     * The update callback runs only when no animators are attached; while any animator is present,
     * onUpdate and onDrawStart are not called.
     */
    public void updateAnimators() {
        if (!this.animators.isEmpty()) {
            for (int i = 0; i < this.animators.size(); i++) {
                ((Animator) this.animators.get(i)).update();
            }
        } else if (this.updateHandler != null) {
            this.updateHandler.run();
        }
    }

    public void drawIfVisible() {
        // Drawing is skipped only when alpha is exactly 0; every other value draws.
        if (this.engineObject.alpha() != 0.0f) {
            this.engineObject.dispatchDraw();
        }
    }

    public Vector3 getRotation() {
        return this.engineObject.rotation();
    }

    public Vector3 getPosition() {
        return this.engineObject.position();
    }

    public Vector3 getScale() {
        return this.engineObject.scale();
    }

    public float getAlpha() {
        return this.engineObject.alpha();
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Checks this node and its direct children only; deeper descendants are not examined.
     */
    public boolean hasDepthTest() {
        if (this.engineObject.depthTestEnabled()) {
            return true;
        }
        if (this.engineObject.numChildren() > 0) {
            for (int i = 0; i < this.engineObject.numChildren(); i++) {
                if (this.engineObject.getChildAt(i).depthTestEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onAfterDraw() {
    }

    /**
     * A second call finds the node null and only clears the update handler again; methods that use
     * the node throw NullPointerException after this.
     */
    public void destroy() {
        if (this.engineObject != null) {
            this.engineObject.destroy();
            this.engineObject = null;
        }
        this.updateHandler = null;
    }

    public String getScriptName() {
        return this.scriptName;
    }

    public TouchCallback getTouchHandler() {
        return this.touchHandler;
    }

    /**
     * When visible is false everything is skipped, pending removals included. A draw handler
     * replaces the default alpha-checked draw instead of adding to it.
     */
    public void render() {
        if (this.visible) {
            onBeforeDraw();
            updateAnimators();
            if (this.drawHandler != null) {
                this.drawHandler.draw();
            } else {
                drawIfVisible();
            }
            removePendingAnimators();
            onAfterDraw();
        }
    }
}
