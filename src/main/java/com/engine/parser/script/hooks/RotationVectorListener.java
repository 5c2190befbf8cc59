package com.engine.parser.script.hooks;

import com.engine.parser.core.SensorCallback;
import com.engine.parser.core.util.OrientationMath;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Gives the script both the raw rotation vector and the Euler angles computed from it, then calls
 * onRotationVectorSensorChanged.
 */
class RotationVectorListener extends SensorCallback {

    final CoreElement element;

    RotationVectorListener(CoreElement element) {
        super();

        this.element = (CoreElement) element;
    }

    @Override
    public void onSensorChanged(final float[] values) {
        // A null array is ignored, so the script is not called for that event.
        if (values != null) {
            ((CoreElement) this.element).engine.setParserVariable(((CoreElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_value", new CommandValue(values));
            // Only the first three computed angles are passed to the script, as x, y and z.
            float[] values2 = OrientationMath.toEulerAngles(values);
            ((CoreElement) this.element).engine.setParserVariable(((CoreElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_x",
                    new CommandValue(values2[0]));
            ((CoreElement) this.element).engine.setParserVariable(((CoreElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_y",
                    new CommandValue(values2[1]));
            ((CoreElement) this.element).engine.setParserVariable(((CoreElement) this.element).scriptId,
                    "onRotationVectorSensorChanged_z",
                    new CommandValue(values2[2]));
            ((CoreElement) this.element).engine.invokeInParser(((CoreElement) this.element).scriptId,
                    ((CoreElement) this.element).scriptName, "onRotationVectorSensorChanged");
        }
    }
}
