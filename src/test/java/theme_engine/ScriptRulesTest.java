/*
 * Checks rules of the script language by building small themes, parsing them with ThemeXmlParser
 * into a ScriptRunner and then calling script functions or reading globals directly, without
 * frames. The cases cover operator precedence, typed global literals, nested if blocks, the body
 * checker's messages for unpaired branches, how object names are translated by ScriptLoader, and
 * which sub-script paths are inlined. The load, call and global helpers all work on the runner
 * field, which each test fills through parse.
 */
package theme_engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.engine.parser.TestThemes;

import theme_engine.model.ScriptNode;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.ScriptContext;
import theme_engine.script.ScriptRunner;
import theme_engine.script.translator.ScriptLoader;

/** Rules of the script language, run through ThemeXmlParser and ScriptRunner as ThemeLoader joins them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRulesTest {

    @Rule
    public TestThemes tmp = new TestThemes();

    /**
     * JUnit builds a new test instance for each test method, so each test gets an empty runner.
     */
    private final ScriptRunner runner = new ScriptRunner();

    /** Parses root/theme/theme.xml into runner; the root node, or null when the theme fails. */
    private static ScriptNode parse(ScriptRunner runner, File root) {
        // The ScriptRunner passed in receives the theme's globals and functions while the XML is
        // parsed.
        return new ThemeXmlParser(runner, new ThemeConfig()).parseTheme(root.getAbsolutePath(), null);
    }

    /** A theme whose wallpaper "w" holds the given script XML and sub-script files. */
    private ScriptNode load(String scriptXml, String... files) throws Exception {
        // TestThemes.theme writes theme.xml and the given name/content pairs of files under the
        // folder and returns the root that parse expects.
        File root = TestThemes.theme(tmp.newFolder(), "<Theme name=\"t\"><Wallpaper name=\"w\">\n"
                + scriptXml + "\n</Wallpaper></Theme>\n", files);
        return parse(runner, root);
    }

    /**
     * Each float is wrapped in a CommandValue, and the function is looked up with a null group.
     */
    private CommandValue call(String function, float... args) {
        CommandValue[] values = new CommandValue[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = new CommandValue(args[i]);
        }
        return runner.invoke(null, function, values);
    }

    private CommandValue global(String name) {
        return (CommandValue) runner.getGlobals().get(name);
    }

    /**
     * & is replaced first, so the & of the entities added afterwards is not escaped again.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Test
    public void expressionPrecedence() throws Exception {
        // Each case is run with a = 3 and b = 4: a - b * 2 = 3 - 8 = -5; (a + b) % 4 = 7 % 4 = 3;
        // 7 % 4 * 2 = 3 * 2 = 6 and 2 * 7 % 4 = 14 % 4 = 2, so * and % share a level and group
        // left to right; 1 || 1 && 0 is true because && binds tighter; !a is false because 3 is
        // nonzero; a <= 3 && b < a is true && false, which is false.
        Object[][] cases = {
                {"1 + 2 * 3", 7f}, {"(1 + 2) * 3", 9f}, {"10 - 4 - 3", 3f}, {"12 / 3 / 2", 2f},
                {"7 % 4 * 2", 6f}, {"2 * 7 % 4", 2f}, {"-2 * -3", 6f}, {"-(2 + 3) * 2", -10f},
                {"0x10 + 1", 17f}, {"a - b * 2", -5f}, {"(a + b) % 4", 3f},
                {"5 - 3 < 2", false}, {"1 + 1 == 2", true}, {"a * 2 >= b + 2", true},
                {"1 == 2 && 2 > 3 || 4 >= 4", true}, {"1 == 1 || 1 == 2 && 1 == 3", true},
                {"1 || 1 && 0", true}, {"!(1 > 2) && 3 != 4", true}, {"!a", false},
                {"abc == abc", true}, {"abc != abd", true}, {"a <= 3 && b < a", false},
        };
        StringBuilder xml = new StringBuilder("<Script>\n");
        for (int i = 0; i < cases.length; i++) {
            // Case i becomes a function e<i>(a, b) that returns the expression, escaped to fit the
            // attribute.
            xml.append("<Function action=\"e").append(i).append("\" args=\"a, b\"><Return target=\"")
                    .append(escape((String) cases[i][0])).append("\"/></Function>\n");
        }
        assertNotNull(load(xml + "</Script>"));
        for (int i = 0; i < cases.length; i++) {
            CommandValue v = call("e" + i, 3, 4);
            String expr = (String) cases[i][0];
            if (cases[i][1] instanceof Boolean) {
                // A comparison or logical result must come back as valueType 2, the boolean type,
                // not as a number.
                assertEquals(expr, 2, v.valueType);
                assertEquals(expr, cases[i][1], v.booleanValue);
            } else {
                assertEquals(expr, (Float) cases[i][1], v.floatValue, 1e-6f);
            }
        }
    }

    @Test
    public void typedGlobalsAndLocals() throws Exception {
        // One global per literal form, plus two functions, f and g, that mix locals with globals
        // and quoted text.
        String script = "gvar i = -12;\ngvar f = 2.5;\ngvar big = 3000000000;\ngvar b = true;\n"
                + "gvar ia = 1, 2, 3;\ngvar cs = 0xff102030, #00ff00;\ngvar s = hello;\n"
                + "gvar red = #ff0000;\ngvar e;\ngvar fs = 1.5, 2.5;\n"
                + "function f() {\n    var k = 1.5;\n    var c = i;\n    return k + c;\n}\n"
                + "gvar q = \"a & b\";\nfunction g() {\n    var t = 'x<y';\n    q = \"it's\";\n    return t;\n}\n";
        assertNotNull(load("<Script name=\"a.bs\"/><Script>"
                + "<GlobalVar name=\"d\" type=\"number\" value=\"1.25\"/></Script>", "a.bs", script));
        // f returns k + c = 1.5 + (-12) = -10.5, with the int global read into a local.
        assertEquals(-10.5f, runner.invoke(null, "f", new CommandValue[0]).floatValue, 0f);
        // The type codes asserted in this test are 0 int, 1 float, 2 boolean, 3 float array, 4
        // string, 5 int array, 6 colour array and 8 number.
        CommandValue v = value(runner, "i", 0);
        assertEquals(-12, v.intValue);
        assertEquals(-12f, v.floatValue, 0f);
        assertEquals(2.5f, value(runner, "f", 1).floatValue, 0f);
        // 3000000000 is above Integer.MAX_VALUE, so big is stored as a float (type 1) and not as
        // an int.
        assertEquals(3e9f, value(runner, "big", 1).floatValue, 0f);
        assertTrue(value(runner, "b", 2).booleanValue);
        assertArrayEquals(new int[] {1, 2, 3}, value(runner, "ia", 5).intArray);
        // A list holding colour literals becomes a colour array; 0xff102030 is kept as written,
        // and #00ff00 gets full alpha, 0xff00ff00.
        assertArrayEquals(new int[] {0xff102030, 0xff00ff00}, value(runner, "cs", 6).colorArray);
        assertArrayEquals(new float[] {1.5f, 2.5f}, value(runner, "fs", 3).floatArrayValue, 0f);
        assertEquals("hello", value(runner, "s", 4).stringValue);
        // A single #rrggbb value stays a string (type 4), unlike the two-item list cs.
        assertEquals("#ff0000", value(runner, "red", 4).stringValue);
        // A gvar with no value gets type 0 and the value 0.
        assertEquals(0f, value(runner, "e", 0).floatValue, 0f);
        // d comes from the GlobalVar element, whose type number gives type 8, read as a double.
        assertEquals(1.25, value(runner, "d", 8).numberValue, 0);
        // Text literals come through the translation whole, XML marks included.
        assertEquals("a & b", value(runner, "q", 4).stringValue);
        // Calling g also assigns q, which the next assertion reads back.
        assertEquals("x<y", runner.invoke(null, "g", new CommandValue[0]).stringValue);
        assertEquals("it's", value(runner, "q", 4).stringValue);
    }

    /**
     * Asserts the type code before returning the global, so a wrong type fails with the global's
     * name in the message.
     */
    private static CommandValue value(ScriptRunner r, String name, int type) {
        CommandValue v = (CommandValue) r.getGlobals().get(name);
        assertEquals(name, type, v.valueType);
        return v;
    }

    @Test
    public void ifNesting() throws Exception {
        String script = "function f(v) {\n    var r = 0;\n"
                + "    if (v > 10);\n        if (v > 20);\n        r = 1;\n        else if (v > 0);\n"
                + "        r = 2;\n        endif;\n"
                + "    else;\n        if (v > -5) {\n        r = 6;\n        }\n    r = r + 5;\n    endif;\n"
                + "    return r;\n}\n";
        assertNotNull(load("<Script name=\"f.bs\"/>", "f.bs", script));
        assertFalse(ScriptContext.getInstance().hasError());
        // For each pair {v, r}: 25 takes the inner if, giving 1; 15 takes the inner else-if,
        // giving 2; -1 goes to the outer else, where -1 > -5 sets 6 and then 6 + 5 = 11; -9 skips
        // the braced if, so 0 + 5 = 5.
        float[][] cases = {{25, 1}, {15, 2}, {-1, 11}, {-9, 5}};
        for (float[] c : cases) {
            assertEquals("f(" + c[0] + ")", c[1], call("f", c[0]).floatValue, 0f);
        }
    }

    @Test
    public void bodyCheckerReportsUnpairedBranches() throws Exception {
        // Each snippet is paired with the ending of its expected error message; null means the
        // snippet must pass with no error.
        String[][] cases = {
                {"<IF judge=\"1 &gt; 0\"/><ELSEIF judge=\"1\"/><ELSE/><ENDIF/>", null},
                {"<IF judge=\"1\"/><IF judge=\"2\"/><ENDIF/>", "\"IF\"\n" + ScriptContext.NO_MATCHED_BRACKET_MSG},
                {"<IF judge=\"1\"/><ENDIF/><ENDIF/>", "\"ENDIF\"\n" + ScriptContext.NO_MATCHED_BRACKET_MSG},
                {"<ELSE/>", "\"ELSE\"\n" + ScriptContext.NO_MATCHED_BRACKET_MSG},
                {"<ELSEIF judge=\"1\"/>", "\"ELSEIF\"\n" + ScriptContext.NO_MATCHED_BRACKET_MSG},
                {"<IF judge=\"1 &gt;\"/><ENDIF/>", "\"1 >\"\n" + ScriptContext.INCORRECT_JUDGEMENT_MSG},
        };
        for (String[] c : cases) {
            // reset clears ScriptContext, so errors from earlier cases do not add to this case's
            // count.
            TestThemes.reset();
            assertNotNull(load("<Script><Function action=\"f\"><Return target=\"1\"/>" + c[0]
                    + "</Function></Script>"));
            // The error list is private, so it is read by reflection to check its size and text.
            Field f = ScriptContext.class.getDeclaredField("errors");
            f.setAccessible(true);
            List errors = (List) f.get(ScriptContext.getInstance());
            // Each failing snippet must yield exactly one error, and a valid snippet none.
            assertEquals(c[0], c[1] != null, ScriptContext.getInstance().hasError());
            if (c[1] != null) {
                assertEquals(c[0], 1, errors.size());
                assertTrue(errors.get(0).toString(), errors.get(0).toString().endsWith(c[1]));
            }
        }
    }

    @Test
    public void objectNamesAreForgottenBetweenThemes() throws Exception {
        // Inside the script where k was made with new, a call on k is translated with modelRef.
        String first = translate("function f() {\n    var k = new Animator(alpha, 0, 1, 10);\n    k.cancel();\n}\n");
        assertTrue(first, first.contains("modelRef=\"k\" method=\"cancel\""));
        // In a second translation k is unknown again, so the same call form becomes model="k".
        String second = translate("function g() {\n    k.setX(1);\n}\n");
        assertTrue(second, second.contains("model=\"k\" method=\"setX\""));
    }

    /** The theme XML that ScriptLoader makes of a Script element holding the given lines. */
    private String translate(String script) throws Exception {
        // CDATA lets the script's <, > and & pass through the XML unescaped.
        String xml = "<Script><![CDATA[\n" + script + "]]></Script>";
        return new String(ScriptLoader.loadScript(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                tmp.getRoot().getPath()).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void subScriptsInlinedOnlyFromThemeFolder() throws Exception {
        File root = tmp.newFolder();
        // Two paths reach outside the theme folder with .., missing.bs has no file, and
        // sub/inner.bs lies inside; the files for the .. paths are also passed to
        // TestThemes.theme.
        TestThemes.theme(root, "<Theme name=\"t\"><Wallpaper name=\"w\">\n"
                        + "<Script name=\"../outside.bs\"/>\n<Script name=\"../themeX/evil.bs\"/>\n"
                        + "<Script name=\"missing.bs\"/>\n<Script name=\"sub/inner.bs\"></Script>\n"
                        + "<Script><![CDATA[\ngvar inline = 3;\nfunction g() {\n    return inner + inline;\n}\n]]></Script>\n"
                        + "</Wallpaper></Theme>\n",
                "sub/inner.bs", "gvar inner = 2;\n",
                "../outside.bs", "gvar outside = 1;\n", "../themeX/evil.bs", "gvar evil = 1;\n");
        // Parsing still yields a root even though missing.bs and the two outside paths are not
        // loaded.
        assertNotNull(parse(runner, root));
        assertEquals(2f, global("inner").floatValue, 0f);
        assertEquals(3f, global("inline").floatValue, 0f);
        // g is looked up in wallpaper w's group and returns inner + inline = 2 + 3 = 5.
        assertEquals(5f, runner.invoke("w", "g", new CommandValue[0]).floatValue, 0f);
        // Neither outside file defines a global, because a path that leaves the theme folder is
        // not inlined.
        assertFalse(runner.getGlobals().containsKey("outside"));
        assertFalse(runner.getGlobals().containsKey("evil"));
    }
}
