package theme_engine;

import theme_engine.model.ScriptNode;

/**
 * Progress callbacks of ThemeXmlParser; every callback is optional (the parser accepts null).
 */
public interface ParseListener {
    void onParseStart();

    void onElementStart(ScriptNode node);

    void onElementEnd(ScriptNode node);

    void onParseEnd();
}
