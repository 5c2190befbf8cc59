package com.engine.parser.script.hooks;

import com.engine.parser.core.IconDragCallback;

/**
 * Forwards icon drag start and end to the script functions of the same names.
 */
class IconDragListener extends IconDragCallback {

    final CoreElement element;

    IconDragListener(CoreElement element) {
        super();

        this.element = (CoreElement) element;
    }

    @Override
    public void onIconStartDrag() {
        ((CoreElement) this.element).engine.invokeInParser(((CoreElement) this.element).scriptId,
                ((CoreElement) this.element).scriptName, "onIconStartDrag");
    }

    @Override
    public void onIconEndDrag() {
        ((CoreElement) this.element).engine.invokeInParser(((CoreElement) this.element).scriptId,
                ((CoreElement) this.element).scriptName, "onIconEndDrag");
    }
}
