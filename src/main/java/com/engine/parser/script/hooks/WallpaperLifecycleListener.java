package com.engine.parser.script.hooks;

import com.engine.parser.core.LifecycleCallback;

/**
 * Forwards lifecycle callbacks to the wallpaper script's functions with the same names.
 */
class WallpaperLifecycleListener extends LifecycleCallback {

    final WallpaperElement element;

    WallpaperLifecycleListener(WallpaperElement element) {
        super();
        this.element = element;
    }

    @Override
    public void onCreate() {
        // The string is the script's function name; renaming this method does not rename the call.
        this.element.engine.invokeInParser(this.element.scriptId, this.element.scriptName, "onCreate");
    }

    @Override
    public void onPause() {
        this.element.engine.invokeInParser(this.element.scriptId, this.element.scriptName, "onPause");
    }

    @Override
    public void onResume() {
        this.element.engine.invokeInParser(this.element.scriptId, this.element.scriptName, "onResume");
    }

    /**
     * The script function is named onDestory, as WallpaperElement checks for it when binding.
     */
    @Override
    public void onDestroy() {
        this.element.engine.invokeInParser(this.element.scriptId, this.element.scriptName, "onDestory");
    }
}
