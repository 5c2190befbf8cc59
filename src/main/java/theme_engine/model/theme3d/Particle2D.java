package theme_engine.model.theme3d;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.model.ScriptNode;

/**
 * Model node for the &lt;Particle2D&gt; tag; the class name is the tag name.
 */
public class Particle2D extends ScriptNode {

	/**
	 * Creates the node, then hands it and the parent to parseChild.
	 */
	public static ScriptNode create(XmlPullParser parser, ScriptNode parent) {
		Particle2D n = new Particle2D();
		n.parseChild(parser, n, parent);
		return n;
	}
}
