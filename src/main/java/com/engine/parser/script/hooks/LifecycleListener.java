/*
 * Maps host lifecycle callbacks to script functions of the same name in the core element's parser,
 * passing no arguments. bindScript registers it when any of the four hooks exists, so calls for
 * functions the script lacks still reach invokeInParser.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.LifecycleCallback;

class LifecycleListener extends LifecycleCallback {

    final CoreElement element;

    LifecycleListener(CoreElement element) {
        super();
        this.element = element;
    }

    @Override
    public void onCreate() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onCreate");
    }

    @Override
    public void onPause() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onPause");
    }

    @Override
    public void onResume() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onResume");
    }

    /**
     * The script function name here is onDestory, matching the name bindScript checks.
     */
    @Override
    public void onDestroy() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onDestory");
    }
}
