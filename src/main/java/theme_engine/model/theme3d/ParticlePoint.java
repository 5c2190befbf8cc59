package theme_engine.model.theme3d;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.model.ScriptNode;

/**
 * Model node for the &lt;ParticlePoint&gt; tag; the class name is the tag name.
 */
public class ParticlePoint extends ScriptNode {

	/**
	 * Builds the node, then calls parseChild with it and the parent.
	 */
	public static ScriptNode create(XmlPullParser parser, ScriptNode parent) {
		ParticlePoint n = new ParticlePoint();
		n.parseChild(parser, n, parent);
		return n;
	}
}
