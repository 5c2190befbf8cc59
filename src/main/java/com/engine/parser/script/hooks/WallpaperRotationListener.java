package com.engine.parser.script.hooks;

import com.engine.parser.core.SensorCallback;
import com.engine.parser.core.util.OrientationMath;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Passes the raw rotation vector and the first three Euler angles derived from it, then calls
 * onRotationVectorSensorChanged.
 */
class WallpaperRotationListener extends SensorCallback {

    final WallpaperElement element;

    WallpaperRotationListener(WallpaperElement element) {
        super();

        this.element = ((WallpaperElement) element);
    }

    @Override
    public void onSensorChanged(final float[] values) {
        // A null array is ignored, so the script is not notified for that event.
        if (values != null) {
            ((WallpaperElement) this.element).engine.setParserVariable(((WallpaperElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_value", new CommandValue(values));
            float[] values2 = OrientationMath.toEulerAngles(values);
            ((WallpaperElement) this.element).engine.setParserVariable(((WallpaperElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_x",
                    new CommandValue(values2[0]));
            ((WallpaperElement) this.element).engine.setParserVariable(((WallpaperElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_y",
                    new CommandValue(values2[1]));
            ((WallpaperElement) this.element).engine.setParserVariable(((WallpaperElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_z",
                    new CommandValue(values2[2]));
            ((WallpaperElement) this.element).engine.invokeInParser(((WallpaperElement) this.element).scriptId,
                    ((WallpaperElement) this.element).scriptName, "onRotationVectorSensorChanged");
        }
    }
}
