package theme_engine.model;

/**
 * Holder pushed at the start of a parse; the document's top element becomes its first child.
 */
public class VirtualRoot extends ScriptNode {
}
