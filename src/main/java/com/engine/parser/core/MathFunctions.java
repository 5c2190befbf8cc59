/*
 * Maps a script command name to the matching java.lang.Math call, reading at most two float
 * arguments and wrapping the double result as one float CommandValue; an unknown name returns
 * null.
 */
package com.engine.parser.core;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * The "Math" function set; angles are in radians, results are floats.
 */
public class MathFunctions implements CommandHandler {

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        // A missing argument reads as 0, so pow(2) becomes pow(2, 0) = 1 and sqrt() gives 0.
        float a = args.length > 0 ? args[0].floatValue : 0f;
        float b = args.length > 1 ? args[1].floatValue : 0f;
        double result;
        if ("sin".equals(action)) {
            result = Math.sin(a);
        } else if ("cos".equals(action)) {
            result = Math.cos(a);
        } else if ("tan".equals(action)) {
            result = Math.tan(a);
        } else if ("asin".equals(action)) {
            result = Math.asin(a);
        } else if ("acos".equals(action)) {
            result = Math.acos(a);
        } else if ("atan".equals(action)) {
            result = Math.atan(a);
        } else if ("atan2".equals(action)) {
            // The first argument is y and the second x, so atan2(1, 0) gives π/2 ≈ 1.5708.
            result = Math.atan2(a, b);
        } else if ("abs".equals(action)) {
            result = Math.abs(a);
        } else if ("sqrt".equals(action)) {
            result = Math.sqrt(a);
        } else if ("pow".equals(action)) {
            result = Math.pow(a, b);
        } else if ("min".equals(action)) {
            result = Math.min(a, b);
        } else if ("max".equals(action)) {
            result = Math.max(a, b);
        } else if ("floor".equals(action)) {
            result = Math.floor(a);
        } else if ("ceil".equals(action)) {
            result = Math.ceil(a);
        } else if ("round".equals(action)) {
            // Math.round(float) rounds half up to an int: round(2.5) gives 3, round(-2.5) gives
            // -2.
            result = Math.round(a);
        } else if ("random".equals(action)) {
            // Arguments are ignored; the value lies in [0, 1).
            result = Math.random();
        } else if ("toRadians".equals(action)) {
            result = Math.toRadians(a);
        } else if ("toDegrees".equals(action)) {
            result = Math.toDegrees(a);
        } else {
            return null;
        }
        // Narrowing to float keeps NaN, so asin(2) or sqrt(-1) returns a NaN value to the script.
        return new CommandValue((float) result);
    }
}
