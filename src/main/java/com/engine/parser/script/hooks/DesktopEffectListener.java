/*
 * Forwards desktop-effect start and end events from the event dispatcher to the core element's
 * script. It calls functions of the same names in that element's parser and holds no state beyond
 * the element reference.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.DesktopEffectCallback;

class DesktopEffectListener extends DesktopEffectCallback {

    final CoreElement element;

    DesktopEffectListener(CoreElement element) {
        super();

        this.element = element;
    }

    @Override
    public void onDesktopEffectStart() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onDesktopEffectStart");
    }

    @Override
    public void onDesktopEffectEnd() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onDesktopEffectEnd");
    }
}
