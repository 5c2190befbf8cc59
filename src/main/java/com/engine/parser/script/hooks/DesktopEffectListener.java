package com.engine.parser.script.hooks;

import com.engine.parser.core.DesktopEffectCallback;

/**
 * Forwards desktop effect start and end to the script functions of the same names.
 */
class DesktopEffectListener extends DesktopEffectCallback {

    final CoreElement element;

    DesktopEffectListener(CoreElement element) {
        super();

        this.element = (CoreElement) element;
    }

    @Override
    public void onDesktopEffectStart() {
        ((CoreElement) this.element).engine.invokeInParser(((CoreElement) this.element).scriptId,
                ((CoreElement) this.element).scriptName, "onDesktopEffectStart");
    }

    @Override
    public void onDesktopEffectEnd() {
        ((CoreElement) this.element).engine.invokeInParser(((CoreElement) this.element).scriptId,
                ((CoreElement) this.element).scriptName, "onDesktopEffectEnd");
    }
}
