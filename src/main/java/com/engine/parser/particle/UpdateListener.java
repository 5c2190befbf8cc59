/*
 * Per-frame update callback that runs the owner script's onUpdate function in that object's own
 * parser.
 */
package com.engine.parser.particle;

class UpdateListener extends Callback {
    final SceneObject owner;

    UpdateListener(SceneObject sceneObject) {
        this.owner = sceneObject;
    }

    @Override
    public void run() {
        this.owner.scriptRuntime.invokeInParser(this.owner.scriptObjectId, this.owner.scriptName, "onUpdate");
    }
}
