/*
 * Loads BinScript themes through TestThemes into ThemeEngineHolder2 and steps frames, then checks
 * globals, widgets and animators once the script's init has run. One test traces a long script
 * through arithmetic, branches, nested calls, local shadowing and object creation. Another checks
 * that a syntax error leaves the scene unbuilt and produces an error label. A third exports the
 * loaded theme to a single XML file, reloads only that file, and requires the same functions and
 * globals, both before and after one frame.
 */
package theme_engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.engine.parser.TestThemes;
import com.engine.parser.core.ThemeEngineHolder2;
import com.engine.parser.core.particle.animator.Animator;
import com.engine.parser.particle.TextLabel;
import com.engine.parser.script.hooks.WallpaperElement;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import theme_engine.script.CommandParser.CommandNode;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptContext;
import theme_engine.script.ScriptFunction;
import theme_engine.script.ScriptRunner;

/** BinScript themes loaded, translated and run through ThemeEngineHolder2 as the wallpaper does. */
@RunWith(RobolectricTestRunner.class)
public class BinScriptEngineTest {

    /**
     * A minimal theme: a root group holding one 10x10 image named iframe, which the script moves,
     * plus a reference to main.bs.
     */
    static final String THEME = "<Theme name=\"t\"><Wallpaper name=\"wallpaper\">\n"
            + "<RootGroup name=\"scene\"><Image name=\"iframe\" width=\"10\" height=\"10\"/></RootGroup>\n<Script name=\"main.bs\"/>\n</Wallpaper></Theme>\n";

    /**
     * The expected values below are traced from this script with x = 3 inside init; the globals
     * declared after init show that order of declaration does not matter.
     */
    static final String SCRIPT = "// globals, a function with arguments, if/else if/else, Math, new\n"
            + "gvar total = 0;\ngvar label = 0;\ngvar peak = 0;\ngvar calc = 0;\ngvar runs = 0;\n"
            + "gvar anim = 0;\ngvar scale = 1.5;\ngvar greeting = hello;\n"
            + "function add(a, b) {\n    var s = a + b;\n    return s * 2;\n}\n"
            + "function init() {\n    var x = 3;\n    total = add(x, 4);\n"
            + "    calc = (x + 1) * 2 - 7 % 4;\n"
            + "    if (total > 20);\n    label = 1;\n    else if (total > 10);\n    label = 2;\n"
            + "    else;\n    label = 3;\n    endif;\n"
            + "    peak = Math.max(total, 9);\n"
            + "    var a = new Animator(alpha, 0, 1, 10);\n    anim = a;\n"
            + "    runs = runs + 1;\n"
            // calls with expressions and nested calls, nested parentheses, a return of "returned..."
            + "    fx = add(x + 1, 4);\n    nest = twice(twice(x));\n    wrap = exp((2 + x) * 4);\n    ret = ret5();\n"
            + "    if ((x + 4) * 2 > 13);\n    judged = 1;\n    endif;\n    if (!(x > 5) && x > 1);\n    judged = judged + 2;\n    endif;\n"
            + "    variance = 9;\n    var variance;\n    variance = 4;\n"
            + "    gvar made = new RepeatAnimator(x, 0, renewal, 3);\n    iframe.setX(5);\n}\n"
            + "gvar fs = 1.5, 2.5;\ngvar fx = 0;\ngvar nest = 0;\ngvar wrap = 0;\ngvar ret = 0;\ngvar judged = 0;\ngvar shadow = 7;\n"
            + "gvar variance = 0;\nvar bare;\ngvar made = 0;\ngvar renewal = 5;\ngvar gvarx = 0;\ngvar g_sum = 1 + 2;\nfunction twice(v) {\n    return v * 2;\n}\n"
            + "function ret5() {\n    var returned = 2 + 3;\n    var shadow = 2 + 3;\n    return returned;\n}\n"
            + "function never() {\n    gvarx = 8;\n}\n";

    @Rule
    public TestThemes tmp = new TestThemes();

