/*
 * Serializes a ScriptNode tree plus a ScriptRunner's script state into an indented UTF-8 XML
 * document through an XmlPull serializer. writeScript opens the root element, copies its
 * attributes and recurses into children with writeNode, then adds a Script element of GlobalVar
 * entries. writeNode does the same for each child, but appends a Script element of Function
 * entries found under the node's name in the runner's function groups. Function bodies go command
 * by command through writeCommand, and typed values through writeValue; element names come from
 * each node's class name.
 */
package theme_engine.model;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import theme_engine.script.CommandParser.CallFunCommand;
import theme_engine.script.CommandParser.CallMethodCommand;
import theme_engine.script.CommandParser.CommandNode;
import theme_engine.script.CommandParser.CommandValue;
import theme_engine.script.CommandParser.ElseCommand;
import theme_engine.script.CommandParser.ElseIfCommand;
import theme_engine.script.CommandParser.EndIfCommand;
import theme_engine.script.CommandParser.ExpCommand;
import theme_engine.script.CommandParser.ExperimentCallMethodCommnad;
import theme_engine.script.CommandParser.ExperimentVarCommand;
import theme_engine.script.CommandParser.IFCommand;
import theme_engine.script.CommandParser.MethodCommand;
import theme_engine.script.CommandParser.ReturnCommand;
import theme_engine.script.CommandParser.VarCommand;
import theme_engine.script.ScriptFunction;
import theme_engine.script.ScriptRunner;

public class ScriptXmlWriter {
	// built-in globals that are never written out as GlobalVar entries
	private static final List reservedNames = new ArrayList();

	static {
		reservedNames.add("CANVAS_WIDTH");
		reservedNames.add("CANVAS_HEIGHT");
		reservedNames
				.add("CANVAS_SCALEXXHDPI");
		reservedNames.add("CANVAS_SCALE_FROM540");
		reservedNames.add("CORE_ALPHA");

		reservedNames.add("canvasWidth");
		reservedNames.add("canvasHeight");
		reservedNames.add("canvasScaleXXHDPI");
		reservedNames.add("coreCurrentAlpha");
	}

	// Knuth-Morris-Pratt substring search, -1 when not found
	private int indexOfPattern(String text, String pattern) {
		// Scans the text once and never moves ti backwards. On a mismatch it falls back to
		// next[pi], and a -1 entry restarts the pattern at the following character. Example: for
		// text "abab" and pattern "bab", the first char mismatches and ti advances, then b, a, b
		// match, so pi reaches 3 at ti 4, giving index 1.
		int index = -1;
		int tlen = text.length();
		int plen = pattern.length();
		int[] next = new int[plen];
		this.buildFailureTable(pattern, next);
		int ti = 0;
		int pi = 0;
		while (ti < tlen && pi < plen) {
			if (text.charAt(ti) == pattern.charAt(pi)) {
				ti++;
				pi++;
			} else if (next[pi] == -1) {
				ti++;
				pi = 0;
			} else {
				pi = next[pi];
			}
			if (pi == plen) {
				index = ti - pi;
				break;
			}
		}
		return index;
	}

	/**
	 * Writes 0x, then alpha, red, green and blue as two lower-case hex digits each, padding
	 * channels below 16 with a 0. Example: 0xFF00FF80 gives "0xff00ff80".
	 */
	private String toHexColor(int color) {
		String value = "0x";
		value = ((Color.alpha(color) < 16) ? value + "0" : value)
				+ Integer.toHexString(Color.alpha(color));
		value = ((Color.red(color) < 16) ? value + "0" : value)
				+ Integer.toHexString(Color.red(color));
		value = ((Color.green(color) < 16) ? value + "0" : value)
				+ Integer.toHexString(Color.green(color));
		value = ((Color.blue(color) < 16) ? value + "0" : value)
				+ Integer.toHexString(Color.blue(color));
		return value;
	}

	/**
	 * Keeps the text after the last dot, or the whole string when there is none; "a.b.Root" gives
	 * "Root". Because this result becomes the element name, renaming a node class changes the XML
	 * tag.
	 */
	private String lastSegment(String className) {
		int index = className.lastIndexOf(".");
		return className.substring(index + 1, className.length());
	}
	
	/**
	 * Returns null when the runner has no function group under key, and writeNode then writes no
	 * Script element.
	 */
	private Map lookupFunctions(ScriptRunner runner, String key) {
		return (Map) runner.getFunctionGroups().get(key);
	}
	
