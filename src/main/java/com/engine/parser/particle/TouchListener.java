/*
 * Touch callback created by the setTouchListener command. It forwards each phase to a script
 * function whose name the script supplied. Before each call it writes four parser variables for
 * that phase into the owner's parser, then runs the named function through invokeInAnyGroup. A
 * null or empty name turns that phase into a no-op.
 */
package com.engine.parser.particle;

import android.text.TextUtils;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.engine.parser.core.TouchCallback;
import theme_engine.script.CommandParser.CommandValue;

class TouchListener extends TouchCallback {
    final SceneObject parent;
    /**
     * Script function names, one per phase; an empty or null value disables the matching callback.
     */
    final String touchDownName;
    final String touchMoveName;
    final String touchUpName;

    TouchListener(SceneObject parent, String touchDown, String touchMove, String touchUp) {
        this.parent = parent;
        this.touchDownName = touchDown;
        this.touchMoveName = touchMove;
        this.touchUpName = touchUp;
    }

    // Script variables get both screen coordinates and coordinates relative to the GL center.
    @Override
    public void onTouchDown(float x, float y) {
        // The GL values subtract from ScreenMetrics origin, with y flipped. For example, with
        // originX 540 and originY 960, a touch at (600, 900) gives x_GL 60 and y_GL 60.
        if (!TextUtils.isEmpty(this.touchDownName)) {
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchDown_x", new CommandValue(x));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchDown_y", new CommandValue(y));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchDown_x_GL", new CommandValue(x - ScreenMetrics.originX));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchDown_y_GL", new CommandValue(ScreenMetrics.originY - y));
            // The variables are set before this call so the function reads this touch's
            // coordinates.
            this.parent.scriptRuntime.invokeInAnyGroup(this.parent.scriptObjectId, this.touchDownName);
        }
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Same sequence as touch down, with variable names prefixed onTouchMove_.
        if (!TextUtils.isEmpty(this.touchMoveName)) {
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchMove_x", new CommandValue(x));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchMove_y", new CommandValue(y));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchMove_x_GL", new CommandValue(x - ScreenMetrics.originX));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchMove_y_GL", new CommandValue(ScreenMetrics.originY - y));
            this.parent.scriptRuntime.invokeInAnyGroup(this.parent.scriptObjectId, this.touchMoveName);
        }
    }

    @Override
    public void onTouchUp(float x, float y) {
        // Same sequence as touch down, with variable names prefixed onTouchUp_.
        if (!TextUtils.isEmpty(this.touchUpName)) {
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchUp_x", new CommandValue(x));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchUp_y", new CommandValue(y));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchUp_x_GL", new CommandValue(x - ScreenMetrics.originX));
            this.parent.scriptRuntime.setParserVariable(this.parent.scriptObjectId, "onTouchUp_y_GL", new CommandValue(ScreenMetrics.originY - y));
            this.parent.scriptRuntime.invokeInAnyGroup(this.parent.scriptObjectId, this.touchUpName);
        }
    }
}
