/*
 * Interpolates a pair of floats from (fromX, fromY) to (toX, toY) over a duration, reusing the
 * clock and easing helpers of ImageSettings so both share one set of curves. parse fills a holder
 * from node attributes and sets the held pair to the start pair. start stamps the clock and
 * switches getValue to live computation, and stop freezes whatever getValue gives at that moment.
 */
package com.engine.parser.settings;

import android.os.SystemClock;

import java.util.Map;

import theme_engine.model.ScriptNode;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * A DValueInterpolator node: like ImageSettings for a pair of values, from (fromX, fromY) to
 * (toX, toY). getValue returns {x, y}.
 */
public class GroupSettings implements CommandHandler {
    private float fromX, fromY;
    private float toX = 1.0f, toY = 1.0f;
    private long duration = 1000;
    private String easing = "linear";
    private long startTime;
    private boolean running;
    /**
     * Pair returned while not running; parse sets it to the from pair and stop sets it to the live
     * pair.
     */
    private float valueX, valueY;

    public static GroupSettings parse(GroupSettings holder, ScriptNode node) {
        Map attrs = node.getAttributes();
        holder.fromX = ImageSettings.floatAttr(attrs, "fromX", holder.fromX);
        holder.fromY = ImageSettings.floatAttr(attrs, "fromY", holder.fromY);
        holder.toX = ImageSettings.floatAttr(attrs, "toX", holder.toX);
        holder.toY = ImageSettings.floatAttr(attrs, "toY", holder.toY);
        holder.duration = (long) ImageSettings.floatAttr(attrs, "duration", holder.duration);
        holder.easing = ImageSettings.stringAttr(attrs, "easing", holder.easing);
        holder.valueX = holder.fromX;
        holder.valueY = holder.fromY;
        return holder;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
    }

    public void stop() {
        // Read while running is still true, so the frozen pair is the eased position at this
        // instant: halfway through a linear run from (0,0) to (1,1) it keeps (0.5,0.5).
        float[] v = getValue();
        valueX = v[0];
        valueY = v[1];
        running = false;
    }

    public float[] getValue() {
        if (!running) {
            return new float[]{valueX, valueY};
        }
        float e = ImageSettings.ease(easing, ImageSettings.progress(startTime, duration));
        return new float[]{fromX + (toX - fromX) * e, fromY + (toY - fromY) * e};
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
