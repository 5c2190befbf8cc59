/*
 * Owns a theme's runtime: it builds the event dispatcher, asset loader, variable store, camera and
 * sound manager, and registers them by name in the script runner's registry so scripts can reach
 * them. initialize builds up to two scene containers from the model passed to setThemeModel, or
 * installs default scenes when there is no model and defaults are allowed, so setThemeModel must
 * come first. While scenes are built, interpolator, timing and timer nodes become named registry
 * entries instead of scene nodes. checkRotation is the per-frame entry that ticks the dispatcher,
 * onResume and onPause forward lifecycle to the GL view and file cache, and release tears
 * everything down.
 */
package com.engine.parser.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.view.GLView;
import com.cmcm.gl.engine.screen.ScreenState;
import com.engine.parser.core.cache.FileCache;
import com.engine.parser.core.defaults.impl.DefaultCoreElement;
import com.engine.parser.core.defaults.impl.DefaultWallpaperElement;
import com.engine.parser.particle.ChildContainer;
import com.engine.parser.particle.SceneObject;
import com.engine.parser.particle.SceneTexture;
import com.engine.parser.particle.SimpleSceneObject;
import com.engine.parser.settings.GroupSettings;
import com.engine.parser.core.display.DisplayMetrics;
import com.engine.parser.core.runtime.ObjectFactory;
import com.engine.parser.settings.RootGroupSettings;
import com.engine.parser.settings.EmitterSettings;
import com.engine.parser.settings.ImageSettings;
import com.engine.parser.settings.TextureSettings;
import com.engine.parser.script.hooks.CoreElement;
import com.engine.parser.script.hooks.ElementGroup;
import com.engine.parser.script.hooks.WallpaperElement;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import theme_engine.model.ScriptNode;
import theme_engine.model.theme3d.DValueInterpolator;
import theme_engine.model.theme3d.Timer;
import theme_engine.model.theme3d.TimingAnimation;
import theme_engine.model.theme3d.ValueInterpolator;
import theme_engine.model.theme3d.WaveInterpolator;
import theme_engine.script.ScriptContext;
import theme_engine.script.ScriptRunner;

public class ThemeEngine {
    /**
     * Package-private so ShowTask and HideTask can read it directly when the GL view runs them.
     */
    EventDispatcher eventDispatcher;
    private AssetLoader assetLoader;
    private Context context;
    private ResourceProvider host;
    private FileCache fileCache;
    private int rotation = 0;
    private VariableStore variableStore;
    private CameraController cameraController;
    /**
     * Root node: child 0 holds the primary scene bindings, the optional child 1 holds the
     * secondary ones, and its attributes back getThemeVariable.
     */
    private ScriptNode themeModel;
    private WallpaperElement primaryScene;
    private CoreElement secondaryScene;
    private SoundManager soundManager;
    private ScriptRunner scriptEngine;

    public ThemeEngine(Context context, ResourceProvider host) {
        this.context = context;
        // One cache instance is shared: the dispatcher uses it as its sensor queue, and this class
        // pauses, resumes and releases it.
        fileCache = new FileCache(context);
        eventDispatcher = new EventDispatcher(fileCache);
        assetLoader = new AssetLoader();
        variableStore = new VariableStore();
        cameraController = new CameraController();
        scriptEngine = new ScriptRunner();
        // These names are the identifiers scripts use to reach each object through the registry.
        scriptEngine.getRegistry().register("ThemeVariable", variableStore);
        scriptEngine.getRegistry().register("ThemeEvent", eventDispatcher);
        scriptEngine.getRegistry().register("ObjectFactory", new ObjectFactory(this));
        scriptEngine.getRegistry().register("Camera", cameraController);
        // Display metrics are initialized in the constructor, so they are set before initialize
        // builds any scene.
        DisplayMetrics.init(context.getResources(), context.getPackageManager());
        // host may be null; resolveString, loadBitmap, postRunnable and getThemeName each check
        // it.
        this.host = host;
        soundManager = new SoundManager(context);
        scriptEngine.getRegistry().register("SoundManager", soundManager);
    }

    /**
     * ElementFactory receives this engine and the parent group, so built nodes can reach engine
     * services.
     */
    private SceneObject buildNode(ScriptNode node, ElementGroup parent) {
        return ElementFactory.createElementTree(this, node, parent);
    }

