/*
 * Process-wide holder of script-translation state, reached through one lazily created instance.
 * While translators read script text, they record errors and warnings, a pending-function line and
 * a stack of bracket lines here, and ScriptLoader reads these to reject a malformed chunk.
 * Afterwards compile joins every error, then every warning, into a text label on a new wallpaper
 * element bound to the script, at most once per instance.
 */
package theme_engine.script;

import android.util.Log;

import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle.TextLabel;
import com.engine.parser.script.hooks.WallpaperElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import theme_engine.model.ScriptNode;

public class ScriptContext {

    public static final String LINE_TAG = "line";
    public static final String BIN_SCRIPT = "Bin Script";
    public static final String ZHE_SCRIPT = "Zhe Script";

    public static final String SYNTAX_ERROR = "syntax error";
    public static final String SYNTAX_WARNING = "syntax warning";

    public static final String END_PUNCTUATION_MSG = "should be ended with \";\", \"{\" or \"}\".";
    public static final String UNDECLARED_MSG = "is undeclared.";
    public static final String UNRECOGNIZED_EQUATION_MSG = "unrecognized equation.";
    public static final String UNRECOGNIZED_STATEMENT_MSG = "unrecognized statement.";
    public static final String INCORRECT_JUDGEMENT_MSG = "is incorrect judgement.";
    public static final String FUNCTION_BRACE_BEFORE_MSG = "function declared before this function should be wrapped with \"{\" and \"}\".";
    public static final String FUNCTION_BRACE_MSG = "function declared at this line should be wrapped with \"{\" and \"}\".";
    public static final String JUDGEMENT_BRACE_MSG = "judgement declared at this line should be wrapped with \"{\" and \"}\".";
    public static final String NO_MATCHED_BRACKET_MSG = "no matched bracket for the bracket at this line.";

    private static ScriptContext instance;

    /**
     * Created on first call and shared by every caller, so its flags and messages carry over from
     * one load to the next.
     */
    public static ScriptContext getInstance() {
        if (instance == null) {
            instance = new ScriptContext();
        }
        return instance;
    }

    /**
     * Set only through setError; nothing in this class clears it, and ScriptLoader stops scanning
     * once it is true.
     */
    private boolean hasError = false;

    public boolean hasError() {
        return hasError;
    }

    public void setError() {
        hasError = true;
    }

    private boolean ready = true;

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        this.ready = true;
    }

    private boolean compiled = false;

    public boolean isCompiled() {
        return compiled;
    }

    public WallpaperElement compile(ScriptNode script, ThemeEngine engine) {
        WallpaperElement wallpaper = null;
        // Returns null when already compiled or when engine is null; otherwise one error E and one
        // warning W give the label text "E\nW\n".
        if (!compiled && engine != null) {
            //把错误及警告信息拼成字符串
            String scriptText = "";
            Iterator iter = errors.iterator();
            while (iter.hasNext()) {
                String error = (String) iter.next();
                scriptText += error;
                scriptText += "\n";
            }
            iter = warnings.iterator();
            while (iter.hasNext()) {
                String warning = (String) iter.next();
                scriptText += warning;
                scriptText += "\n";
            }

            Log.d("test:", scriptText);

            wallpaper = new WallpaperElement(engine);
            wallpaper.bindScript(script);
            parsedCode = new TextLabel(engine, scriptText);
            wallpaper.addElement(parsedCode);
            // Later calls return null without building another element.
            compiled = true;
        }
        return wallpaper;
    }

    //正在定义的function所在的行的行号
    private int pendingLine = 0;

    public int getPendingLine() {
        return pendingLine;
    }

    /**
     * Recording a line also raises the pending flag; only clearPendingFunction lowers it.
     */
    public void setPendingLine(int line) {
        pendingLine = line;
        functionPending = true;
    }

    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public void addWarningAt(String scriptName, String errorType, int line, String code, String errorMsg) {
        String errorText = scriptName + errorType + " at line" + line + ": \"" + code + "\"\n" + errorMsg;
        warnings.add(errorText);
    }

    private boolean functionPending = false;

    public boolean hasPendingFunction() {
        return functionPending;
    }

    public void clearPendingFunction() {
        functionPending = false;
    }

    /**
     * Line numbers pushed by pushBracket, newest on top; ScriptLoader reports the top one when any
     * remain.
     */
    private Stack bracketStack = new Stack();

    public void pushBracket(int line) {
        bracketStack.push(new Integer(line));
    }

    /**
     * Check hasBrackets first, because Stack.peek throws EmptyStackException on an empty stack.
     */
    public int peekBracket() {
        Object top = bracketStack.peek();
        if (top instanceof Integer) {
            return ((Integer) top).intValue();
        } else {
            return -1;
        }
    }

    /**
     * Also throws EmptyStackException when nothing is pushed.
     */
    public void popBracket() {
        bracketStack.pop();
    }

    public boolean hasBrackets() {
        return !bracketStack.empty();
    }

    private TextLabel parsedCode = null;

    public TextLabel getParsedCode() {
        return parsedCode;
    }

    private ArrayList warnings = new ArrayList();
    private ArrayList errors = new ArrayList();

    public void addError(String error) {
        errors.add(error);
    }

    /**
     * Same format as addWarningAt, but the text goes among the errors, which compile lists first;
     * it does not set hasError, so callers such as ScriptLoader call setError separately.
     */
    public void addErrorAt(String scriptName, String errorType, int line, String code, String errorMsg) {
        String errorText = scriptName + errorType + " at line" + line + ": \"" + code + "\"\n" + errorMsg;
        errors.add(errorText);
    }
}
