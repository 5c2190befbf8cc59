/*
 * Delivers touch down, move and up to the wallpaper element's script. Each callback writes the raw
 * point and a point relative to the ScreenMetrics origin, with y flipped so up is positive, under
 * a prefix named after the event. It then invokes the script function of that name. bindScript
 * registers it when any touch hook exists and sets WallpaperConfig.touchMoveEnabled if onTouchMove
 * does.
 */
package com.engine.parser.script.hooks;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.engine.parser.core.TouchCallback;
import theme_engine.script.CommandParser.CommandValue;

class WallpaperTouchListener extends TouchCallback {

    final WallpaperElement element;

    WallpaperTouchListener(WallpaperElement element) {
        super();

        this.element = element;
    }

    /**
     * Example: origin (360, 640) and a touch at (100, 700) give x_GL 100-360 = -260 and y_GL
     * 640-700 = -60, a point left of and below the origin.
     */
    @Override
    public void onTouchDown(float x, float y) {
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchDown_x",
                new CommandValue(x));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchDown_y",
                new CommandValue(y));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchDown_x_GL",
                new CommandValue(x - ScreenMetrics.originX));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchDown_y_GL",
                new CommandValue(ScreenMetrics.originY - y));
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onTouchDown");
    }

    /**
     * Move events write onTouchMove_ variables, leaving the stored down point unchanged.
     */
    @Override
    public void onTouchMove(float x, float y) {
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchMove_x",
                new CommandValue(x));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchMove_y",
                new CommandValue(y));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchMove_x_GL",
                new CommandValue(x - ScreenMetrics.originX));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchMove_y_GL",
                new CommandValue(ScreenMetrics.originY - y));
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onTouchMove");
    }

    /**
     * Release stores onTouchUp_ values the same way; the origin is read on each call, so a changed
     * ScreenMetrics origin applies to the next event.
     */
    @Override
    public void onTouchUp(float x, float y) {
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchUp_x",
                new CommandValue(x));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchUp_y",
                new CommandValue(y));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchUp_x_GL",
                new CommandValue(x - ScreenMetrics.originX));
        this.element.engine.setParserVariable(this.element.scriptId,
                "onTouchUp_y_GL",
                new CommandValue(ScreenMetrics.originY - y));
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onTouchUp");
    }
}
