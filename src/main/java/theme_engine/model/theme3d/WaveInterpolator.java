package theme_engine.model.theme3d;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.model.ScriptNode;

/**
 * Model node for the &lt;WaveInterpolator&gt; tag; the class name is the tag name.
 */
public class WaveInterpolator extends ScriptNode {

	/**
	 * Creates a fresh node and passes it together with the parent node to parseChild.
	 */
	public static ScriptNode create(XmlPullParser parser, ScriptNode parent) {
		WaveInterpolator n = new WaveInterpolator();
		n.parseChild(parser, n, parent);
		return n;
	}
}
