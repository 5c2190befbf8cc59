/*
 * Settings live only in memory, in one lazily created instance. Reads and writes lock the value
 * map itself, while listeners are called on the thread that called set, in the order they were
 * added. Scripts reach the same get and set through handleCommand.
 */
package com.engine.parser.core.util;

import java.util.ArrayList;
import java.util.HashMap;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Process-wide in-memory settings, key to string value, shared by the host and scripts ("Settings":
 * get(key), set(key, value)). Every set tells all listeners the changed key.
 */
public class SettingsManager implements CommandHandler {
    private static SettingsManager instance;

    private final HashMap values = new HashMap();
    private final ArrayList listeners = new ArrayList();

    private SettingsManager() {
    }

    /**
     * The class lock makes concurrent first calls share one instance rather than each creating its
     * own.
     */
    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public void addListener(SettingsCallback listener) {
        listeners.add(listener);
    }

    public String get(String key) {
        synchronized (values) {
            return (String) values.get(key);
        }
    }

    public void set(String key, String value) {
        synchronized (values) {
            values.put(key, value);
        }
        // Listeners run after the map lock is released, so a listener calling get sees the new
        // value. They are told even when the value did not change, and a listener added twice is
        // told twice.
        for (int i = 0; i < listeners.size(); i++) {
            ((SettingsCallback) listeners.get(i)).onSettingsChanged(key);
        }
    }

    /**
     * Non-string values are stored as their float text.
     */
    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        if ("get".equals(action)) {
            String value = get(args[0].stringValue);
            // A key that was never set gives null rather than an empty value.
            return value != null ? new CommandValue(value) : null;
        } else if ("set".equals(action)) {
            // With no string argument, set("speed", 2) stores the text "2.0".
            CommandValue arg = args[1];
            set(args[0].stringValue, arg.stringValue != null ? arg.stringValue : String.valueOf(arg.floatValue));
        }
        return null;
    }
}
