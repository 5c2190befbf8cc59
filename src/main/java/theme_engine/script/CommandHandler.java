/*
 * Contract for a named command: it takes an action and arguments and returns a CommandValue.
 */
package theme_engine.script;

import theme_engine.script.CommandParser.CommandValue;

public interface CommandHandler {
    public abstract CommandValue handleCommand(String action, CommandValue... args);
}