    /**
     * Returns null when no host was given, so callers must handle a missing path.
     */
    private String resolveString(String type, String id) {
        if (host != null) {
            return host.loadString(type, id);
        }
        return null;
    }

    private Bitmap loadBitmap(String type, String id) {
        if (host != null) {
            return host.loadBitmap(type, id);
        }
        return null;
    }

    /**
     * get(0) is called before any check, so a model with an empty child list throws instead of
     * returning false. If the script context already reports an error, the primary scene becomes
     * whatever compile returns and the result is false, without building the secondary scene.
     * Example: children [A, B] gives a primary from A and a secondary from B; children [A] leaves
     * the secondary field unchanged.
     */
    private boolean initScene(ScriptNode model) {
        if (model != null) {
            ScriptNode bindings = (ScriptNode) model.getChildren().get(0);
            if (ScriptContext.getInstance().hasError()) {
                this.primaryScene = ScriptContext.getInstance().compile(bindings, this);
                return false;
            }
            if (bindings != null) {
                primaryScene = createPrimaryScene(bindings);
            }
            // Only exactly two children build a secondary scene; with three, the secondary scene
            // is not built.
            if (model.getChildren().size() == 2) {
                ScriptNode secondaryBindings = (ScriptNode) model.getChildren().get(1);
                if (secondaryBindings != null) {
                    secondaryScene = createSecondaryScene(secondaryBindings);
                }
            }
        }
        // Reads the fields, so scenes left from an earlier initialize count toward a true result
        // even when model is null.
        return primaryScene != null || secondaryScene != null;
    }

    /**
     * Returns null when the model or its child list is null. Each child is either registered by
     * registerInterpolator or built into the tree, and setScene is called for every built child
     * that is a SimpleSceneObject, in child order.
     */
    private WallpaperElement createPrimaryScene(ScriptNode model) {
        WallpaperElement container = null;
        if (model != null && model.getChildren() != null) {
            container = new WallpaperElement(this);
            container.bindScript(model);
            for (ScriptNode subnode : (List<ScriptNode>) model.getChildren()) {
                if (!registerInterpolator(subnode)) {
                    SceneObject child = buildNode(subnode, container);
                    if (child instanceof SimpleSceneObject) {
                        container.setScene((ChildContainer) child);
                    }
                }
            }
        }
        return container;
    }

    /**
     * Same loop as createPrimaryScene, but the container is always created and the child list must
     * be non-null.
     */
    private CoreElement createSecondaryScene(ScriptNode model) {
        CoreElement container = new CoreElement(this);
        container.bindScript(model);
        for (ScriptNode subnode : (List<ScriptNode>) model.getChildren()) {
            if (!registerInterpolator(subnode)) {
                SceneObject child = buildNode(subnode, container);
                if (child instanceof SimpleSceneObject) {
                    container.setScene((ChildContainer) child);
                }
            }
        }
        return container;
    }

