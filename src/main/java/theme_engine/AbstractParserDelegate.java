package theme_engine;

import com.engine.parser.core.functions.CalculateFunctions;
import com.engine.parser.core.util.OrientationMath;
import com.engine.parser.core.functions.ProductFunctions;
import com.engine.parser.core.util.SettingsManager;
import com.engine.parser.core.functions.TimeDateFunctions;
import com.engine.parser.core.MathFunctions;
import theme_engine.model.ScriptKeywords;
import theme_engine.script.ScriptRunner;

/**
 * Base for parsers that need a ScriptRunner with the built-in function sets already registered.
 */
public abstract class AbstractParserDelegate extends ScriptKeywords {

    protected AbstractParserDelegate(ScriptRunner scriptContext) {
        this.scriptContext = scriptContext;
        // Registration runs inside the constructor, so subclasses see these names before any of
        // their own code runs.
        registerDefaultParsers();
    }

    private static String TAG = "AbsParserDelegate";
    protected ScriptRunner scriptContext;

    /**
     * 内置一些常见的functions
     */
    private void registerDefaultParsers() {
        // Scripts refer to each set by the string key given here, so renaming a key breaks theme
        // scripts that use it.
        scriptContext.getRegistry().register("Math", new MathFunctions());
        scriptContext.getRegistry().register("Calculate", new CalculateFunctions());
        scriptContext.getRegistry().register("ThemeCommonUtils", new ThemeMathFunctions());
        scriptContext.getRegistry().register("SensorConverter", new OrientationMath());
        scriptContext.getRegistry().register("Product", new ProductFunctions());
        scriptContext.getRegistry().register("TimeDate", new TimeDateFunctions());
        scriptContext.getRegistry().register("Settings", SettingsManager.getInstance());
    }

}
