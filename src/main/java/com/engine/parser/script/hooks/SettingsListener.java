package com.engine.parser.script.hooks;

import com.engine.parser.core.util.SettingsCallback;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Passes the name of the changed setting to the script as onSettingsChange_name, then calls
 * onSettingsChange.
 */
class SettingsListener implements SettingsCallback {

    final CoreElement element;

    SettingsListener(CoreElement element) {

        this.element = ((CoreElement) element);
    }

    @Override
    public void onSettingsChanged(final String scriptName) {
        ((CoreElement) this.element).engine.setParserVariable(((CoreElement) this.element).scriptId,
                "onSettingsChange_name", new CommandValue(scriptName));
        ((CoreElement) this.element).engine.invokeInParser(((CoreElement) this.element).scriptId,
                ((CoreElement) this.element).scriptName, "onSettingsChange");
    }
}
