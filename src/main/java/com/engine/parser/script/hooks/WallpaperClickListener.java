/*
 * Passes a click on the wallpaper to its script: x and y are stored as onClick_x and onClick_y in
 * the wallpaper element's parser, then onClick runs. Unlike the touch listeners, no
 * origin-relative coordinates are computed.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.ClickCallback;
import theme_engine.script.CommandParser.CommandValue;

class WallpaperClickListener extends ClickCallback {

    final WallpaperElement element;

    WallpaperClickListener(WallpaperElement element) {
        super();

        this.element = element;
    }

    @Override
    public void onClick(float x, float y) {
        this.element.engine.setParserVariable(this.element.scriptId, "onClick_x", new CommandValue(
                x));
        this.element.engine.setParserVariable(this.element.scriptId, "onClick_y", new CommandValue(
                y));
        this.element.engine
                .invokeInParser(this.element.scriptId, this.element.scriptName, "onClick");
    }
}
