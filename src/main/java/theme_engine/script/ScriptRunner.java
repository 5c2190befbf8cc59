/*
 * Runs script functions kept as named groups of statement bodies. Each run goes to a Parser, or to
 * a CompatParser in compat mode, that shares this runner's command registry and globals. Functions
 * are stored with defineFunction. invoke and invokeStandalone build a fresh parser and bind
 * arguments to parameters by position, while invokeInParser reuses a parser made earlier by
 * createParser and addressed by its integer id. The enabled flag gates every run, and reset drops
 * groups, parsers, globals and handlers together.
 */
package theme_engine.script;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import theme_engine.script.CommandParser.BodyChecker;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.CommandParser.CompatParser;
import theme_engine.script.CommandParser.Parser;
import theme_engine.script.CommandParser.ScriptHost;

/**
 * Script engine implementation.
 */

public final class ScriptRunner implements ScriptHost {
    private static String ENGINE_TAG = "ScriptEngine";
    private static String RESULT_NAME = "result";

    public ScriptRunner() {
        compatMode = false;
        functionGroups = new HashMap();
        parsers = new HashMap();
        globals = new HashMap();
        registry = new CommandRegistry();
    }

    /**
     * Searches groups in HashMap order and returns the first match, so when two groups define the
     * same name the winner is unspecified; null when none does.
     */
    private ScriptFunction findFunction(String name) {
        ScriptFunction function = null;
        for (Iterator groups = functionGroups.keySet().iterator(); groups.hasNext(); ) {
            Map functions;

            functions = (Map) functionGroups.get(groups.next());
            if (functions.containsKey(name)) {
                function = (ScriptFunction) functions.get(name);
                break;
            }
        }

        return function;
    }

    /**
     * The id is the parser's hashCode and stays valid until releaseParser or reset removes the
     * entry.
     */
    public int createParser() {
        Parser parser;
        parser = compatMode ? new CompatParser(registry, this) : new Parser(registry, this);
        int hash = parser.hashCode();
        parsers.put(hash, parser);
        return hash;
    }

    @Override
    public CommandValue invoke(String groupName, String name, CommandValue parameters[]) {
        Parser parser;
        ScriptFunction function;
        if (!enabled)
            return null;
        parser = compatMode ? new CompatParser(registry, this) : new Parser(registry, this);
        // A null group means searching all groups through findFunction; that null is then passed
        // to setFunction as the group name.
        if (groupName == null)
            function = findFunction(name);
        else {
            Map group = (Map) functionGroups.get(groupName);
            if (group == null)
                return null;
            function = (ScriptFunction) group.get(name);
        }

        if (function != null) {
            if (function.body == null)
                return null;

            // Arguments bind by position, so parameters must have at least as many entries as
            // paramNames; names are trimmed because "a, b" is stored as "a" and " b".
            if (function.paramNames != null) {
                for (int i = 0; i < function.paramNames.length; i++) {
                    parser.setVariable(function.paramNames[i].trim(), parameters[i]);
                }
            }
            parser.setFunction(groupName, name, function.body);
            parser.setGlobals(globals);
            // Unlike the boolean invoke methods, this returns the value the run produces.
            return parser.run();
        } else {
            return null;
        }
    }

    public void releaseParser(int parserId) {
        if (parsers.containsKey(parserId))
            parsers.remove(parserId);
    }

    public void setParserVariable(int parserId, String name, CommandValue value) {
        Parser parser;
        parser = (Parser) parsers.get(parserId);
        if (parser != null)
            parser.setVariable(name, value);
    }

    /**
     * The body is checked before anything is stored; a missing group is created, and a same-named
     * function already in the group is replaced. "x,y" becomes {"x","y"}, while a null or empty
     * paramNames leaves paramNames null, so no arguments are bound.
     */
    public void defineFunction(String groupName, String functionName, String paramNames, List body) {
        BodyChecker.check(body);
        Map group = (Map) functionGroups.get(groupName);
        if (group == null)
            group = new HashMap();
        ScriptFunction scriptFunction = new ScriptFunction(this);
        String paramList[] = !TextUtils.isEmpty(paramNames) ? paramNames.split(",") : null;
        scriptFunction.body = body;
        scriptFunction.paramNames = paramList;
        group.put(functionName, scriptFunction);
        functionGroups.put(groupName, group);
    }

