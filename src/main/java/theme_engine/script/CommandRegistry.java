/*
 * Maps command names to handlers, so a parser can dispatch a command string; ScriptRunner hands
 * its one registry to every parser it builds.
 */
package theme_engine.script;

import java.util.HashMap;
import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;

/**
 * Registry of command handlers by name.
 */

public final class CommandRegistry {

    private Map commands = new HashMap();

    public CommandRegistry() {
    }

    public void register(String name, CommandHandler handler) {
        commands.put(name, handler);
    }

    public CommandHandler getCommand(String name) {
        return (CommandHandler) commands.get(name);
    }

    public CommandValue execute(String command, String action, CommandValue args[]) {
        CommandHandler handler = getCommand(command);
        // An unregistered command yields null, the same result as a handler that itself returns
        // null.
        return handler == null ? null : handler.handleCommand(action, args);
    }

    public void clear() {
        commands.clear();
    }
}