    /**
     * The instanceof chain is checked in order and the first match wins. Each matching node is
     * parsed into a settings holder and registered under the node's own name. A false result tells
     * the scene builders to treat the node as a scene element instead.
     */
    private boolean registerInterpolator(ScriptNode node) {
        if (node instanceof ValueInterpolator) {
            ImageSettings valueHolder = ElementFactory.parseImageSettings(node);
            scriptEngine.getRegistry().register(node.getName(), valueHolder);
        } else if (node instanceof DValueInterpolator) {
            GroupSettings valueHolder = ElementFactory.parseGroupSettings(node);
            scriptEngine.getRegistry().register(node.getName(), valueHolder);
        } else if (node instanceof TimingAnimation) {
            EmitterSettings timingHolder = ElementFactory.parseEmitterSettings(node);
            scriptEngine.getRegistry().register(node.getName(), timingHolder);
        } else if (node instanceof WaveInterpolator) {
            TextureSettings waveHolder = ElementFactory.parseTextureSettings(node);
            scriptEngine.getRegistry().register(node.getName(), waveHolder);
        } else if (node instanceof Timer) {
            RootGroupSettings timer = ElementFactory.parseRootGroupSettings(node);
            // The timer holder gets the runner and engine so it can drive scripts on its own after
            // registration.
            timer.setScriptRunner(scriptEngine);
            timer.setEngine(this);
            scriptEngine.getRegistry().register(node.getName(), timer);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Paths resolve through the resource map given to setResourceMap.
     */
    public InputStream openStream(String path) {
        return assetLoader.open(path);
    }

    /**
     * Called every frame. The dispatcher ticks on every frame; the camera updates only on the first
     * frame after the screen rotation value changes. The initial rotation of 0 means no change is
     * reported at startup when the screen reports 0.
     */
    public void checkRotation() {
        int newRotation = ScreenState.getRotation();
        if (newRotation != rotation) {
            rotation = newRotation;
            cameraController.onRotationChanged();
        }
        eventDispatcher.tick();
    }

    /**
     * The runnable is dropped without a host, so nothing runs.
     */
    public void postRunnable(Runnable runnable) {
        if (host != null) {
            host.post(runnable);
        }
    }

    public void setResourceMap(HashMap themeResMap) {
        assetLoader.setResourceMap(themeResMap);
    }

    public void setThemeModel(ScriptNode themeModel) {
        this.themeModel = themeModel;
    }

    /**
     * Example: a null model with useDefaults true installs both default scenes and returns true. A
     * null model with useDefaults false goes to initScene(null), which returns false unless scenes
     * already exist.
     */
    public boolean initialize(boolean useDefaults) {
        if (themeModel != null || !useDefaults) {
            return initScene(themeModel);
        }
        // The secondary default is created before the primary one.
        secondaryScene = new DefaultCoreElement(this);
        primaryScene = new DefaultWallpaperElement(this);
        return true;
    }

    /**
     * Bitmaps and model paths share the "3d_model" type key with the host.
     */
    public Bitmap loadModelBitmap(String resId) {
        return loadBitmap("3d_model", resId);
    }

    /**
     * Lifecycle listeners get onResume later, when the GL view runs the queued ShowTask, while the
     * file cache resumes at once. With no GL view instance, listeners are not notified at all.
     */
    public void onResume() {
        if (GLView.getInstance() != null) {
            GLView.getInstance().queueEvent(new ShowTask(this));
        }
        fileCache.resume();
    }

    public void setScriptEnabled(boolean enabled) {
        scriptEngine.setEnabled(enabled);
    }

    public String getLiveImagePath(String resId) {
        return resolveString("live_images", resId);
    }

    /**
     * Mirrors onResume: HideTask is queued to the GL view, and the cache pauses immediately.
     */
    public void onPause() {
        if (GLView.getInstance() != null) {
            GLView.getInstance().queueEvent(new HideTask(this));
        }
        fileCache.pause();
    }

    public String getModelPath(String resId) {
        return resolveString("3d_model", resId);
    }

    /**
     * Only the icon-drag and desktop-effect listener lists are cleared here. Scenes are destroyed
     * before the script runner is released, and texture release is global to SceneTexture.
     */
    public void release() {
        assetLoader.clear();
        fileCache.release();
        eventDispatcher.clearListeners();
        if (secondaryScene != null) {
            secondaryScene.destroy();
            // Nulled after destroy so getSecondaryScene returns null from then on.
            secondaryScene = null;
        }
        if (primaryScene != null) {
            primaryScene.destroy();
            // Nulled after destroy so getPrimaryScene returns null from then on.
            primaryScene = null;
        }
        scriptEngine.reset();
        soundManager.release();
        SceneTexture.releaseAll();
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public String resolveAssetPath(String resId) {
        return assetLoader.resolvePath(resId);
    }

    public VariableStore getVariableStore() {
        return variableStore;
    }

    /**
     * Returns an empty string when no model is set; otherwise it casts whatever attribute is
     * stored under the key.
     */
    public String getThemeVariable(String key) {
        return themeModel != null ? (String) themeModel.getAttributes().get(key) : "";
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public WallpaperElement getPrimaryScene() {
        return primaryScene;
    }

    public CoreElement getSecondaryScene() {
        return secondaryScene;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ScriptRunner getScriptEngine() {
        return scriptEngine;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Falls back to "default" when no host was given.
     */
    public String getThemeName() {
        return host != null ? host.getName() : "default";
    }

    public ScriptNode getThemeModel() {
        return this.themeModel;
    }
}
