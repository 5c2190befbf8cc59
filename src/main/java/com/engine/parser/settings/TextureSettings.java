/*
 * Produces a sine-wave value from time elapsed on the uptime clock, for scripts to poll through
 * getValue. parse sets amplitude, period and phase. start stamps the clock, and stop stores the
 * elapsed time so the wave holds still.
 */
package com.engine.parser.settings;

import android.os.SystemClock;

import java.util.Map;

import theme_engine.model.ScriptNode;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * A WaveInterpolator node: amplitude × sin(2π × t / period + phase), t in ms since start
 * ("period" in ms, "phase" in radians). Commands start, stop and getValue; before start t is 0,
 * and stop keeps the current t.
 */
public class TextureSettings implements CommandHandler {
    private float amplitude = 1.0f;
    private float period = 1000f;
    private float phase;
    private long startTime;
    /**
     * Elapsed ms frozen by stop; it is 0 before the first start, so the value then is amplitude ×
     * sin(phase).
     */
    private long stoppedTime;
    private boolean running;

    public static TextureSettings parse(TextureSettings holder, ScriptNode node) {
        Map attrs = node.getAttributes();
        holder.amplitude = ImageSettings.floatAttr(attrs, "amplitude", holder.amplitude);
        holder.period = ImageSettings.floatAttr(attrs, "period", holder.period);
        holder.phase = ImageSettings.floatAttr(attrs, "phase", holder.phase);
        return holder;
    }

    public void start() {
        // Restarting sets t back to 0 rather than continuing from the stopped t.
        startTime = SystemClock.uptimeMillis();
        running = true;
    }

    public void stop() {
        stoppedTime = elapsed();
        running = false;
    }

    private long elapsed() {
        return running ? SystemClock.uptimeMillis() - startTime : stoppedTime;
    }

    public float getValue() {
        // Example: period 1000, phase 0 and 250 ms elapsed give amplitude × sin(π/2), the peak.
        return (float) (amplitude * Math.sin(2.0 * Math.PI * elapsed() / period + phase));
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
}
