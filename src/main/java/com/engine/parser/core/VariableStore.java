/*
 * Keeps script values in one map keyed by name; set replaces any earlier value for that name, and
 * get returns the stored CommandValue object itself.
 */
package com.engine.parser.core;

import java.util.HashMap;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Named values shared between scripts ("ThemeVariable": set(name, value), get(name)).
 */
public class VariableStore implements CommandHandler {
    private final HashMap values = new HashMap();

    public void set(String name, CommandValue value) {
        values.put(name, value);
    }

    /**
     * Returns null for a name never set.
     */
    public CommandValue get(String name) {
        return (CommandValue) values.get(name);
    }

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        // Both set and any unknown action return null to the script.
        if ("set".equals(action)) {
            set(args[0].stringValue, args[1]);
        } else if ("get".equals(action)) {
            return get(args[0].stringValue);
        }
        return null;
    }
}