    @Test
    public void scriptRunsThroughEngine() throws Exception {
        // Loading alone leaves every global at its declared value, because init has not run yet.
        TestThemes.load(THEME, "main.bs", SCRIPT);
        assertNotNull(ThemeEngineHolder2.getInstance().getEngine().getPrimaryScene().getScene());
        assertEquals(0f, TestThemes.num("total"), 0f);
        // Two frames, yet runs ends at 1, which shows that init runs once and not on every frame.
        TestThemes.frames(2); // the first frame runs init

        // add(3, 4) computes s = 7 and returns 7 * 2 = 14.
        assertEquals(14f, TestThemes.num("total"), 0f);
        // (3 + 1) * 2 - 7 % 4 = 8 - 3 = 5, so % binds tighter than -.
        assertEquals(5f, TestThemes.num("calc"), 0f);
        // total is 14: not > 20, but > 10, so the else-if branch sets label to 2.
        assertEquals(2f, TestThemes.num("label"), 0f);
        // Math.max(14, 9) = 14.
        assertEquals(14f, TestThemes.num("peak"), 0f);
        assertEquals(1f, TestThemes.num("runs"), 0f);
        assertTrue(TestThemes.value("anim").objectValue instanceof Animator);
        Field to = Animator.class.getDeclaredField("to");
        to.setAccessible(true);
        // Reflection reads the animator's private to field; it is 5 because the variable renewal
        // was passed where a number was expected.
        assertEquals(5f, to.getFloat(TestThemes.value("made").objectValue), 0f);
        assertEquals(5f, TestThemes.widget("iframe").getPosition().x, 0f);
        assertEquals("hello", TestThemes.value("greeting").stringValue);
        // local vars shadow the globals shadow and, once declared, variance; gvarx is a name
        String[] names = {"fx", "nest", "wrap", "ret", "judged", "shadow", "variance", "gvarx", "g_sum", "bare"};
        // fx = add(4, 4) = 16; nest = twice(twice(3)) = 12; wrap = (2 + 3) * 4 = 20; ret = 5;
        // judged = 1 + 2 = 3, since (3 + 4) * 2 = 14 > 13 and !(3 > 5) && 3 > 1 both hold; shadow
        // stays 7 because ret5 assigns only its local; variance is 9 because 4 goes to the local
        // declared after the first assignment; gvarx stays 0 because never() is never called;
        // g_sum = 3; bare defaults to 0.
        float[] want = {16, 12, 20, 5, 3, 7, 9, 0, 3, 0};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], want[i], TestThemes.num(names[i]), 0f);
        }
        // locals and parameters stay in their parser
        assertFalse(TestThemes.globals().containsKey("x"));
        assertFalse(TestThemes.globals().containsKey("s"));
        assertFalse(TestThemes.globals().containsKey("a"));
    }

    @Test
    public void syntaxErrorShowsErrorLabel() throws Exception {
        // The statement n = 1 lacks its closing semicolon.
        String broken = "gvar n = 0;\nfunction init() {\n    n = 1\n}\n";
        TestThemes.load(THEME, "main.bs", broken);

        WallpaperElement shown = ThemeEngineHolder2.getInstance().getEngine().getPrimaryScene();
        assertTrue(ScriptContext.getInstance().hasError());
        // On a script error the scene is not built, and the error label in ScriptContext is used
        // in its place.
        assertNull("the scene is not built", shown.getScene());
        TextLabel label = ScriptContext.getInstance().getParsedCode();
        assertNotNull(label);
        Field text = TextLabel.class.getDeclaredField("text");
        text.setAccessible(true);
        String shownText = (String) text.get(label);
        // The label quotes the offending line as written, together with the missing-punctuation
        // message.
        assertTrue(shownText, shownText.contains("line2: \"n = 1\""));
        assertTrue(shownText, shownText.contains(ScriptContext.END_PUNCTUATION_MSG));
        // A frame after the error must not run the broken script or register its globals.
        TestThemes.frames(1);
        assertFalse(TestThemes.globals().containsKey("n"));
    }

    @Test
    public void exportedThemeReadsBackAndRunsTheSame() throws Exception {
        TestThemes.load(THEME, "main.bs", SCRIPT);
        ThemeEngineHolder2 holder = ThemeEngineHolder2.getInstance();
        // newFolder gives a fresh directory, so the first export never hits an existing file.
        File out = new File(tmp.newFolder(), "theme/theme.xml");
        out.getParentFile().mkdirs();
        assertTrue(holder.exportTheme(out.getPath()));
        // A second export to the same path returns false and leaves the first file in place.
        assertFalse("an existing file is not overwritten", holder.exportTheme(out.getPath()));
        // Parsing would throw on malformed XML, such as an attribute written twice on one element.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out); // well-formed: each attribute once
        // Snapshots of the functions, the globals before init and the globals after one frame,
        // taken before reset clears the engine.
        String functions = describeFunctions(holder.getEngine().getScriptEngine());
        String initial = describeGlobals();
        TestThemes.frames(1);
        String after = describeGlobals();
        TestThemes.reset();

        // The exported theme alone, in place of the first.
        new File(TestThemes.root(), "theme/main.bs").delete();
        // With main.bs deleted, the reloaded theme can only get its script from the exported XML
        // itself.
        TestThemes.load(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertFalse(ScriptContext.getInstance().hasError());
        assertEquals(functions, describeFunctions(holder.getEngine().getScriptEngine()));
        assertEquals(initial, describeGlobals());
        TestThemes.frames(1);
        assertEquals(after, describeGlobals());
    }

    /** group/function(params): command types, for every function of the runner. */
    private static String describeFunctions(ScriptRunner runner) {
        StringBuilder s = new StringBuilder();
        // TreeMap sorts groups and names, so the two descriptions can be compared as strings
        // whatever the map order.
        Map groups = new TreeMap(runner.getFunctionGroups());
        for (Object group : groups.keySet()) {
            Map functions = new TreeMap((Map) groups.get(group));
            for (Object name : functions.keySet()) {
                ScriptFunction f = (ScriptFunction) functions.get(name);
                s.append(group).append('/').append(name).append('(');
                // paramNames may be null for a function with no parameters; names are trimmed
                // because they may keep spaces from the source.
                for (int i = 0; f.paramNames != null && i < f.paramNames.length; i++) {
                    s.append(f.paramNames[i].trim()).append(' ');
                }
                s.append("):");
                for (Object c : (List) f.body) {
                    s.append(' ').append(((CommandNode) c).commandType);
                }
                s.append('\n');
            }
        }
        return s.toString();
    }

    /** name=type:value of the script's globals (canvas globals left out). */
    private static String describeGlobals() {
        StringBuilder s = new StringBuilder();
        Map sorted = new TreeMap(TestThemes.globals());
        for (Object name : sorted.keySet()) {
            if (((String) name).startsWith("CANVAS") || ((String) name).startsWith("canvas")) {
                continue;
            }
            CommandValue v = (CommandValue) sorted.get(name);
            // Type 7 holds an object such as an Animator, a new instance on each load, so only its
            // class is compared; type 4 compares the text; any other type compares floatValue.
            Object value = v.valueType == 7 ? v.objectValue.getClass()
                    : v.valueType == 4 ? v.stringValue : (Object) v.floatValue;
            s.append(name).append('=').append(v.valueType).append(':').append(value).append('\n');
        }
        return s.toString();
    }
}
