package theme_engine.model.theme3d;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.model.ScriptNode;

/**
 * Model node for the &lt;Flag&gt; tag; the class name is the tag name.
 */
public class Flag extends ScriptNode {

	/**
	 * Creates the node, then hands it and the parent to parseChild.
	 */
	public static ScriptNode create(XmlPullParser parser, ScriptNode parent) {
		Flag n = new Flag();
		n.parseChild(parser, n, parent);
		return n;
	}
}
