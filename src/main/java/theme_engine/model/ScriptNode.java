/*
 * Models one element of a parsed theme script tree, with a name, a parent link, a map of XML
 * attributes and an ordered child list. parseChild fills a new node from the pull parser's current
 * start tag and hangs it under its parent; ScriptXmlWriter later walks the tree.
 */
package theme_engine.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import theme_engine.ThemeTags;

public abstract class ScriptNode implements ThemeTags {
	private String name;
	private ScriptNode parent;
	private Map attributes = new HashMap();
	private List children = new ArrayList();

	/**
	 * Copies every attribute of the current tag, so the name attribute is stored both in the name
	 * field and in the map. A tag without a name attribute leaves the name null.
	 */
	private void parseAttributes(XmlPullParser parser, ScriptNode node) {
		node.setName(parser.getAttributeValue(null, "name"));
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			node.putAttribute(parser.getAttributeName(i), parser
					.getAttributeValue(i));
		}
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void putAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	/**
	 * Children are appended, so ScriptXmlWriter later emits them in the order parseChild was
	 * called.
	 */
	protected void parseChild(XmlPullParser parser, ScriptNode node,
			ScriptNode parent) {
		node.parseAttributes(parser, node);
		node.setParent(parent);
		parent.addChild(node);
	}

	protected void addChild(ScriptNode node) {
		this.children.add(node);
	}
	
	/**
	 * Returns the live map rather than a copy, which the writer iterates directly.
	 */
	public Map getAttributes() {
		return this.attributes;
	}
	
	public void setParent(ScriptNode parent) {
		this.parent = parent;
	}
	
	public List getChildren() {
		return this.children;
	}
	
	public ScriptNode getParent() {
		return this.parent;
	}

	/**
	 * Uses the runtime subclass's simple name; a node with no name prints "name:null".
	 */
	public String describe() {
		return this.getClass().getSimpleName() + "(name:" + this.getName()
				+ ")";
	}
}
