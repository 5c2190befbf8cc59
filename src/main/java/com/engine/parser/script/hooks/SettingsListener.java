/*
 * Passes each settings change to the core element's script: the changed setting's name is stored
 * as onSettingsChange_name before onSettingsChange is invoked. It is registered with
 * SettingsManager, not the event dispatcher.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.util.SettingsCallback;
import theme_engine.script.CommandParser.CommandValue;

class SettingsListener implements SettingsCallback {

    final CoreElement element;

    SettingsListener(CoreElement element) {

        this.element = element;
    }

    @Override
    public void onSettingsChanged(final String name) {
        this.element.engine.setParserVariable(this.element.scriptId,
                "onSettingsChange_name", new CommandValue(name));
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onSettingsChange");
    }
}
