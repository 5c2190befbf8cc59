/*
 * Parsed call: dotted prefix, name, argument text, and XML emitted before it.
 */
package theme_engine.script.translator;

class CallParts {
	public String modelRef;
	public String methodName;
	public String args;
	public String preludeCode;
}
