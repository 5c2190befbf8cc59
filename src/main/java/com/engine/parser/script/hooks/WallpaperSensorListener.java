/*
 * Copies the first three gravity values into onSensorChanged_sensorX, _sensorY and _sensorZ of the
 * wallpaper parser and then runs onSensorChanged. Null input is ignored, and the array needs at
 * least three values.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.SensorCallback;
import theme_engine.script.CommandParser.CommandValue;

class WallpaperSensorListener extends SensorCallback {

    final WallpaperElement element;

    WallpaperSensorListener(WallpaperElement element) {
        super();

        this.element = element;
    }

    @Override
    public void onSensorChanged(final float[] values) {
        if (values != null) {
            this.element.engine.setParserVariable(this.element.scriptId,
                    "onSensorChanged_sensorX",
                    new CommandValue(values[0]));
            this.element.engine.setParserVariable(this.element.scriptId,
                    "onSensorChanged_sensorY",
                    new CommandValue(values[1]));
            this.element.engine.setParserVariable(this.element.scriptId,
                    "onSensorChanged_sensorZ",
                    new CommandValue(values[2]));
            this.element.engine.invokeInParser(this.element.scriptId,
                    this.element.scriptName, "onSensorChanged");
        }
    }
}
