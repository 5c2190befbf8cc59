/*
 * Base for theme parsers that binds them to a ScriptRunner. On construction it fills the runner's
 * registry with seven built-in function objects keyed by name, such as Math, TimeDate and
 * Settings.
 */
package theme_engine;

import com.engine.parser.core.functions.CalculateFunctions;
import com.engine.parser.core.util.OrientationMath;
import com.engine.parser.core.functions.ProductFunctions;
import com.engine.parser.core.util.SettingsManager;
import com.engine.parser.core.functions.TimeDateFunctions;
import com.engine.parser.core.MathFunctions;
import theme_engine.model.ScriptKeywords;
import theme_engine.script.ScriptRunner;

public abstract class AbstractParserDelegate extends ScriptKeywords {

    /**
     * The runner must be assigned before registerDefaultFunctions runs, since every registration
     * goes through it.
     */
    protected AbstractParserDelegate(ScriptRunner scriptRunner) {
        this.scriptRunner = scriptRunner;
        registerDefaultFunctions();
    }

    private static String TAG = "AbsParserDelegate";
    protected ScriptRunner scriptRunner;

    /**
     * 内置一些常见的functions
     */
    private void registerDefaultFunctions() {
        scriptRunner.getRegistry().register("Math", new MathFunctions());
        scriptRunner.getRegistry().register("Calculate", new CalculateFunctions());
        scriptRunner.getRegistry().register("ThemeCommonUtils", new ThemeMathFunctions());
        scriptRunner.getRegistry().register("SensorConverter", new OrientationMath());
        scriptRunner.getRegistry().register("Product", new ProductFunctions());
        scriptRunner.getRegistry().register("TimeDate", new TimeDateFunctions());
        // Settings registers the object from SettingsManager.getInstance() instead of a new
        // instance like the other six.
        scriptRunner.getRegistry().register("Settings", SettingsManager.getInstance());
    }

}
