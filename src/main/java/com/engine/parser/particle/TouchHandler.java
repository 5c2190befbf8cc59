/*
 * Touch callback that passes every touch phase to the owner's script. For each phase it stores x
 * and y in parser variables named after that phase, then invokes the script function of the same
 * name through the owner's script runtime.
 */
package com.engine.parser.particle;

import com.engine.parser.core.TouchCallback;

import theme_engine.script.CommandParser.CommandValue;

/**
 * @Title: TouchHandler.java
 */
class TouchHandler extends TouchCallback {
    final SceneObject owner;
    TouchHandler(SceneObject sceneObject) {owner = sceneObject;}
    @Override
    public void onTouchDown(float x, float y) {
        // The variables are set before the call, so the script reads this touch's coordinates when
        // onTouchDown runs.
        owner.scriptRuntime.setParserVariable(owner.scriptObjectId, "onTouchDown_x",
            new CommandValue(x));
        owner.scriptRuntime.setParserVariable(owner.scriptObjectId, "onTouchDown_y",
            new CommandValue(y));
        owner.scriptRuntime.invokeInParser(owner.scriptObjectId, owner.scriptName, "onTouchDown");
    }

    @Override
    public void onTouchMove(float x, float y) {
        // Same order as onTouchDown: set "onTouchMove_x" and "onTouchMove_y" first, then call
        // "onTouchMove".
        owner.scriptRuntime.setParserVariable(owner.scriptObjectId, "onTouchMove_x",
            new CommandValue(x));
        owner.scriptRuntime.setParserVariable(owner.scriptObjectId, "onTouchMove_y",
            new CommandValue(y));
        owner.scriptRuntime.invokeInParser(owner.scriptObjectId, owner.scriptName, "onTouchMove");
    }

    @Override
    public void onTouchUp(float x, float y) {
        // The same order again, with the onTouchUp_x and onTouchUp_y variables, followed by
        // onTouchUp.
        owner.scriptRuntime.setParserVariable(owner.scriptObjectId, "onTouchUp_x",
            new CommandValue(x));
        owner.scriptRuntime.setParserVariable(owner.scriptObjectId, "onTouchUp_y",
            new CommandValue(y));
        owner.scriptRuntime.invokeInParser(owner.scriptObjectId, owner.scriptName, "onTouchUp");
    }
}