	// KMP "next" table for indexOfPattern
	private void buildFailureTable(String pattern, int[] next) {
		// Each next[j] is the length of the longest proper prefix of pattern[0..j-1] that is also
		// its suffix, with -1 at index 0. For "abab" this yields [-1,0,0,1].
		int j = 0;
		int k = -1;
		int plen = pattern.length();
		next[0] = -1;
		while (j < plen - 1) {
			if (k == -1 || pattern.charAt(k) == pattern.charAt(j)) {
				next[++j] = ++k;
			} else {
				k = next[k];
			}
		}
	}

	/**
	 * Dispatches on the type code and casts commandNode to the matching class: 2 Command, 1 Var,
	 * 11 ExperimentVar, 5 CallMethod, 10 ExperimentCallMethod, 4 CallFunc, 3 Method, 12 Return, 6
	 * IF, 7 ELSE, 8 ELSEIF, 9 ENDIF. Any other code writes nothing.
	 */
	private void writeCommand(XmlSerializer serializer, int type,
			Object commandNode) throws IOException {
		switch (type) {
		case 2: {
			ExpCommand command = (ExpCommand) commandNode;
			serializer.startTag(null, "Command");
			serializer.attribute(null, "target", command.target);
			serializer.attribute(null, "value", command.value);
			serializer.endTag(null, "Command");
			break;
		}
		case 1: {
			VarCommand command = (VarCommand) commandNode;
			serializer.startTag(null, "Var");
			serializer.attribute(null, "name", command.name);
			serializer.attribute(null, "type",
					CommandValue.typeToString(command.value.valueType));
			// The type name and the value are written separately, and writeValue picks the value
			// format from the same valueType.
			this
					.writeValue(serializer, command.value.valueType,
							command.value);
			serializer.endTag(null, "Var");
			break;
		}
		case 11: {
			ExperimentVarCommand command = (ExperimentVarCommand) commandNode;
			serializer.startTag(null,
					"ExperimentVar");
			serializer.attribute(null, "name", command.name);
			serializer.attribute(null, "type", command.type);
			// With a non-empty type, the typed value is formatted like a Var; otherwise the raw
			// value string is written as it is.
			if (!TextUtils.isEmpty(command.type)) {
				this.writeValue(serializer, command.typedValue.valueType,
						command.typedValue);
			} else {
				serializer.attribute(null, "value", command.value);
			}
			serializer.endTag(null, "ExperimentVar");
			break;
		}
		case 5: {
			CallMethodCommand command = (CallMethodCommand) commandNode;
			serializer.startTag(null, "CallMethod");
			serializer.attribute(null, "model", command.model);
			serializer.attribute(null, "method", command.method);
			if (command.target != null) {
				serializer.attribute(null, "target",
						command.target);
			}
			if (command.args != null) {
				// Joins args with commas and no spaces, so {"a","b"} gives "a,b". An empty array
				// still writes args="", while a null array omits the attribute; the same join
				// recurs in the branches below.
				String args = "";
				for (int i = 0; i < command.args.length; i++) {
					args += command.args[i];
					if (i != command.args.length - 1) {
						args += ",";
					}
				}
				serializer.attribute(null, "args", args);
			}
			if (command.argsType != null) {
				serializer.attribute(null, "argsType",
						command.argsType);
			}
			serializer.endTag(null, "CallMethod");
			break;
		}
		case 10: {
			ExperimentCallMethodCommnad command = (ExperimentCallMethodCommnad) commandNode;
			serializer.startTag(null,
					"ExperimentCallMethod");
			serializer.attribute(null, "target",
					command.target);
			serializer.attribute(null, "model", command.model);
			serializer.attribute(null, "modelRef",
					command.modelRef);
			serializer.attribute(null, "method", command.method);
			if (command.args != null) {
				String args = "";
				for (int i = 0; i < command.args.length; i++) {
					args += command.args[i];
					if (i != command.args.length - 1) {
						args += ",";
					}
				}
				serializer.attribute(null, "args", args);
			}
			serializer
					.endTag(null, "ExperimentCallMethod");
			break;
		}
		case 4: {
			CallFunCommand command = (CallFunCommand) commandNode;
			serializer.startTag(null, "CallFunc");
			serializer.attribute(null, "target", command.target);
			serializer.attribute(null, "method", command.method);
			if (command.args != null) {
				String args = "";
				for (int i = 0; i < command.args.length; i++) {
					args += command.args[i];
					if (i != command.args.length - 1) {
						args += ",";
					}
				}
				serializer.attribute(null, "args", args);
			}
			serializer.endTag(null, "CallFunc");
			break;
		}
		case 3: {
			MethodCommand command = (MethodCommand) commandNode;
			serializer.startTag(null, "Method");
			serializer.attribute(null, "name", command.name);
			serializer.attribute(null, "target", command.target);
			serializer.attribute(null, "model", command.model);
			serializer.attribute(null, "method", command.method);
			if (command.args != null) {
				String args = "";
				for (int i = 0; i < command.args.length; i++) {
					args += command.args[i];
					if (i != command.args.length - 1) {
						args += ",";
					}
				}
				serializer.attribute(null, "args", args);
			}
			if (command.argsType != null) {
				serializer.attribute(null, "argsType",
						command.argsType);
			}
			serializer.endTag(null, "Method");
			break;
		}
		case 12:
			ReturnCommand command = (ReturnCommand) commandNode;
			serializer.startTag(null, "Return");
			serializer.attribute(null, "target", command.target);
			serializer.endTag(null, "Return");
			break;
		// IF, ELSE, ELSEIF and ENDIF are written as flat, empty sibling elements, so the branch
		// structure is carried only by their order in the function body.
		case 6:
			IFCommand ifCommand = (IFCommand) commandNode;
			serializer.startTag(null, "IF");
			serializer.attribute(null, "judge",
					ifCommand.judge);
			serializer.endTag(null, "IF");
			break;
		case 7:
			ElseCommand elseCommand = (ElseCommand) commandNode;
			serializer.startTag(null, "ELSE");
			serializer.endTag(null, "ELSE");
			break;
		case 8:
			ElseIfCommand elseIfCommand = (ElseIfCommand) commandNode;
			serializer.startTag(null, "ELSEIF");
			serializer.attribute(null, "judge",
					elseIfCommand.judge);
			serializer.endTag(null, "ELSEIF");
			break;
		case 9:
			EndIfCommand endIfCommand = (EndIfCommand) commandNode;
			serializer.startTag(null, "ENDIF");
			serializer.endTag(null, "ENDIF");
			break;
		}
	}

