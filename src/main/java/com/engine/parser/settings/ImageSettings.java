/*
 * Interpolates one float between two attribute values over time, and hosts the static helpers the
 * sibling interpolators reuse: attribute reading, clock progress and easing curves. parse loads
 * attributes into a holder, and start stamps the uptime clock. While running, getValue maps
 * elapsed time through progress and ease, and stop stores that result as the frozen value.
 */
package com.engine.parser.settings;

import android.os.SystemClock;

import java.util.Map;

import theme_engine.model.ScriptNode;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * A ValueInterpolator node: a float going from "from" to "to" over "duration" ms with an "easing"
 * (linear, accelerate, decelerate, accelerateDecelerate). Commands start, stop and getValue;
 * before start the value is from, after the duration it is to, and stop keeps the current value.
 */
public class ImageSettings implements CommandHandler {
    private float from;
    private float to = 1.0f;
    private long duration = 1000;
    private String easing = "linear";
    private long startTime;
    private boolean running;
    private float value;

    public static ImageSettings parse(ImageSettings holder, ScriptNode node) {
        Map attrs = node.getAttributes();
        holder.from = floatAttr(attrs, "from", holder.from);
        holder.to = floatAttr(attrs, "to", holder.to);
        // Duration is read as a float and truncated, so "1500.9" becomes 1500 ms; non-numeric text
        // makes parseFloat throw.
        holder.duration = (long) floatAttr(attrs, "duration", holder.duration);
        holder.easing = stringAttr(attrs, "easing", holder.easing);
        holder.value = holder.from;
        return holder;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
    }

    public void stop() {
        value = getValue();
        running = false;
    }

    public float getValue() {
        if (!running) {
            return value;
        }
        float t = progress(startTime, duration);
        return from + (to - from) * ease(easing, t);
    }

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        if ("start".equals(action)) {
            start();
        } else if ("stop".equals(action)) {
            stop();
        } else if ("getValue".equals(action)) {
            return new CommandValue(getValue());
        }
        return null;
    }

    /**
     * Time since start as a fraction of duration, 0 to 1.
     */
    static float progress(long startTime, long duration) {
        // A zero or negative duration jumps straight to the end value.
        if (duration <= 0) {
            return 1.0f;
        }
        float t = (SystemClock.uptimeMillis() - startTime) / (float) duration;
        // Clamped only at the top: 250 ms into a 1000 ms run gives 0.25, and anything past 1000 ms
        // stays 1, so the value rests at to while still running.
        return Math.min(1.0f, t);
    }

    static float ease(String easing, float t) {
        if ("accelerate".equals(easing)) {
            return t * t;
        } else if ("decelerate".equals(easing)) {
            return 1.0f - (1.0f - t) * (1.0f - t);
        } else if ("accelerateDecelerate".equals(easing)) {
            // Half a cosine wave, slow at both ends: t=0 gives cos(π)/2+0.5=0, t=0.5 gives 0.5 and
            // t=1 gives 1.
            return (float) (Math.cos((t + 1.0) * Math.PI) / 2.0 + 0.5);
        }
        // Any other name, including null, is treated as linear.
        return t;
    }

    static float floatAttr(Map attrs, String key, float def) {
        String v = (String) attrs.get(key);
        return v != null ? Float.parseFloat(v.trim()) : def;
    }

    static String stringAttr(Map attrs, String key, String def) {
        String v = (String) attrs.get(key);
        return v != null ? v : def;
    }
}
