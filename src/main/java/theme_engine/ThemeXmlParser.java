/*
 * Parses a theme XML file in one pull-parser pass, building a tree of ScriptNode models and
 * registering script parts with the ScriptRunner. Tags listed as model tags become nodes created
 * by reflection, and a ParseState tracks the current node and its parent. Keyword tags become
 * CommandNode objects gathered in a shared list, GlobalVar sets runner globals, and closing a
 * Function registers its commands under the enclosing model's name. The tree is built under a
 * temporary VirtualRoot, and its first child is returned.
 */
package theme_engine;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import theme_engine.model.ScriptNode;
import theme_engine.model.VirtualRoot;
import theme_engine.script.CommandParser.CommandNode;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptRunner;
import theme_engine.script.translator.ScriptLoader;

/**
 * ThemeXML 解析：模型元素反射创建，Script 中的全局变量与函数注册到 ScriptRunner。
 */

public class ThemeXmlParser extends AbstractParserDelegate {

    private static boolean DEBUG = false;
    private static String LOG_TAG = "ThemeXMLParser";
    /**
     * Supplies the model tag set, the package prefix for model classes and the theme file suffix.
     */
    private ThemeConfig config;

    /**
     * @param scriptRunner the runner that holds the registered functions
     */
    public ThemeXmlParser(ScriptRunner scriptRunner, ThemeConfig config) {
        super(scriptRunner);
        this.config = config;
    }

    /**
     * the name of command
     *
     * @return simple name of the CommandParser class that handles it
     */
    private String lookupCommandClassName(String command) {
        // Maps a keyword tag to the simple name of the nested CommandParser class that builds it,
        // using the inherited commandClasses table.
        return (String) commandClasses.get(command);
    }


