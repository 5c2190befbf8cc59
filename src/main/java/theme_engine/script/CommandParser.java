/*
 * Turns BinScript commands read from theme XML into command objects and runs a function body made
 * of them. Each tag's static create(parser, index) copies the tag's attributes into a CommandNode
 * subclass, and CommandValue is the value type shared by literals, variables and call results. A
 * Parser is set up with setFunction, setGlobals and setVariable, and then run() walks the command
 * list with a program counter. It evaluates expression text through the nested Expression
 * evaluator, calls handlers through CommandRegistry and script functions through ScriptHost.
 * BodyChecker checks a body once, when it is defined, and reports bracket and judge faults to the
 * shared ScriptContext.
 */
package theme_engine.script;

import android.graphics.Color;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import theme_engine.ThemeTags;

/**
 * BinScript as read from theme XML: values, the twelve commands, and the interpreter that runs a
 * function body. ThemeXmlParser reaches the command classes reflectively as
 * "CommandParser$" + simple name, so every nested type is public static.
 */
public class CommandParser {

    /**
     * A script value. valueType is one of the codes below; numeric values mirror floatValue,
     * because handlers read script numbers through it.
     */
    public static class CommandValue {
        /**
         * The index of each name equals its valueType code (0 int through 8 number), so
         * typeToString and the (type, value) constructor depend on this order.
         */
        private static final String[] TYPE_NAMES = {
                "int", "float", "boolean", "float[]", "string", "int[]", "color[]", "object", "number"
        };

        /**
         * Selects which field holds the real value; the other fields keep their defaults unless a
         * setter mirrors them, and code 6 also fills intArray.
         */
        public int valueType;
        public int intValue;
        public float floatValue;
        public boolean booleanValue;
        public String stringValue;
        public int[] intArray;
        public int[] colorArray;
        public float[] floatArrayValue;
        public Object objectValue;
        public double numberValue;

        /**
         * setInt fills intValue, floatValue and numberValue together, so any numeric reader sees
         * the same number.
         */
        public CommandValue(int value) {
            setInt(value);
        }

        public CommandValue(float value) {
            valueType = 1;
            floatValue = value;
            // The cast truncates toward zero, so 2.7f gives intValue 2 and -2.7f gives -2.
            intValue = (int) value;
            numberValue = value;
        }

        public CommandValue(boolean value) {
            setBoolean(value);
        }

        public CommandValue(String value) {
            // A string leaves the numeric fields at 0, so floatValue reads 0; Parser.number parses
            // stringValue instead.
            valueType = 4;
            stringValue = value;
        }

        public CommandValue(float[] value) {
            valueType = 3;
            floatArrayValue = value;
        }

        public CommandValue(int[] value) {
            valueType = 5;
            intArray = value;
        }

        /**
         * An object made by a script (ObjectFactory) or a handler passed by name; stringValue
         * holds a name so the value can still be written out.
         */
        public CommandValue(Object value) {
            valueType = 7;
            objectValue = value;
            // A null object still gets a non-null name, so text() never returns null for this
            // type.
            stringValue = value == null ? "" : value.getClass().getSimpleName();
        }

