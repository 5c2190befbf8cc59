package com.engine.parser.script.hooks;

import com.engine.parser.core.IconDragCallback;

/**
 * Forwards icon drag start and end to the script functions of the same names for the wallpaper
 * script.
 */
class WallpaperIconDragListener extends IconDragCallback {

    final WallpaperElement element;

    WallpaperIconDragListener(WallpaperElement element) {
        super();

        this.element = ((WallpaperElement) element);
    }

    @Override
    public void onIconStartDrag() {
        ((WallpaperElement) this.element).engine.invokeInParser(((WallpaperElement) this.element).scriptId,
                ((WallpaperElement) this.element).scriptName, "onIconStartDrag");
    }

    @Override
    public void onIconEndDrag() {
        ((WallpaperElement) this.element).engine.invokeInParser(((WallpaperElement) this.element).scriptId,
                ((WallpaperElement) this.element).scriptName, "onIconEndDrag");
    }
}