    /**
     * Events are handled in document order; any exception ends the pass and is passed up to
     * parseTheme.
     */
    private ScriptNode parseStream(InputStream stream, ParseListener listener) throws IOException,
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, "UTF-8");
        int eventType = parser.getEventType();
        ParseState state = new ParseState();
        List<CommandNode> commands = new ArrayList<CommandNode>();
        // The parser reports START_DOCUMENT before the first next() call, so the virtual root is
        // pushed before any element is seen.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    pushVirtualRoot(state, listener);
                    break;
                }
                case XmlPullParser.START_TAG: {
                    // The same model-tag test decides both opening and closing, so each model
                    // start tag is paired with one pop in closeModelElement.
                    if (config.getModelTags().contains(parser.getName())) {
                        openModelElement(parser, state, listener);
                    } else {
                        handleStartElement(parser, state, commands);
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (config.getModelTags().contains(parser.getName())) {
                        closeModelElement(listener, state);
                    } else {
                        registerFunction(parser, state, commands);
                    }
                    break;
                }
                default:
                    break;
            }
            eventType = parser.next();
        }
        return finishRoot(state, listener);
    }

    /**
     * Only one parent is stored; higher levels are recovered from each node's getParent when an
     * element closes. action, args and modelName carry the Script and Function context until the
     * Function closes.
     */
    private class ParseState {
        public String action;
        public String args;
        public String modelName;
        public ScriptNode parent;
        public ScriptNode current;
    }

    /**
     * At document start current is null, so the virtual root has no recorded parent and becomes
     * the node the first model element is created under.
     */
    private ScriptNode pushVirtualRoot(ParseState state, ParseListener listener) {
        ScriptNode node = new VirtualRoot();
        state.parent = state.current;
        state.current = node;
        if (listener != null) {
            listener.onParseStart();
        }
        return node;
    }

    private void handleStartElement(XmlPullParser parser,
                                    ParseState state,
                                    List<CommandNode> commands) throws ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {
        if (keywords.contains(parser.getName())) {
            //parse command
            String commandClassName = lookupCommandClassName(parser.getName());
            // Calls the static create(XmlPullParser, int) of theme_engine.script.CommandParser$
            // plus the looked-up name. The int is the command's position in the current list, so
            // the first command after a Function tag gets 0.
            CommandNode command = (CommandNode) Class.forName("theme_engine.script.CommandParser$"
                    + commandClassName)
                    .getMethod("create", XmlPullParser.class, int.class)
                    .invoke(null, parser, commands.size());
            commands.add(command);
        } else if (ThemeTags.SCRIPT.equals(parser.getName())) {
            // A Script tag records the name of the model node it sits in, and that name later
            // labels the functions defined inside it.
            state.modelName = state.current.getName();
            if (DEBUG) Log.d(LOG_TAG, "set model name:" + state.modelName);
        } else if (ThemeTags.GLOBAL_VAR.equals(parser.getName())) {
            String name = parser.getAttributeValue(null, ThemeTags.NAME_ATTR);
            CommandValue value = new CommandValue(parser.getAttributeValue(null,
                    ThemeTags.TYPE_ATTR),
                    parser.getAttributeValue(null, ThemeTags.VALUE_ATTR));
            // An untyped value, a word or an expression such as "1+2", is evaluated over the
            // globals so far.
            if (value.valueType == 4 && TextUtils.isEmpty(parser.getAttributeValue(null, ThemeTags.TYPE_ATTR))) {
                value = this.scriptRunner.evaluate(value.stringValue);
            }
            if (DEBUG) {
                Log.d(LOG_TAG, "engine add global (name:" + name + " ,type:"
                        + parser.getAttributeValue(null, ThemeTags.TYPE_ATTR) + " ,value:" +
                        parser.getAttributeValue(null, ThemeTags.VALUE_ATTR) + ")");
            }

            this.scriptRunner.setGlobal(name, value);
        } else if (ThemeTags.FUNCTION.equals(parser.getName())) {
            // Clearing here drops any commands gathered since the last Function, so each function
            // receives only the commands read after its own start tag.
            commands.clear();
            state.action = parser.getAttributeValue(null, ThemeTags.ACTION_ATTR);
            state.args = parser.getAttributeValue(null, ThemeTags.ARGS_ATTR);
        }
    }

    private void openModelElement(XmlPullParser parser,
                                  ParseState state, ParseListener listener)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String type = parser.getName();
        // The class name is the config's model package plus the tag name, and its static
        // create(XmlPullParser, ScriptNode) receives the current node as parent.
        Class<?> factoryClass = Class.forName(config.getModelPackage() + type);
        Method factoryMethod = factoryClass.getMethod("create", XmlPullParser.class, ScriptNode.class);
        ScriptNode newElement = (ScriptNode) factoryMethod.invoke(null, parser, state.current);
        if (listener != null) {
            listener.onElementStart(newElement);
        }
        state.parent = state.current;
        state.current = newElement;
    }

    private void closeModelElement(ParseListener listener, ParseState state) {
        ScriptNode node = state.current;
        if (listener != null) {
            listener.onElementEnd(node);
        }
        // Pops one level; the grandparent comes from the node itself.
        state.current = state.parent;
        state.parent = state.current.getParent();
    }

    private ScriptNode finishRoot(ParseState state, ParseListener listener) {
        // Takes the virtual root's first child and clears its parent, so the result stands alone
        // without the temporary root.
        ScriptNode root = (ScriptNode) state.current.getChildren().get(0);
        root.setParent(null);
        if (listener != null) {
            listener.onParseEnd();
        }
        return root;
    }


    /**
     * Copies the shared list because the next Function start clears it; registering the list
     * itself would later empty the stored function.
     */
    private void registerFunction(XmlPullParser parser, ParseState state, List<CommandNode> commands) {
        if (ThemeTags.FUNCTION.equals(parser.getName())) {
            List<CommandNode> functionCommands = new ArrayList<CommandNode>();
            functionCommands.addAll(commands);
            if (DEBUG) {
                Log.d(LOG_TAG, "engine register (name:" + state.modelName + " ,action:"
                        + state.action + " ,command count:" + functionCommands.size() + ")");
            }
            // Uses modelName from the latest Script tag, and action and args from the matching
            // Function start tag.
            this.scriptRunner.defineFunction(state.modelName, state.action, state.args, functionCommands);
        }
    }

    /**
     * Returns null when the file is missing or any step throws; the exception is only printed, so
     * callers must check for null.
     */
    public ScriptNode parseTheme(String themeRoot, ParseListener listener) {

        // The file path is the theme root with the config suffix appended.
        String themeFilePath = themeRoot + config.getFileSuffix();

        File themeFile = new File(themeFilePath);
        ScriptNode node = null;
        if (themeFile.exists()) {

            InputStream stream = null;
            try {
                stream = new FileInputStream(themeFile);
                // The stream is replaced by ScriptLoader's result, so the finally block closes
                // that stream; if loadScript throws, the file stream is closed instead.
                stream = ScriptLoader.loadScript(stream, themeRoot);
                node = parseStream(stream, listener);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return node;
    }

}
