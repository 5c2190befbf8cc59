/*
 * Feeds rotation-vector readings to the wallpaper script. The raw values go into
 * onRotationVectorSensorChanged_value, and OrientationMath converts them to three Euler angles
 * stored as the _x, _y and _z variables. Only then is onRotationVectorSensorChanged invoked, so
 * the script sees the current reading.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.SensorCallback;
import com.engine.parser.core.util.OrientationMath;
import theme_engine.script.CommandParser.CommandValue;

class WallpaperRotationListener extends SensorCallback {

    final WallpaperElement element;

    WallpaperRotationListener(WallpaperElement element) {
        super();

        this.element = element;
    }

    @Override
    public void onSensorChanged(final float[] values) {
        // Null readings are skipped and the script is not called.
        if (values != null) {
            this.element.engine.setParserVariable(this.element.scriptId,
                    "onRotationVectorSensorChanged_value", new CommandValue(values));
            float[] angles = OrientationMath.toEulerAngles(values);
            this.element.engine.setParserVariable(this.element.scriptId,
                    "onRotationVectorSensorChanged_x",
                    new CommandValue(angles[0]));
            this.element.engine.setParserVariable(this.element.scriptId,
                    "onRotationVectorSensorChanged_y",
                    new CommandValue(angles[1]));
            this.element.engine.setParserVariable(this.element.scriptId,
                    "onRotationVectorSensorChanged_z",
                    new CommandValue(angles[2]));
            this.element.engine.invokeInParser(this.element.scriptId,
                    this.element.scriptName, "onRotationVectorSensorChanged");
        }
    }
}
