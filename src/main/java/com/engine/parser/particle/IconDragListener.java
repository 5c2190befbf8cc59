/*
 * Relays icon drag start and end events to the owning SceneObject's script, calling
 * onIconStartDrag and onIconEndDrag in the parser created for that object.
 */
package com.engine.parser.particle;

import com.engine.parser.core.IconDragCallback;

class IconDragListener extends IconDragCallback {
    final SceneObject owner;

    IconDragListener(SceneObject sceneObject) {
        this.owner = sceneObject;
    }

    @Override
    public void onIconStartDrag() {
        this.owner.scriptRuntime.invokeInParser(this.owner.scriptObjectId, this.owner.scriptName, "onIconStartDrag");
    }

    @Override
    public void onIconEndDrag() {
        this.owner.scriptRuntime.invokeInParser(this.owner.scriptObjectId, this.owner.scriptName, "onIconEndDrag");
    }
}
