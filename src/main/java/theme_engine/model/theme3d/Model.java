package theme_engine.model.theme3d;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.model.ScriptNode;

/**
 * Model node for the &lt;Model&gt; tag; the class name is the tag name.
 */
public class Model extends ScriptNode {

	/**
	 * Builds the node, then hands itself and the parent to parseChild.
	 */
	public static ScriptNode create(XmlPullParser parser, ScriptNode parent) {
		Model n = new Model();
		n.parseChild(parser, n, parent);
		return n;
	}
}
