/*
 * Forwards desktop effect start and end events to the owning SceneObject's script, calling
 * onDesktopEffectStart or onDesktopEffectEnd in the parser created for that object.
 */
package com.engine.parser.particle;

import com.engine.parser.core.DesktopEffectCallback;

class DesktopEffectListener extends DesktopEffectCallback {
    final SceneObject owner;

    DesktopEffectListener(SceneObject sceneObject) {
        this.owner = sceneObject;
    }

    @Override
    public void onDesktopEffectStart() {
        this.owner.scriptRuntime.invokeInParser(this.owner.scriptObjectId, this.owner.scriptName, "onDesktopEffectStart");
    }

    @Override
    public void onDesktopEffectEnd() {
        this.owner.scriptRuntime.invokeInParser(this.owner.scriptObjectId, this.owner.scriptName, "onDesktopEffectEnd");
    }
}
