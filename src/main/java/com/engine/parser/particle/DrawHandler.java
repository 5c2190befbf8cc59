/*
 * Draw listener that answers every draw call by invoking the onDraw function of the owning scene
 * object's script, by that object's script id and script name.
 */
package com.engine.parser.particle;

/**
 * @Title: DrawHandler.java
 */
class DrawHandler extends DrawListener {
    final SceneObject owner;
    DrawHandler(SceneObject sceneObject) {owner = sceneObject;}
    @Override
    public void draw() { owner.scriptRuntime.invokeInParser(owner.scriptObjectId, owner.scriptName, "onDraw"); }
}
