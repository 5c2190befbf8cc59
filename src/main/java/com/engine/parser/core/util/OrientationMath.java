package com.engine.parser.core.util;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Converts rotation vectors to Euler angles ("SensorConverter": toEulerAngles(values)).
 */
public class OrientationMath implements CommandHandler {

    /**
     * The rotation vector is the quaternion (x, y, z, w); with three values w is
     * sqrt(1 - x² - y² - z²). Returns the angles about x, y and z in degrees.
     */
    public static float[] toEulerAngles(float[] rotationVector) {
        double x = rotationVector[0];
        double y = rotationVector[1];
        double z = rotationVector[2];
        double w = rotationVector.length > 3 ? rotationVector[3]
                : Math.sqrt(Math.max(0.0, 1.0 - x * x - y * y - z * z));
        double sinY = 2.0 * (w * y - z * x);
        // Rounding can push this just past ±1, where asin would return NaN.
        sinY = Math.max(-1.0, Math.min(1.0, sinY));
        float[] angles = new float[3];
        // Example: (0.7071, 0, 0, 0.7071) gives atan2(1, 0) = 90° about x. The identity (0, 0, 0,
        // 1) gives all zeros.
        angles[0] = (float) Math.toDegrees(Math.atan2(2.0 * (w * x + y * z), 1.0 - 2.0 * (x * x + y * y)));
        angles[1] = (float) Math.toDegrees(Math.asin(sinY));
        angles[2] = (float) Math.toDegrees(Math.atan2(2.0 * (w * z + x * y), 1.0 - 2.0 * (y * y + z * z)));
        return angles;
    }

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        if ("toEulerAngles".equals(action)) {
            return new CommandValue(toEulerAngles(args[0].floatArrayValue));
        }
        // Any other action returns null.
        return null;
    }
}
