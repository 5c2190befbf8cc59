/*
 * Relays icon drag start and end from the event dispatcher to the core element's script by
 * invoking onIconStartDrag or onIconEndDrag in that element's parser. bindScript registers it only
 * when the script defines onIconStartDrag.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.IconDragCallback;

class IconDragListener extends IconDragCallback {

    final CoreElement element;

    IconDragListener(CoreElement element) {
        super();

        this.element = element;
    }

    @Override
    public void onIconStartDrag() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onIconStartDrag");
    }

    @Override
    public void onIconEndDrag() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onIconEndDrag");
    }
}