        /**
         * Reads a typed value as written in XML (GlobalVar, Var, ExperimentVar). Type names are
         * those of typeToString, read case-insensitively; an empty or unknown type gives a string,
         * except that an empty type with an empty value gives numeric 0.
         */
        public CommandValue(String type, String value) {
            // Lowercasing uses Locale.US so "INT" or "Float" match whatever the device locale is;
            // a null type or value is treated as empty.
            String t = type == null ? "" : type.trim().toLowerCase(Locale.US);
            String v = value == null ? "" : value.trim();
            if (t.equals("int")) {
                // Integer.parseInt throws NumberFormatException on text such as "1.5" or "" and
                // nothing here catches it, so a bad Var or ExperimentVar value fails its create
                // call while the XML is read.
                setInt(Integer.parseInt(v));
            } else if (t.equals("float")) {
                valueType = 1;
                floatValue = Float.parseFloat(v);
                intValue = (int) floatValue;
                numberValue = floatValue;
            } else if (t.equals("boolean")) {
                // Only "true" in any case, or "1", gives true; "yes", "0" and "" all give false.
                setBoolean("true".equalsIgnoreCase(v) || "1".equals(v));
            } else if (t.equals("int[]")) {
                valueType = 5;
                // "1, 2,3" splits to {"1","2","3"} and parses to {1,2,3}; an empty value gives a
                // zero-length array.
                String[] items = splitList(v);
                intArray = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    intArray[i] = Integer.parseInt(items[i]);
                }
            } else if (t.equals("float[]")) {
                valueType = 3;
                String[] items = splitList(v);
                floatArrayValue = new float[items.length];
                for (int i = 0; i < items.length; i++) {
                    floatArrayValue[i] = Float.parseFloat(items[i]);
                }
            } else if (t.equals("color[]")) {
                valueType = 6;
                String[] items = splitList(v);
                colorArray = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    // An item starting with "#" goes through Color.parseColor; any other item
                    // loses its first two characters and the rest is read as hex into a long, then
                    // cast to int, so "0xFF000000" becomes -16777216.
                    colorArray[i] = item.startsWith("#") ? Color.parseColor(item)
                            : (int) Long.parseLong(item.substring(2), 16);
                }
                // intArray points at the same array, so text() and any reader of intArray see the
                // colours.
                intArray = colorArray;
            } else if (t.equals("number")) {
                setNumber(Double.parseDouble(v));
            } else if (t.equals("object")) {
                // Only the text is kept; objectValue stays null until a script assigns a real
                // object.
                valueType = 7;
                stringValue = v;
            } else if (t.length() == 0 && v.length() == 0) {
                setInt(0);
            } else {
                valueType = 4;
                stringValue = v;
            }
        }

        private void setInt(int value) {
            valueType = 0;
            intValue = value;
            floatValue = value;
            numberValue = value;
        }

        /**
         * A boolean mirrors 1 or 0 into the numeric fields, so a handler reading floatValue sees
         * 1.0 or 0.0.
         */
        private void setBoolean(boolean value) {
            valueType = 2;
            booleanValue = value;
            intValue = value ? 1 : 0;
            floatValue = intValue;
            numberValue = intValue;
        }

        /**
         * floatValue is rounded to float precision and intValue truncated, while numberValue keeps
         * the full double.
         */
        private void setNumber(double value) {
            valueType = 8;
            numberValue = value;
            floatValue = (float) value;
            intValue = (int) value;
        }

        private static String[] splitList(String list) {
            if (list.length() == 0) {
                return new String[0];
            }
            // String.split drops trailing empty items, so "1,2," gives two items, but "1,,2" keeps
            // an empty middle item, which the numeric parse then rejects with
            // NumberFormatException.
            String[] items = list.split(",");
            for (int i = 0; i < items.length; i++) {
                items[i] = items[i].trim();
            }
            return items;
        }

        public static String typeToString(int type) {
            // Any code outside 0..8 gives "" instead of throwing.
            return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "";
        }
    }

    /**
     * One command of a function body. commandType is the code ScriptXmlWriter dispatches on;
     * index is the command's position in its function.
     */
    public static abstract class CommandNode {
        /**
         * run() and BodyChecker switch on these codes, so a new command type needs a code here and
         * a case there.
         */
        static final int VAR = 1;
        static final int EXP = 2;
        static final int METHOD = 3;
        static final int CALL_FUN = 4;
        static final int CALL_METHOD = 5;
        static final int IF = 6;
        static final int ELSE = 7;
        static final int ELSE_IF = 8;
        static final int END_IF = 9;
        static final int EXPERIMENT_CALL_METHOD = 10;
        static final int EXPERIMENT_VAR = 11;
        static final int RETURN = 12;

        public int commandType;
        /**
         * Position in the function body; BodyChecker passes it to ScriptContext as the error
         * location.
         */
        int index;

        CommandNode(int commandType, int index) {
            this.commandType = commandType;
            this.index = index;
        }

        /** The attribute, or "" when absent (the writer writes these without a null check). */
        static String attr(XmlPullParser parser, String name) {
            String value = parser.getAttributeValue(null, name);
            return value == null ? "" : value;
        }

        /** Absent gives null, "" gives no arguments, else the comma-separated items untrimmed. */
        static String[] args(XmlPullParser parser) {
            // Items are not trimmed here, so "a, b" yields " b"; evaluate trims each item before
            // parsing, so the space does not matter at run time.
            String value = parser.getAttributeValue(null, ThemeTags.ARGS_ATTR);
            if (value == null) {
                return null;
            }
            // null and a zero-length array both reach evaluateArgs, which treats them alike as no
            // arguments.
            return value.length() == 0 ? new String[0] : value.split(",");
        }
    }

    /** &lt;Var name type value&gt;: a typed local. */
    public static class VarCommand extends CommandNode {
        public String name;
        public CommandValue value;

        VarCommand(int index) {
            super(VAR, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            VarCommand c = new VarCommand(index);
            c.name = attr(parser, ThemeTags.NAME_ATTR);
            // The raw attributes may be null; the (type, value) constructor maps null to "".
            c.value = new CommandValue(parser.getAttributeValue(null, ThemeTags.TYPE_ATTR),
                    parser.getAttributeValue(null, ThemeTags.VALUE_ATTR));
            return c;
        }
    }

    /** &lt;ExperimentVar name type value&gt;: `var x = ...;` in a function; without a type the value is evaluated when run. */
    public static class ExperimentVarCommand extends CommandNode {
        public String name;
        public String value;
        public String type;
        public CommandValue typedValue;

        ExperimentVarCommand(int index) {
            super(EXPERIMENT_VAR, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            ExperimentVarCommand c = new ExperimentVarCommand(index);
            c.name = attr(parser, ThemeTags.NAME_ATTR);
            c.value = attr(parser, ThemeTags.VALUE_ATTR);
            c.type = attr(parser, ThemeTags.TYPE_ATTR);
            // A typed value is built once at load, and a malformed one throws here; an untyped
            // value stays text and is evaluated on every run.
            if (!TextUtils.isEmpty(c.type)) {
                c.typedValue = new CommandValue(c.type, c.value);
            }
            return c;
        }
    }

    /** &lt;Command target value&gt;: target = expression. */
    public static class ExpCommand extends CommandNode {
        public String target;
        public String value;

        ExpCommand(int index) {
            super(EXP, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            ExpCommand c = new ExpCommand(index);
            c.target = attr(parser, ThemeTags.TARGET_ATTR);
            c.value = attr(parser, ThemeTags.VALUE_ATTR);
            return c;
        }
    }

    /** &lt;CallMethod model method target args argsType&gt;: a call on a registered handler. */
    public static class CallMethodCommand extends CommandNode {
        public String model;
        public String method;
        public String target;
        public String[] args;
        public String argsType;

        CallMethodCommand(int index) {
            super(CALL_METHOD, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            CallMethodCommand c = new CallMethodCommand(index);
            c.model = attr(parser, ThemeTags.MODEL_ATTR);
            c.method = attr(parser, ThemeTags.METHOD_ATTR);
            // Read without attr, so target may be null; assign ignores a null target.
            c.target = parser.getAttributeValue(null, ThemeTags.TARGET_ATTR);
            c.args = args(parser);
            c.argsType = parser.getAttributeValue(null, ThemeTags.ARGS_TYPE_ATTR);
            return c;
        }
    }

    /**
     * &lt;ExperimentCallMethod target model|modelRef method args&gt;: a call on a handler named by
     * model, or on the object held by the variable modelRef. `new Foo(..)` is model ObjectFactory.
     */
    public static class ExperimentCallMethodCommnad extends CommandNode {
        public String target;
        public String model;
        public String modelRef;
        public String method;
        public String[] args;

        ExperimentCallMethodCommnad(int index) {
            super(EXPERIMENT_CALL_METHOD, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            ExperimentCallMethodCommnad c = new ExperimentCallMethodCommnad(index);
            // Every field goes through attr and is non-null, so callMethod can trim them without a
            // null check.
            c.target = attr(parser, ThemeTags.TARGET_ATTR);
            c.model = attr(parser, ThemeTags.MODEL_ATTR);
            c.modelRef = attr(parser, ThemeTags.MODEL_REF_ATTR);
            c.method = attr(parser, ThemeTags.METHOD_ATTR);
            c.args = args(parser);
            return c;
        }
    }

    /** &lt;CallFunc target method args&gt;: a call of a script function. */
    public static class CallFunCommand extends CommandNode {
        public String target;
        public String method;
        public String[] args;

        CallFunCommand(int index) {
            super(CALL_FUN, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            CallFunCommand c = new CallFunCommand(index);
            c.target = attr(parser, ThemeTags.TARGET_ATTR);
            c.method = attr(parser, ThemeTags.METHOD_ATTR);
            c.args = args(parser);
            return c;
        }
    }

    /** &lt;Method name target model method args argsType&gt;: runs as CallMethod; name is kept for writing. */
    public static class MethodCommand extends CommandNode {
        public String name;
        public String target;
        public String model;
        public String method;
        public String[] args;
        public String argsType;

        MethodCommand(int index) {
            super(METHOD, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            MethodCommand c = new MethodCommand(index);
            c.name = attr(parser, ThemeTags.NAME_ATTR);
            c.target = attr(parser, ThemeTags.TARGET_ATTR);
            c.model = attr(parser, ThemeTags.MODEL_ATTR);
            c.method = attr(parser, ThemeTags.METHOD_ATTR);
            c.args = args(parser);
            c.argsType = parser.getAttributeValue(null, ThemeTags.ARGS_TYPE_ATTR);
            return c;
        }
    }

    /** &lt;Return target&gt;: ends the function with the value of target ("" returns null). */
    public static class ReturnCommand extends CommandNode {
        public String target;

        ReturnCommand(int index) {
            super(RETURN, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            ReturnCommand c = new ReturnCommand(index);
            c.target = attr(parser, ThemeTags.TARGET_ATTR);
            return c;
        }
    }

    /** &lt;IF judge&gt; */
    public static class IFCommand extends CommandNode {
        public String judge;

        IFCommand(int index) {
            super(IF, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            IFCommand c = new IFCommand(index);
            c.judge = attr(parser, ThemeTags.JUDGE_ATTR);
            return c;
        }
    }

    /** &lt;ELSE&gt; */
    public static class ElseCommand extends CommandNode {
        ElseCommand(int index) {
            super(ELSE, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            return new ElseCommand(index);
        }
    }

    /** &lt;ELSEIF judge&gt; */
    public static class ElseIfCommand extends CommandNode {
        public String judge;

        ElseIfCommand(int index) {
            super(ELSE_IF, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            ElseIfCommand c = new ElseIfCommand(index);
            c.judge = attr(parser, ThemeTags.JUDGE_ATTR);
            return c;
        }
    }

    /** &lt;ENDIF&gt; */
    public static class EndIfCommand extends CommandNode {
        EndIfCommand(int index) {
            super(END_IF, index);
        }

        public static CommandNode create(XmlPullParser parser, int index) {
            return new EndIfCommand(index);
        }
    }

    /** Runs script functions by name for CallFunc; a null groupName searches every group. */
    public interface ScriptHost {
        CommandValue invoke(String groupName, String name, CommandValue[] parameters);
    }

    /**
     * Runs one function body. Locals live as long as the parser (run() keeps them); globals are
     * the runner's live map. A name reads the local, then the global; an assignment writes the
     * local if there is one or no global of that name, else the global.
     */
    public static class Parser {
        /**
         * The registry serves CallMethod, Method and ExperimentCallMethod and the name fallback in
         * resolve; the host is consulted only for CallFunc.
         */
        private final CommandRegistry registry;
        private final ScriptHost host;
        private final Map locals = new HashMap();
        /**
         * While null, every lookup misses the globals and every assignment goes to locals.
         */
        private Map globals;
        private String group;
        private List body;

        public Parser(CommandRegistry registry, ScriptHost host) {
            this.registry = registry;
            this.host = host;
        }

        /**
         * Writes straight to locals, so a parameter set here shadows a global of the same name.
         */
        public void setVariable(String name, CommandValue value) {
            locals.put(name, value);
        }

        /** groupName is the function's group, used to find the functions it calls. */
        public void setFunction(String groupName, String name, List body) {
            this.group = groupName;
            this.body = body;
        }

        public void setGlobals(Map globals) {
            this.globals = globals;
        }

        /**
         * Runs the body set by setFunction and returns the value of the Return that stopped it,
         * or null.
         */
        public CommandValue run() {
            // The loop and every CallFunc use the body and group present at entry, even if
            // setFunction is called again during the run.
            List commands = body;
            String runGroup = group;
            if (commands == null) {
                return null;
            }
            // pc is advanced before dispatch, so nextBranch and endOfIf receive the index just
            // after the current command.
            int pc = 0;
            while (pc < commands.size()) {
                CommandNode node = (CommandNode) commands.get(pc);
                pc++;
                switch (node.commandType) {
                    case CommandNode.VAR: {
                        VarCommand c = (VarCommand) node;
                        // The same CommandValue instance from load time is stored on each run; a
                        // Var always writes a local, even when a global has that name.
                        locals.put(c.name, c.value);
                        break;
                    }
                    case CommandNode.EXPERIMENT_VAR: {
                        ExperimentVarCommand c = (ExperimentVarCommand) node;
                        CommandValue value = c.typedValue;
                        if (value == null) {
                            // A blank untyped value gives int 0 instead of the null that evaluate
                            // would return.
                            value = TextUtils.isEmpty(c.value.trim()) ? new CommandValue(0) : evaluate(c.value);
                        }
                        locals.put(c.name, value);
                        break;
                    }
                    case CommandNode.EXP: {
                        ExpCommand c = (ExpCommand) node;
                        // A blank value expression assigns null; a blank target discards the
                        // result.
                        assign(c.target, evaluate(c.value));
                        break;
                    }
                    case CommandNode.CALL_METHOD: {
                        CallMethodCommand c = (CallMethodCommand) node;
                        // CallMethod and Method run identically: evaluate the arguments, call the
                        // registry, assign the result if a target is given.
                        assign(c.target, registry.execute(c.model, c.method, evaluateArgs(c.args)));
                        break;
                    }
                    case CommandNode.METHOD: {
                        MethodCommand c = (MethodCommand) node;
                        assign(c.target, registry.execute(c.model, c.method, evaluateArgs(c.args)));
                        break;
                    }
                    case CommandNode.EXPERIMENT_CALL_METHOD: {
                        ExperimentCallMethodCommnad c = (ExperimentCallMethodCommnad) node;
                        assign(c.target, callMethod(c));
                        break;
                    }
                    case CommandNode.CALL_FUN: {
                        CallFunCommand c = (CallFunCommand) node;
                        // The function's own group is passed so the host looks the callee up
                        // there; the method name is trimmed at run time.
                        assign(c.target, host.invoke(runGroup, c.method.trim(), evaluateArgs(c.args)));
                        break;
                    }
                    case CommandNode.RETURN:
                        // Return leaves at once, skipping any ENDIF still ahead; a blank target
                        // returns null.
                        return evaluate(((ReturnCommand) node).target);
                    case CommandNode.IF:
                        // A true judge simply falls through into its branch; a false one jumps to
                        // the next branch that should run.
                        if (!truth(evaluate(((IFCommand) node).judge))) {
                            pc = nextBranch(commands, pc);
                        }
                        break;
                    // With IF a(0) X(1) ELSE(2) Y(3) ENDIF(4) and a true, X runs, then at ELSE pc
                    // is 3 and endOfIf returns 5, so Y is skipped.
                    case CommandNode.ELSE_IF:
                    case CommandNode.ELSE:
                        // reached at the end of a branch that ran: skip the rest of the IF
                        pc = endOfIf(commands, pc);
                        break;
                    // ENDIF needs no action, since the branch logic only jumps forward.
                    default:
                        break;
                }
            }
            return null;
        }

        /** Float value of a variable, 0 when it is absent. */
        public float getFloat(String key) {
            CommandValue value = lookup(key);
            // Unlike number(), a string variable is not parsed here; its floatValue is 0.
            return value == null ? 0 : value.floatValue;
        }

        /** Truth of a variable, false when it is absent. */
        public boolean checkFlag(String name) {
            return truth(lookup(name));
        }

        private CommandValue callMethod(ExperimentCallMethodCommnad c) {
            CommandValue[] args = evaluateArgs(c.args);
            String method = c.method.trim();
            // A non-blank modelRef takes priority over model, even when model is also set.
            if (!TextUtils.isEmpty(c.modelRef.trim())) {
                String ref = c.modelRef.trim();
                CommandValue object = lookup(ref);
                // When the variable holds a handler object, that object is called directly; when
                // it holds anything else or is absent, the ref text is used as a handler name in
                // the registry.
                if (object != null && object.objectValue instanceof CommandHandler) {
                    return ((CommandHandler) object.objectValue).handleCommand(method, args);
                }
                return registry.execute(ref, method, args);
            }
            return registry.execute(c.model.trim(), method, args);
        }

        /** From just after a false IF: the index after the branch to run, or after its ENDIF. */
        private int nextBranch(List commands, int from) {
            // depth counts IFs opened after the false IF, so only an ELSE, ELSEIF or ENDIF at
            // depth 0 belongs to it.
            int depth = 0;
            for (int i = from; i < commands.size(); i++) {
                CommandNode node = (CommandNode) commands.get(i);
                switch (node.commandType) {
                    case CommandNode.IF:
                        depth++;
                        break;
                    case CommandNode.END_IF:
                        if (depth == 0) {
                            return i + 1;
                        }
                        // Branch markers inside a nested IF are passed over because depth is above
                        // 0 then.
                        depth--;
                        break;
                    case CommandNode.ELSE:
                        if (depth == 0) {
                            return i + 1;
                        }
                        break;
                    case CommandNode.ELSE_IF:
                        // ELSEIF judges are tested in order and only at depth 0; with IF a(0) X(1)
                        // ELSEIF b(2) Y(3) ENDIF(4), a false and b true, nextBranch(1) returns 3
                        // and Y runs.
                        if (depth == 0 && truth(evaluate(((ElseIfCommand) node).judge))) {
                            return i + 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            // When no closing marker is found the end index is returned, so run stops.
            return commands.size();
        }

        /** The index after the ENDIF closing the IF that is open at from. */
        private int endOfIf(List commands, int from) {
            // Only IF and ENDIF change depth here, since ELSE and ELSEIF markers of the branch
            // that ran must be skipped.
            int depth = 0;
            for (int i = from; i < commands.size(); i++) {
                int type = ((CommandNode) commands.get(i)).commandType;
                if (type == CommandNode.IF) {
                    depth++;
                } else if (type == CommandNode.END_IF) {
                    if (depth == 0) {
                        return i + 1;
                    }
                    depth--;
                }
            }
            return commands.size();
        }

        private boolean isDeclared(String name) {
            // Declaration is key presence, so a name mapped to null is declared and resolve
            // returns null instead of a handler.
            return locals.containsKey(name) || (globals != null && globals.containsKey(name));
        }

        private CommandValue lookup(String name) {
            // A local shadows a global even when the local holds null.
            if (locals.containsKey(name)) {
                return (CommandValue) locals.get(name);
            }
            return globals != null ? (CommandValue) globals.get(name) : null;
        }

        private void assign(String target, CommandValue value) {
            if (target == null || target.trim().length() == 0) {
                return;
            }
            String name = target.trim();
            // With a global "score" and no local, the assignment updates the global; once a Var or
            // setVariable has made a local "score", writes go to the local.
            if (locals.containsKey(name) || globals == null || !globals.containsKey(name)) {
                locals.put(name, value);
            } else {
                globals.put(name, value);
            }
        }

        private CommandValue[] evaluateArgs(String[] args) {
            if (args == null) {
                return new CommandValue[0];
            }
            CommandValue[] values = new CommandValue[args.length];
            for (int i = 0; i < args.length; i++) {
                // Each argument is evaluated on its own, so a blank item becomes a null element in
                // its slot.
                values[i] = evaluate(args[i]);
            }
            return values;
        }

        /** A blank text gives null; text that does not parse as an expression is a string. */
        CommandValue evaluate(String text) {
            if (text == null || text.trim().length() == 0) {
                return null;
            }
            String source = text.trim();
            try {
                // The parser itself is the scope, so names resolve against these locals and
                // globals and evaluation is switched on.
                return new Expression(source, this).parse();
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException, so a bad numeric literal
                // also lands here; "a b" parses "a", fails on "b", and comes back as the string "a
                // b".
                return new CommandValue(source);
            }
        }

        /** A name: variable, else a registered handler as an object, else the name as text. */
        private CommandValue resolve(String name) {
            if (isDeclared(name)) {
                return lookup(name);
            }
            // Reached only for an undeclared name; a bare word that is neither variable nor
            // handler becomes its own text.
            CommandHandler handler = registry.getCommand(name);
            if (handler != null) {
                CommandValue value = new CommandValue(handler);
                // Replaces the class simple name set by the constructor with the name the script
                // used.
                value.stringValue = name;
                return value;
            }
            return new CommandValue(name);
        }

        private static boolean isNumeric(CommandValue v) {
            // Only int, float, boolean and number count; a string holding digits is not numeric.
            return v != null && (v.valueType == 0 || v.valueType == 1 || v.valueType == 2 || v.valueType == 8);
        }

        private static float number(CommandValue v) {
            if (v == null) {
                return 0;
            }
            // "3.5" gives 3.5 and "abc" gives 0; arrays and objects fall to floatValue, which
            // their constructors leave at 0.
            if (v.valueType == 4 && v.stringValue != null) {
                try {
                    return Float.parseFloat(v.stringValue.trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            return v.floatValue;
        }

        /** boolean: its value; number: not 0; anything else: not null. */
        private static boolean truth(CommandValue v) {
            if (v == null) {
                return false;
            }
            if (v.valueType == 2) {
                return v.booleanValue;
            }
            if (v.valueType == 8) {
                return v.numberValue != 0;
            }
            // Only int and float reach here, since boolean and number returned above.
            if (isNumeric(v)) {
                return v.floatValue != 0;
            }
            // Any string, array or object value is true, whatever its content.
            return true;
        }

        private static String text(CommandValue v) {
            if (v == null) {
                return null;
            }
            switch (v.valueType) {
                case 0:
                    return String.valueOf(v.intValue);
                case 1: {
                    float f = v.floatValue;
                    // A whole float prints without a fraction through the long cast: 3.0f gives
                    // "3", 2.5f gives "2.5".
                    return f == (long) f ? String.valueOf((long) f) : String.valueOf(f);
                }
                case 2:
                    return String.valueOf(v.booleanValue);
                case 8:
                    // A number prints through Double.toString, so 3 gives "3.0".
                    return String.valueOf(v.numberValue);
                case 7:
                    // A value with an object prints the object's toString; the stored name is used
                    // only when there is none.
                    return v.objectValue != null ? String.valueOf(v.objectValue) : v.stringValue;
                case 3: {
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; v.floatArrayValue != null && i < v.floatArrayValue.length; i++) {
                        s.append(i == 0 ? "" : ",").append(v.floatArrayValue[i]);
                    }
                    return s.toString();
                }
                case 5:
                case 6: {
                    StringBuilder s = new StringBuilder();
                    for (int i = 0; v.intArray != null && i < v.intArray.length; i++) {
                        s.append(i == 0 ? "" : ",").append(v.intArray[i]);
                    }
                    return s.toString();
                }
                default:
                    return v.stringValue;
            }
        }

        private static CommandValue compare(String op, CommandValue a, CommandValue b) {
            if (op.equals("==") || op.equals("!=")) {
                // Two numerics compare as floats, so int 1 equals float 1.0 and boolean true
                // equals 1; otherwise texts compare, so string "1" equals int 1 but "1.0" does
                // not.
                boolean equal = isNumeric(a) && isNumeric(b) ? number(a) == number(b)
                        : TextUtils.equals(text(a), text(b));
                // Yields equal for == and its negation for !=.
                return new CommandValue(op.equals("==") == equal);
            }
            // Ordering always goes through number(): a null operand or non-numeric string counts
            // as 0.
            float x = number(a);
            float y = number(b);
            if (op.equals("<")) {
                return new CommandValue(x < y);
            } else if (op.equals(">")) {
                return new CommandValue(x > y);
            } else if (op.equals("<=")) {
                return new CommandValue(x <= y);
            }
            // Any operator not matched above is treated as >=; comparison only passes the six
            // operators it recognises.
            return new CommandValue(x >= y);
        }

        private static CommandValue arithmetic(char op, CommandValue a, CommandValue b) {
            // The result is always a float, so + adds numeric values instead of joining text; 7/2
            // gives 3.5, and dividing by zero gives infinity or NaN by float rules instead of
            // throwing.
            float x = number(a);
            float y = number(b);
            switch (op) {
                case '+':
                    return new CommandValue(x + y);
                case '-':
                    return new CommandValue(x - y);
                case '*':
                    return new CommandValue(x * y);
                case '/':
                    return new CommandValue(x / y);
                default:
                    return new CommandValue(x % y);
            }
        }

        /**
         * Recursive-descent evaluator, lowest precedence first: || && (== != <= >= < >) (+ -)
         * (* / %) unary (- !) and ( ). With eval false it only parses (the skipped side of && and
         * ||, and BodyChecker's judge check with no scope). Throws IllegalArgumentException on
         * text that does not parse.
         */
        private static final class Expression {
            private final String text;
            private final Parser scope;
            private int pos;

            Expression(String text, Parser scope) {
                this.text = text;
                this.scope = scope;
            }

            CommandValue parse() {
                // Evaluation is on only when a scope is given; BodyChecker passes null to parse
                // without resolving names.
                CommandValue value = or(scope != null);
                skipSpaces();
                // Text left over after a complete expression, as in "1 2", is rejected rather than
                // ignored.
                if (pos < text.length()) {
                    throw new IllegalArgumentException("unexpected '" + text.charAt(pos) + "' in " + text);
                }
                return value;
            }

            private CommandValue or(boolean eval) {
                CommandValue value = and(eval);
                while (match("||")) {
                    // When the left side is already true, the right side is parsed with eval
                    // false, so its names are never resolved.
                    boolean left = eval && truth(value);
                    CommandValue right = and(eval && !left);
                    // The result is a boolean, not the operand itself; with eval off the value
                    // stays null.
                    value = eval ? new CommandValue(left || truth(right)) : null;
                }
                return value;
            }

            private CommandValue and(boolean eval) {
                CommandValue value = comparison(eval);
                while (match("&&")) {
                    boolean left = eval && truth(value);
                    // The right side is evaluated only when the left side is true.
                    CommandValue right = comparison(eval && left);
                    value = eval ? new CommandValue(left && truth(right)) : null;
                }
                return value;
            }

            private CommandValue comparison(boolean eval) {
                // Comparisons chain left to right: 1 < 2 < 3 is (true) < 3, and true counts as 1,
                // so the result is true.
                CommandValue value = additive(eval);
                while (true) {
                    String op = null;
                    // Two-character operators are tried before "<" and ">", so "<=" is not read as
                    // "<" followed by a stray "=".
                    if (match("==")) {
                        op = "==";
                    } else if (match("!=")) {
                        op = "!=";
                    } else if (match("<=")) {
                        op = "<=";
                    } else if (match(">=")) {
                        op = ">=";
                    } else if (match("<")) {
                        op = "<";
                    } else if (match(">")) {
                        op = ">";
                    }
                    if (op == null) {
                        return value;
                    }
                    CommandValue right = additive(eval);
                    value = eval ? compare(op, value, right) : null;
                }
            }

            private CommandValue additive(boolean eval) {
                CommandValue value = term(eval);
                while (true) {
                    // peek skips spaces and returns '\0' at the end, which ends the loop.
                    char op = peek();
                    // A '-' following a term is always binary, so "a -1" subtracts 1 from a.
                    if (op != '+' && op != '-') {
                        return value;
                    }
                    pos++;
                    CommandValue right = term(eval);
                    value = eval ? arithmetic(op, value, right) : null;
                }
            }

            private CommandValue term(boolean eval) {
                CommandValue value = unary(eval);
                while (true) {
                    char op = peek();
                    if (op != '*' && op != '/' && op != '%') {
                        return value;
                    }
                    pos++;
                    CommandValue right = unary(eval);
                    value = eval ? arithmetic(op, value, right) : null;
                }
            }

            private CommandValue unary(boolean eval) {
                char c = peek();
                if (c == '-') {
                    pos++;
                    CommandValue value = unary(eval);
                    // Negation goes through number(), so -true gives -1.0 and -"abc" gives -0.0.
                    return eval ? new CommandValue(-number(value)) : null;
                }
                if (c == '!') {
                    pos++;
                    CommandValue value = unary(eval);
                    return eval ? new CommandValue(!truth(value)) : null;
                }
                return primary(eval);
            }

            private CommandValue primary(boolean eval) {
                char c = peek();
                if (c == '(') {
                    pos++;
                    CommandValue value = or(eval);
                    if (!match(")")) {
                        throw new IllegalArgumentException("missing ')' in " + text);
                    }
                    return value;
                }
                // There are no escape sequences: the text ends at the next quote of the same kind,
                // so the other kind may appear inside.
                if (c == '\'' || c == '"') {
                    int end = text.indexOf(c, pos + 1);
                    if (end < 0) {
                        throw new IllegalArgumentException("unterminated text in " + text);
                    }
                    String s = text.substring(pos + 1, end);
                    pos = end + 1;
                    return new CommandValue(s);
                }
                // ".5" starts a number; a lone "." falls through to the error below.
                if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length()
                        && Character.isDigit(text.charAt(pos + 1)))) {
                    return numberLiteral();
                }
                if (Character.isLetter(c) || c == '_') {
                    int start = pos;
                    while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
                            || text.charAt(pos) == '_')) {
                        pos++;
                    }
                    String name = text.substring(start, pos);
                    // true and false are keywords, so a variable with either name cannot be read.
                    if (name.equals("true") || name.equals("false")) {
                        return new CommandValue(name.equals("true"));
                    }
                    // Names take letters, digits and underscores only, so "a.b" fails to parse and
                    // evaluate returns the whole text as a string.
                    return eval ? scope.resolve(name) : null;
                }
                throw new IllegalArgumentException("unexpected '" + c + "' in " + text);
            }

            /** Decimal numbers are floats; 0x... is an int (0xAARRGGBB colours fit by wrapping). */
            private CommandValue numberLiteral() {
                int start = pos;
                CommandValue value;
                if (text.startsWith("0x", pos) || text.startsWith("0X", pos)) {
                    pos += 2;
                    while (pos < text.length() && Character.digit(text.charAt(pos), 16) >= 0) {
                        pos++;
                    }
                    // The cast lets eight-digit values wrap: 0xFF000000 gives -16777216; "0x" with
                    // no digits, or more than sixteen, makes parseLong throw
                    // NumberFormatException, which evaluate treats as unparsable text.
                    value = new CommandValue((int) Long.parseLong(text.substring(start + 2, pos), 16));
                } else {
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                        pos++;
                    }
                    if (pos < text.length() && text.charAt(pos) == '.') {
                        pos++;
                        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                            pos++;
                        }
                    }
                    if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                        pos++;
                        if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                            pos++;
                        }
                        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                            pos++;
                        }
                    }
                    // Text such as "1e" reaches Float.parseFloat unfinished and throws
                    // NumberFormatException, an IllegalArgumentException.
                    value = new CommandValue(Float.parseFloat(text.substring(start, pos)));
                    if (pos < text.length() && (text.charAt(pos) == 'f' || text.charAt(pos) == 'F')) {
                        pos++;
                    }
                }
                // A number run straight into a letter, such as "12px" or "0x1g", is rejected, so
                // the whole text becomes a string.
                if (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                    throw new IllegalArgumentException("bad number in " + text);
                }
                return value;
            }

            private void skipSpaces() {
                while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                    pos++;
                }
            }

            private char peek() {
                skipSpaces();
                return pos < text.length() ? text.charAt(pos) : '\0';
            }

            private boolean match(String op) {
                skipSpaces();
                // Matching is literal after skipping spaces, so a single "|" or "&" never matches
                // and the expression fails to parse.
                if (text.startsWith(op, pos)) {
                    pos += op.length();
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Parser chosen when ScriptRunner is in compat mode. Nothing sets that mode and nothing
     * describes a difference, so it runs as Parser does.
     */
    public static class CompatParser extends Parser {
        public CompatParser(CommandRegistry registry, ScriptHost host) {
            super(registry, host);
        }
    }

    /**
     * Checks a function body when it is defined: IF/ELSEIF/ELSE/ENDIF pairing and judges that do
     * not parse. Each fault is added to ScriptContext as an error and sets its error flag, so the
     * engine shows the compile label instead of the scene. Names are not checked (parameters and
     * globals are unknown here).
     */
    public static class BodyChecker {
        public static void check(List body) {
            if (body == null) {
                return;
            }
            // Stack of IF commands still waiting for their ENDIF.
            List open = new ArrayList();
            for (int i = 0; i < body.size(); i++) {
                CommandNode node = (CommandNode) body.get(i);
                switch (node.commandType) {
                    case CommandNode.IF:
                        open.add(node);
                        checkJudge(node.index, ((IFCommand) node).judge);
                        break;
                    case CommandNode.ELSE_IF:
                        if (open.isEmpty()) {
                            report(node.index, ThemeTags.ELSEIF, ScriptContext.NO_MATCHED_BRACKET_MSG);
                        }
                        // An ELSEIF outside any IF is reported, and its judge is still checked.
                        checkJudge(node.index, ((ElseIfCommand) node).judge);
                        break;
                    case CommandNode.ELSE:
                        if (open.isEmpty()) {
                            report(node.index, ThemeTags.ELSE, ScriptContext.NO_MATCHED_BRACKET_MSG);
                        }
                        break;
                    case CommandNode.END_IF:
                        if (open.isEmpty()) {
                            report(node.index, ThemeTags.ENDIF, ScriptContext.NO_MATCHED_BRACKET_MSG);
                        } else {
                            // ENDIF closes the innermost open IF.
                            open.remove(open.size() - 1);
                        }
                        break;
                    default:
                        break;
                }
            }
            for (int i = 0; i < open.size(); i++) {
                // Each IF never closed is reported at its own index, outermost first.
                report(((CommandNode) open.get(i)).index, ThemeTags.IF, ScriptContext.NO_MATCHED_BRACKET_MSG);
            }
        }

        private static void checkJudge(int index, String judge) {
            try {
                if (judge == null || judge.trim().length() == 0) {
                    throw new IllegalArgumentException("empty judge");
                }
                // With a null scope the judge is only parsed, so an unknown name passes; a
                // malformed number throws NumberFormatException, which the catch below also takes.
                new Parser.Expression(judge.trim(), null).parse();
            } catch (IllegalArgumentException e) {
                report(index, judge, ScriptContext.INCORRECT_JUDGEMENT_MSG);
            }
        }

        private static void report(int index, String code, String message) {
            // Both steps are needed: addErrorAt records where the fault is, and setError raises
            // the flag that replaces the scene.
            ScriptContext.getInstance().addErrorAt(ScriptContext.ZHE_SCRIPT, ScriptContext.SYNTAX_ERROR,
                    index, code, message);
            ScriptContext.getInstance().setError();
        }
    }
}
