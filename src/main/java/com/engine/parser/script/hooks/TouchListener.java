/*
 * Delivers touch down, move and up to the core element's script. Each callback stores the raw
 * coordinates and a GL-style pair measured from the ScreenMetrics origin with y flipped, then
 * invokes the matching script function, so the script reads the current point. The three methods
 * differ only in the variable prefix and the function name.
 */
package com.engine.parser.script.hooks;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.engine.parser.core.TouchCallback;
import theme_engine.script.CommandParser.CommandValue;

class TouchListener extends TouchCallback {

    final CoreElement element;

    TouchListener(CoreElement element) {
        super();

        this.element = element;
    }

    /**
     * Example: with origin (540, 960), a touch at (600, 400) gives x_GL 600-540 = 60 and y_GL
     * 960-400 = 560, so points above the origin have positive y.
     */
    @Override
    public void onTouchDown(float x, float y) {
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchDown_x",
                new CommandValue(x));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchDown_y",
                new CommandValue(y));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchDown_x_GL",
                new CommandValue(x - ScreenMetrics.originX));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchDown_y_GL",
                new CommandValue(ScreenMetrics.originY - y));
        this.element.engine
                .invokeInParser(this.element.scriptId, this.element.scriptName, "onTouchDown");
    }

    /**
     * Same conversion as onTouchDown; the values go under the onTouchMove_ prefix, so a move never
     * overwrites the last down position.
     */
    @Override
    public void onTouchMove(float x, float y) {
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchMove_x",
                new CommandValue(x));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchMove_y",
                new CommandValue(y));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchMove_x_GL",
                new CommandValue(x - ScreenMetrics.originX));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchMove_y_GL",
                new CommandValue(ScreenMetrics.originY - y));
        this.element.engine
                .invokeInParser(this.element.scriptId, this.element.scriptName, "onTouchMove");
    }

    /**
     * Release writes its own onTouchUp_ variables; the down and move variables are not changed
     * here.
     */
    @Override
    public void onTouchUp(float x, float y) {
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchUp_x",
                new CommandValue(x));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchUp_y",
                new CommandValue(y));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchUp_x_GL",
                new CommandValue(x - ScreenMetrics.originX));
        this.element.engine.setParserVariable(this.element.scriptId, "onTouchUp_y_GL",
                new CommandValue(ScreenMetrics.originY - y));
        this.element.engine
                .invokeInParser(this.element.scriptId, this.element.scriptName, "onTouchUp");
    }
}
