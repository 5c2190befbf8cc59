/*
 * Each action reads float arguments from fixed positions and returns one float CommandValue; an
 * unknown action returns null.
 */
package com.engine.parser.core.functions;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * The "Calculate" function set: distance(x1, y1, x2, y2), angle(x1, y1, x2, y2) in degrees,
 * clamp(value, min, max) and lerp(from, to, t).
 */
public class CalculateFunctions implements CommandHandler {

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        if ("distance".equals(action)) {
            float dx = args[2].floatValue - args[0].floatValue;
            float dy = args[3].floatValue - args[1].floatValue;
            // From (0, 0) to (3, 4): sqrt(9 + 16) = 5.
            return new CommandValue((float) Math.sqrt(dx * dx + dy * dy));
        } else if ("angle".equals(action)) {
            float dx = args[2].floatValue - args[0].floatValue;
            float dy = args[3].floatValue - args[1].floatValue;
            // The angle is measured from the +x axis, from -180 to 180; (0, 0) to (0, 1) gives 90.
            return new CommandValue((float) Math.toDegrees(Math.atan2(dy, dx)));
        } else if ("clamp".equals(action)) {
            // clamp(5, 0, 3): min(3, 5) = 3, then max(0, 3) = 3; when min exceeds max, min wins.
            return new CommandValue(Math.max(args[1].floatValue, Math.min(args[2].floatValue, args[0].floatValue)));
        } else if ("lerp".equals(action)) {
            float from = args[0].floatValue;
            // t is not clamped: lerp(10, 20, 0.25) = 12.5, while t = 2 gives 30.
            return new CommandValue(from + (args[1].floatValue - from) * args[2].floatValue);
        }
        return null;
    }
}
