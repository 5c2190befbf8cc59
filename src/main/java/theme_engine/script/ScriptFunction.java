/*
 * Holds one defined script function: its owner, parameter names and statement body.
 */
package theme_engine.script;

import java.util.List;

public class ScriptFunction {

    public ScriptFunction(ScriptRunner runner) {
        owner = runner;
    }

    final ScriptRunner owner;
    public String paramNames[];
    public List body;
}