	/**
	 * Writes a single value attribute formatted by type code: 0 and 2 write intValue, 1
	 * floatValue, 4 and 7 stringValue, 5 and 3 comma-joined int and float arrays, 6 comma-joined
	 * hex colors, 8 numberValue. Any other code throws RuntimeException, which writeScript does
	 * not catch.
	 */
	private void writeValue(XmlSerializer serializer, int type,
			CommandValue value) throws IOException {
		if (type == 0
				|| type == 2) {
			serializer.attribute(null, "value", String.valueOf(value.intValue));
		} else if (type == 1) {
			serializer.attribute(null, "value", String.valueOf(value.floatValue));
		} else if (type == 4
				|| type == 7) {
			serializer.attribute(null, "value", value.stringValue);
		} else if (type == 5) {
			String valueStr = "";
			for (int i = 0; i < value.intArray.length; i++) {
				valueStr += String.valueOf(value.intArray[i]);
				if (i != value.intArray.length - 1) {
					valueStr += ",";
				}
			}
			serializer.attribute(null, "value", valueStr);
		} else if (type == 3) {
			String valueStr = "";
			for (int i = 0; i < value.floatArrayValue.length; i++) {
				valueStr += String.valueOf(value.floatArrayValue[i]);
				if (i != value.floatArrayValue.length - 1) {
					valueStr += ",";
				}
			}
			serializer.attribute(null, "value", valueStr);
		} else if (type == 6) {
			// Example: colors 0xFF0000FF and 0x80FFFFFF become "0xff0000ff,0x80ffffff".
			String valueStr = "";
			for (int i = 0; i < value.colorArray.length; i++) {
				valueStr += this.toHexColor(value.colorArray[i]);
				if (i != value.colorArray.length - 1) {
					valueStr += ",";
				}
			}
			serializer.attribute(null, "value", valueStr);
		} else if (type == 8) {
			serializer.attribute(null, "value", String.valueOf(value.numberValue));
		} else {
			throw new RuntimeException("TypetoString fail!");
		}
	}

