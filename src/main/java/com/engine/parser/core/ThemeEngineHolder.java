/*
 * Wraps one ThemeEngine, created in the constructor, and forwards calls to it, renaming a few:
 * onFrame drives the engine's per-frame checkRotation, and getBackupScene returns the secondary
 * scene. Call order follows the engine: set the model and resource map before initialize, call
 * onFrame each frame, and call release at the end.
 */
package com.engine.parser.core;

import android.content.Context;

import com.engine.parser.core.util.SettingsManager;
import com.engine.parser.script.hooks.CoreElement;
import com.engine.parser.script.hooks.WallpaperElement;

import java.util.HashMap;

import theme_engine.model.ScriptNode;
import theme_engine.script.ScriptRunner;

public class ThemeEngineHolder {
    private ThemeEngine engine;

    public ThemeEngineHolder(Context context, ResourceProvider host) {
        engine = new ThemeEngine(context, host);
    }

    public ThemeEngine getEngine() {
        return engine;
    }

    public String getThemeValue(String key) {
        return engine.getThemeVariable(key);
    }

    public void setResourceMap(HashMap themeResMap) {
        engine.setResourceMap(themeResMap);
    }

    public void setThemeModel(ScriptNode themeModel) {
        engine.setThemeModel(themeModel);
    }

    public void setScriptEnabled(boolean enabled) {
        engine.setScriptEnabled(enabled);
    }

    public void onResume() {
        engine.onResume();
    }

    public boolean initialize(boolean useDefaults) {
        return engine.initialize(useDefaults);
    }

    public void onPause() {
        engine.onPause();
    }

    public void release() {
        engine.release();
    }

    /**
     * Also ticks the event dispatcher, so input transitions and delayed tasks advance only as
     * often as this is called.
     */
    public void onFrame() {
        engine.checkRotation();
    }

    public WallpaperElement getPrimaryScene() {
        return engine.getPrimaryScene();
    }

    /**
     * The secondary scene is built from the model's second child, or is the default core element.
     */
    public CoreElement getBackupScene() {
        return engine.getSecondaryScene();
    }

    public EventDispatcher getEventDispatcher() {
        return engine.getEventDispatcher();
    }

    public VariableStore getVariableStore() {
        return engine.getVariableStore();
    }

    public ScriptRunner getScriptEngine() {
        return engine.getScriptEngine();
    }

    public ScriptNode getThemeModel() {
        return engine.getThemeModel();
    }

    /**
     * Returns the process-wide SettingsManager instance, which does not depend on this holder's
     * engine.
     */
    public SettingsManager getSharedInstance(){
        return SettingsManager.getInstance();
    }
}
