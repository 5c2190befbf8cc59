/*
 * Runs a named script function on a timer driven by the engine's event dispatcher. parse reads
 * interval, function and repeat. setEngine must come before start, which uses the engine's
 * dispatcher, and the script runner must be set before a tick calls a function. start registers
 * the tick runnable under this instance's task id and stop removes it, while onTick checks elapsed
 * uptime against the interval.
 */
package com.engine.parser.settings;

import android.os.SystemClock;

import com.engine.parser.core.ThemeEngine;

import java.util.Map;

import theme_engine.model.ScriptNode;
import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptRunner;

/**
 * A Timer node: once started, runs the script function named by "function" every "interval" ms,
 * or once when "repeat" is false. It is checked on every dispatcher tick. Commands start, stop.
 */
public class RootGroupSettings implements CommandHandler {
    /**
     * Shared counter giving each instance its own dispatcher task id, so stopping one timer
     * removes only its own task.
     */
    private static int nextTaskId = 1;
    private final int taskId;
    private long interval = 1000;
    private String function;
    private boolean repeat = true;
    private ScriptRunner scriptRunner;
    private ThemeEngine engine;
    private boolean running;
    private boolean scheduled;
    private long lastTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public RootGroupSettings() {
        taskId = nextTaskId++;
    }

    public static RootGroupSettings parse(RootGroupSettings holder, ScriptNode node) {
        Map attrs = node.getAttributes();
        holder.interval = (long) ImageSettings.floatAttr(attrs, "interval", holder.interval);
        holder.function = ImageSettings.stringAttr(attrs, "function", holder.function);
        // Only the exact string "false" turns repetition off; a missing attribute or any other
        // text keeps it on.
        holder.repeat = !"false".equals(attrs.get("repeat"));
        return holder;
    }

    public void setScriptRunner(ScriptRunner scriptRunner) {
        this.scriptRunner = scriptRunner;
    }

    public void setEngine(ThemeEngine engine) {
        this.engine = engine;
    }

    public void start() {
        // The clock starts now, so the first call comes one interval after start rather than at
        // once.
        lastTime = SystemClock.uptimeMillis();
        running = true;
        // Keeps a second start from registering the task twice; a repeated start only resets the
        // clock.
        if (!scheduled) {
            engine.getEventDispatcher().scheduleTask(taskId, tick);
            scheduled = true;
        }
    }

    public void stop() {
        running = false;
        if (scheduled) {
            engine.getEventDispatcher().removeDelayedTask(taskId);
            scheduled = false;
        }
    }

    private void onTick() {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now - lastTime < interval) {
            return;
        }
        // Takes the tick time rather than lastTime plus interval, so the gap between calls is at
        // least the interval and grows by however late the tick runs.
        lastTime = now;
        if (!repeat) {
            // A one-shot timer stops before the call, so if the function starts the timer again,
            // that new schedule is not undone.
            stop();
        }
        if (function != null) {
            scriptRunner.invokeStandalone(0, function, new CommandValue[0]);
        }
    }

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        if ("start".equals(action)) {
            start();
        } else if ("stop".equals(action)) {
            stop();
        }
        return null;
    }
}
