/*
 * Progress is worked out from the clock each time it is asked for, so nothing needs per-frame
 * updates. isRunning itself stops the node once all cycles have passed.
 */
package com.engine.parser.settings;

import android.os.SystemClock;

import java.util.Map;

import theme_engine.model.ScriptNode;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * A TimingAnimation node: progress from 0 to 1 over "duration" ms, played once plus "repeat"
 * more times (-1 repeats forever). Commands start, stop, getProgress and isRunning; stop keeps
 * the current progress.
 */
public class EmitterSettings implements CommandHandler {
    private long duration = 1000;
    private int repeat;
    private long startTime;
    private boolean running;
    private float progress;

    public static EmitterSettings parse(EmitterSettings holder, ScriptNode node) {
        Map attrs = node.getAttributes();
        // Values are read as floats and truncated, so a duration of 1500.7 becomes 1500 ms.
        holder.duration = (long) ImageSettings.floatAttr(attrs, "duration", holder.duration);
        holder.repeat = (int) ImageSettings.floatAttr(attrs, "repeat", holder.repeat);
        return holder;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        progress = 0f;
        running = true;
    }

    public void stop() {
        // This must run before running is cleared, so getProgress still reads the clock.
        progress = getProgress();
        running = false;
    }

    /**
     * Ends at 1 once every cycle has played.
     */
    public float getProgress() {
        if (!running) {
            return progress;
        }
        // A duration of zero or less counts as finished at once, which also avoids dividing by
        // zero.
        if (duration <= 0) {
            return 1.0f;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        long cycle = elapsed / duration;
        // With duration 1000 and repeat 2, elapsed 2500 gives cycle 2 and progress 0.5. Elapsed
        // 3000 gives cycle 3 and progress 1. A repeat of -1 never ends here.
        if (repeat >= 0 && cycle > repeat) {
            return 1.0f;
        }
        return (elapsed % duration) / (float) duration;
    }

    public boolean isRunning() {
        // With duration 1000 and repeat 2, the node stops at 3000 ms. At that point stop stores
        // progress 1.
        if (running && repeat >= 0
                && SystemClock.uptimeMillis() - startTime >= duration * (repeat + 1L)) {
            stop();
        }
        return running;
    }

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        if ("start".equals(action)) {
            start();
        } else if ("stop".equals(action)) {
            stop();
        } else if ("getProgress".equals(action)) {
            return new CommandValue(getProgress());
        } else if ("isRunning".equals(action)) {
            return new CommandValue(isRunning());
        }
        return null;
    }
}