	/**
	 * Emits one Function element per map entry, in the map's own iteration order, with the key as
	 * action and the parameter names comma-joined into args. Body commands follow inside it in
	 * list order.
	 */
	private void writeFunctions(XmlSerializer serializer, Map functions)
			throws IOException {
		Iterator it = functions.entrySet().iterator();
		while (it.hasNext()) {
			serializer.startTag(null, "Function");
			Map.Entry entry = (Map.Entry) it.next();
			String action = (String) entry.getKey();
			serializer.attribute(null, "action", action);
			ScriptFunction function = (ScriptFunction) entry.getValue();
			if (function.paramNames != null) {
				serializer.attribute(null, "args", TextUtils.join(",", function.paramNames));
			}
			if (function.body != null) {
				for (int i = 0; i < function.body.size(); i++) {
					CommandNode node = (CommandNode) function.body
							.get(i);
					// Each body element must be a CommandNode, and its commandType selects the
					// writeCommand branch.
					this.writeCommand(serializer, node.commandType, function.body
							.get(i));
				}
			}
			serializer.endTag(null, "Function");
		}
	}

	/**
	 * Fills an element the caller has already opened. Attributes go first, because XmlSerializer
	 * accepts attribute calls only directly after startTag; children follow recursively, then the
	 * node's Script element last.
	 */
	private void writeNode(XmlSerializer serializer, ScriptNode node,
			ScriptRunner runner) throws IOException {
		Iterator kvIterator = node.getAttributes().entrySet().iterator();
		while (kvIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) kvIterator.next();
			serializer.attribute(null, (String) entry.getKey(),
					(String) entry.getValue());
		}
		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ScriptNode childNode = (ScriptNode) children.get(i);
			String childNodeName = this.lastSegment(childNode.getClass()
					.getName());
			serializer.startTag(null, childNodeName);
			this.writeNode(serializer, childNode, runner);
			serializer.endTag(null, childNodeName);
		}
		Map functions = this.lookupFunctions(runner, node.getName());
		if (functions != null) {
			serializer.startTag(null, "Script");
			this.writeFunctions(serializer, functions);
			serializer.endTag(null, "Script");
		}
	}

	/**
	 * Returns true only after the document is ended and flushed; an IOException is printed and
	 * yields false. The stream is not closed here, so the caller still owns it.
	 */
	public boolean writeScript(OutputStream output, ScriptNode node,
			ScriptRunner runner) {
		boolean result = false;
		XmlSerializer serializer = Xml.newSerializer();
		try {
			String nodeName = this.lastSegment(node.getClass().getName());
			// Output and encoding must be set before startDocument, which writes the UTF-8
			// declaration with standalone false.
			serializer.setOutput(output, "UTF-8");
			serializer.startDocument("UTF-8", false);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, nodeName);
			Iterator kvIterator = node.getAttributes().entrySet().iterator();
			while (kvIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) kvIterator.next();
				serializer.attribute(null, (String) entry.getKey(),
						(String) entry.getValue());
			}
			List children = node.getChildren();
			for (int i = 0; i < children.size(); i++) {
				ScriptNode childNode = (ScriptNode) children.get(i);
				String childNodeName = this.lastSegment(childNode.getClass()
						.getName());
				serializer.startTag(null, childNodeName);
				this.writeNode(serializer, childNode, runner);
				serializer.endTag(null, childNodeName);
			}
			// Unlike child elements, the root gets a Script element of global variables rather
			// than a function group. A null map writes no Script element, while an empty map
			// writes an empty one.
			Map globals = runner.getGlobals();
			if (globals != null) {
				serializer.startTag(null, "Script");
				Iterator globalIterator = globals.entrySet().iterator();
				while (globalIterator.hasNext()) {
					Map.Entry entry = (Map.Entry) globalIterator.next();
					String key = (String) entry.getKey();
					// Reserved built-ins are skipped; every other global is written with its type
					// name and a value formatted by writeValue.
					if (!reservedNames.contains(key)) {
						CommandValue value = (CommandValue) entry.getValue();
						serializer
								.startTag(null, "GlobalVar");
						serializer.attribute(null, "name", key);
						serializer.attribute(null, "type",
								CommandValue.typeToString(value.valueType));
						this.writeValue(serializer, value.valueType, value);
						serializer
								.endTag(null, "GlobalVar");
					}
				}
				serializer.endTag(null, "Script");
			}
			serializer.endTag(null, nodeName);
			serializer.endDocument();
			serializer.flush();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
