package theme_engine.model.theme3d;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.model.ScriptNode;

/**
 * Model node for the &lt;ValueInterpolator&gt; tag; the class name is the tag name.
 */
public class ValueInterpolator extends ScriptNode {

	/**
	 * Builds a fresh node and hands it together with the parent node to parseChild.
	 */
	public static ScriptNode create(XmlPullParser parser, ScriptNode parent) {
		ValueInterpolator n = new ValueInterpolator();
		n.parseChild(parser, n, parent);
		return n;
	}
}
