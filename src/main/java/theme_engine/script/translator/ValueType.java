package theme_engine.script.translator;

import java.util.regex.Pattern;

/**
 * Infers the type attribute written for a declared value. The names match
 * CommandValue.typeToString and the CommandValue(String type, String value) constructor.
 */
public class ValueType {
	/**
	 * Nine digits always fit an int, since 999999999 is below 2147483647, so an "int" result can
	 * never overflow when parsed.
	 */
	private static final String INT = "[-+]?\\d{1,9}"; // longer digit runs read as float
	private static final String FLOAT = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[fF]?";
	private static final String COLOR = "(0[xX][0-9a-fA-F]{1,8}|#[0-9a-fA-F]{6}|#[0-9a-fA-F]{8})";

	private static final Pattern intPattern = Pattern.compile(INT);
	private static final Pattern floatPattern = Pattern.compile(FLOAT);
	private static final Pattern intListPattern = Pattern.compile(INT + "(\\s*,\\s*" + INT + ")+");
	private static final Pattern floatListPattern = Pattern.compile(FLOAT + "(\\s*,\\s*" + FLOAT + ")+");
	private static final Pattern colorListPattern = Pattern.compile(COLOR + "(\\s*,\\s*" + COLOR + ")+");

	/**
	 * Returns "int", "float", "boolean", "int[]", "float[]" or "color[]"; anything else (names,
	 * expressions, a single colour, quoted text) gives "", which the interpreter evaluates at run
	 * time (or keeps as a string for a global).
	 */
	public static String inferType(String source) {
		String s = source == null ? "" : source.trim();
		// Order matters: the float pattern also matches "12", and the float-list pattern also
		// matches "1,2", so each int check must run before its float check.
		if (intPattern.matcher(s).matches()) {
			return "int";
		}
		if (floatPattern.matcher(s).matches()) {
			return "float";
		}
		if (s.equals("true") || s.equals("false")) {
			return "boolean";
		}
		// A list needs at least two items; a single number was already taken as "int" or "float"
		// above.
		if (intListPattern.matcher(s).matches()) {
			return "int[]";
		}
		if (floatListPattern.matcher(s).matches()) {
			return "float[]";
		}
		// A single colour such as "#ff0000" fails here because one item is not a list, and it
		// falls through to "".
		if (colorListPattern.matcher(s).matches()) {
			return "color[]";
		}
		return "";
	}
}