    public void setGlobal(String name, CommandValue value) {
        globals.put(name, value);
    }

    /**
     * The value of an expression over the globals, as a function reads it; text that is no
     * expression stays text.
     */
    public CommandValue evaluate(String text) {
        Parser parser = new Parser(registry, this);
        parser.setGlobals(globals);
        return parser.evaluate(text);
    }

    public void setCompatMode(boolean compatMode) {
        this.compatMode = compatMode;
    }

    /**
     * Returns true as soon as some group holds the name, whatever invokeInParser then returns,
     * e.g. for an empty body or an unknown parserId.
     */
    public boolean invokeInAnyGroup(int parserId, String functionName) {
        boolean invoked = false;
        if (!enabled)
            return false;
        for (Iterator groups = functionGroups.keySet().iterator(); groups.hasNext(); ) {
            String groupName = (String) groups.next();
            Map group = (Map) functionGroups.get(groupName);
            if (group.containsKey(functionName)) {
                invokeInParser(parserId, groupName, functionName);
                invoked = true;
                break;
            }
        }

        return invoked;
    }

    /**
     * Reuses the registered parser, so variables set on it through setParserVariable are available
     * to the body; an empty body counts as nothing to run and yields false.
     */
    public boolean invokeInParser(int parserId, String groupName, String functionName) {
        if (!enabled)
            return false;
        Map group = (Map) functionGroups.get(groupName);
        if (group == null)
            return false;

        ScriptFunction function = (ScriptFunction) group.get(functionName);
        if (function == null || function.body == null)
            return false;
        if (function.body.isEmpty())
            return false;

        Parser parser = (Parser) parsers.get(parserId);
        if (parser == null)
            return false;

        parser.setFunction(groupName, functionName, function.body);
        parser.setGlobals(globals);
        parser.run();
        return true;
    }

    /**
     * Always builds a plain Parser, whatever compatMode is, and searches all groups; a non-null
     * empty body still runs and returns true. args must cover every parameter.
     */
    public boolean invokeStandalone(int parserId, String name, CommandValue args[]) {
        boolean invoked = false;
        if (!enabled)
            return false;
        ScriptFunction function = findFunction(name);
        if (function != null && function.body != null) {
            Parser parser = new Parser(registry, this);
            if (function.paramNames != null) {
                for (int i = 0; i < function.paramNames.length; i++) {
                    parser.setVariable(function.paramNames[i].trim(), args[i]);
                }
            }
            parser.setFunction(null, name, function.body);
            parser.setGlobals(globals);
            parser.run();
            invoked = true;
        }
        return invoked;
    }

    public boolean hasFunction(String groupName, String name) {
        Map group = (Map) functionGroups.get(groupName);
        if (group == null)
            return false;
        if (group.get(name) == null)
            return false;
        List body = ((ScriptFunction) group.get(name)).body;
        if (body == null || body.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * parserId must come from createParser and not have been released, or the lookup yields null
     * and the call throws NullPointerException.
     */
    public float getParserFloat(int parserId, String key) {
        return ((Parser) parsers.get(parserId)).getFloat(key);
    }

    /**
     * Also empties the command registry, so handlers must be registered again; compatMode and
     * enabled keep their values.
     */
    public void reset() {
        functionGroups.clear();
        parsers.clear();
        globals.clear();
        registry.clear();
    }

    public CommandRegistry getRegistry() {
        return registry;
    }

    /**
     * Registry of the theme's Path nodes by name: the command handlers' own, so scripts reach a
     * path by its name.
     */
    public CommandRegistry getPathRegistry() {
        return registry;
    }

    /**
     * While disabled, no script function runs: the invoke methods return false or null.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean checkParserFlag(int parserId, String name) {
        return ((Parser) parsers.get(parserId)).checkFlag(name);
    }

    /**
     * The live map every run uses as its globals, so changes made through it reach later runs.
     */
    public Map getGlobals() {
        return globals;
    }

    public Map getFunctionGroups() {
        return functionGroups;
    }

    /**
     * Chooses CompatParser over Parser only in createParser and invoke.
     */
    private boolean compatMode;
    private Map functionGroups;
    private Map parsers;
    private Map globals;
    private CommandRegistry registry;
    private boolean enabled = true;
}
