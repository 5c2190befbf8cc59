/*
 * Relays icon drag start and end to the wallpaper element's script, invoking onIconStartDrag or
 * onIconEndDrag in its parser. It is registered only when onIconStartDrag exists, yet it still
 * forwards end events to onIconEndDrag.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.IconDragCallback;

class WallpaperIconDragListener extends IconDragCallback {

    final WallpaperElement element;

    WallpaperIconDragListener(WallpaperElement element) {
        super();

        this.element = element;
    }

    @Override
    public void onIconStartDrag() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onIconStartDrag");
    }

    @Override
    public void onIconEndDrag() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onIconEndDrag");
    }
}
