/*
 * Per-frame update callback that runs the owner script's onDrawStart function in that object's own
 * parser.
 */
package com.engine.parser.particle;

class DrawStartListener extends Callback {
    final SceneObject owner;

    DrawStartListener(SceneObject sceneObject) {
        this.owner = sceneObject;
    }

    @Override
    public void run() {
        this.owner.scriptRuntime.invokeInParser(this.owner.scriptObjectId, this.owner.scriptName, "onDrawStart");
    }
}
