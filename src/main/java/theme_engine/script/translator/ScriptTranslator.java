/*
 * Turns each script line into XML element text by testing its shape in a fixed order: assignments
 * first (expression, new object, dotted call, plain value, bare call), then if/else chains,
 * function open and close, return, standalone calls and declarations. Arguments that are
 * expressions or calls are hoisted by expandArgs into temporary variables whose lines, translated
 * recursively for nested calls, precede the call element, joined by newlines. ScriptContext
 * carries state across lines: the open-if stack, the pending function and recorded errors, which
 * translateLine signals by returning null; declaredVars chooses between modelRef and model
 * attributes.
 */
package theme_engine.script.translator;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import theme_engine.script.ScriptContext;

/**
 * Translates script lines one at a time into XML lines. Regex patterns are compiled lazily into
 * static fields, and declaredVars and seenNames are static; ScriptLoader clears declaredVars for
 * each theme it loads.
 */
public class ScriptTranslator {
	// Static variables for regex
	static private Pattern callStartPattern;
	/**
	 * callNoArgsPattern is compiled alongside callWithArgsPattern inside isMethodCall, under the
	 * null check on the latter only.
	 */
	static private Pattern callNoArgsPattern;
	static private Pattern targetPattern;
	static private Pattern methodNamePattern;
	static private Pattern argsPattern;
	static private Pattern callWithArgsPattern;
	static private Pattern arithPattern;

	// Template definitions
	private final static String experimentVarFormat = "<ExperimentVar name=\"%s\" type=\"%s\" value=\"%s\"/>";
	private final static String globalVarFormat = "<GlobalVar name=\"%s\" type=\"%s\" value=\"%s\"/>";
	/**
	 * Formats whose names contain Model write a model attribute and the rest write modelRef;
	 * Target adds the assigned variable and Args adds the expanded argument list.
	 */
	private final static String experimentCallTargetArgsFormat = "<ExperimentCallMethod target=\"%s\" modelRef=\"%s\" method=\"%s\" args=\"%s\"/>";
	private final static String experimentCallTargetFormat = "<ExperimentCallMethod target=\"%s\" modelRef=\"%s\" method=\"%s\"/>";
	private final static String experimentCallTargetModelArgsFormat = "<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\" args=\"%s\"/>";
	private final static String experimentCallTargetModelFormat = "<ExperimentCallMethod target=\"%s\" model=\"%s\" method=\"%s\"/>";
	private final static String experimentCallRefArgsFormat = "<ExperimentCallMethod modelRef=\"%s\" method=\"%s\" args=\"%s\"/>";
	private final static String experimentCallRefFormat = "<ExperimentCallMethod modelRef=\"%s\" method=\"%s\"/>";
	private final static String experimentCallModelArgsFormat = "<ExperimentCallMethod model=\"%s\" method=\"%s\" args=\"%s\"/>";
	private final static String experimentCallModelFormat = "<ExperimentCallMethod model=\"%s\" method=\"%s\"/>";
	private final static String returnFormat = "<Return target=\"%s\"/>";
	private final static String callFuncFormat = "<CallFunc target=\"%s\" method=\"%s\" args=\"%s\"/>";
	private final static String commandFormat = "<Command target=\"%s\" value=\"%s\" />";
	/**
	 * IF, ELSEIF, ELSE and ENDIF are self-closing markers; their nesting is tracked only through
	 * ScriptContext's bracket stack.
	 */
	private final static String ifFormat = "<IF judge=\"%s\" />";
	private final static String elseIfFormat = "<ELSEIF judge=\"%s\" />";
	private final static String elseFormat = "<ELSE/>";
	private final static String endIfFormat = "<ENDIF/>";
	/**
	 * The Function element is left open here and closed by functionEndFormat when isFunctionEnd
	 * matches a later line.
	 */
	private final static String functionFormat = "<Function action=\"%s\" args=\"%s\">";
	private final static String functionEndFormat = "</Function>";

	//Regular expressions
	private final static String callWithArgsRegex = "^[a-z|0-9|A-Z|_]+[\\.]+[a-z|0-9|A-Z|_]+[(]+.+[)]";
	private final static String callNoArgsRegex =   "^[a-z|0-9|A-Z|_]+[\\.]+[a-z|0-9|A-Z|_]+[(]+[)]";
	/**
	 * Anchored at the start: "ui.show(a)" gives "ui.", while "foo(a.b)" finds nothing because "("
	 * comes before the dot.
	 */
	private final static String targetPrefixRegex = "^[a-z|0-9|A-Z|_]+[\\.]";
	/**
	 * Searched anywhere in the text, so "x + f(1)" and "exp(a + b)" both count as containing a
	 * call.
	 */
	private final static String callStartRegex = "[a-z|0-9|A-Z|_]+[(]";
	private final static String argsRegex = "[(]+.+[)]";
	private final static String callNameRegex = "[a-z|0-9|A-Z|_]+[(]";
	/**
	 * At least one space, parenthesis or asterisk must sit on each side of the operator: "a + b"
	 * matches, while "a+b" does not and needs the exp() wrapper to count as an expression.
	 */
	private final static String arithmeticRegex = "[a-z|0-9|A-Z]+[(\\s)*]+[\\+|\\-|\\*|\\/]+[(\\s)*]+[a-z|0-9|A-Z]";
	/**
	 * Holds names assigned from "new" expressions; a dotted call whose prefix is in this set is
	 * emitted with modelRef, and any other prefix with model.
	 */
	static Set declaredVars = new HashSet();
	private static Set seenNames = new HashSet();

	/**
	 * "function foo(a)" loses the keyword to give " foo(a)", is cut at the first "(" and trimmed
	 * to "foo"; a line with no "(" makes substring(0, -1) throw.
	 */
	private static String extractFunctionName(String line) {
		String funcName = line.substring("function".length());
		funcName = funcName.substring(0, funcName.indexOf("("));
		return funcName.trim();
	}
	/**
	 * Translate a line of BinScript and generate the corresponding XML.
	 * @param line 		the BinScript 
	 * @param lineNo 	line number
	 * @return XML line
	 */
	public static String translateLine(String line, int lineNo) {
		String sout = "";
		//Skip comment line
		boolean hasSemicolon = false;
		boolean leftBracket = false;
		boolean rightBracket = false;
		// Checked on the line as passed in, before any trimming.
		if(isCommentLine(line)) {
			return "";
		}
		//Skip blank line
		if(line.equals("")) {
			return "";
		}
		//Check the line is ended with semicolon or brackets.
		if(line.endsWith(";")) {
			hasSemicolon = true;
		} else if(line.endsWith("{")) {
			leftBracket = true;
		} else if(line.endsWith("}")) {
			rightBracket = true;
		}
		// Statements must end in ";", "{" or "}"; anything else records an error and returns null,
		// unlike the empty string of skipped lines.
		if(!hasSemicolon && !leftBracket && !rightBracket) {
			ScriptContext.getInstance().addErrorAt(ScriptContext.BIN_SCRIPT, ScriptContext.SYNTAX_ERROR, lineNo, line, ScriptContext.END_PUNCTUATION_MSG);
			ScriptContext.getInstance().setError();
			return null;
		}
		//Parse var line
		if(!line.contains("!=") && !line.contains("==") && !line.contains("<=") && !line.contains(">=")) {
			// "var a = 5;" splits into "var a " and " 5;", and the ";" is removed from the source
			// part only.
			String elements[] = line.split("=");
			if(elements.length == 2) {
				String target = elements[0].trim();
				String source = elements[1].trim();
				source = stripTerminator(source, hasSemicolon, leftBracket, rightBracket);
				//Check expression
				if(isExpression(source) && (isWrappedExp(source) || !containsCall(source))) {
					// "exp(a + b)" becomes "a+b": the outer "exp(" and ")" are removed, and whitespace
					// is dropped below.
					String cmdValue = isWrappedExp(source) ? source.substring("exp(".length(), source.length() - 1) : source;
					// Example outside a function: "var total = a + b;" gives GlobalVar total, a
					// type from ValueType.inferType, and value "a+b".
					if(isGlobalVarLine(target)) {
						return String.format(globalVarFormat, target.replace("gvar ", "").replaceAll("var ", "").trim(), ValueType.inferType(cmdValue), cmdValue.replaceAll("\\s*", ""));
					} else if(isVarLine(target)) {
						return String.format(experimentVarFormat, target.replace("var ", "").trim(), ValueType.inferType(cmdValue), cmdValue.replaceAll("\\s*", ""));
					}
					// A target without "var " or "gvar " gives a Command that sets an existing
					// name.
					return String.format(commandFormat, target.replace("var ", "").trim(), cmdValue.replaceAll("\\s*", ""));
				}
				//Check new Object
				if(isNewObject(source)) {
					CallParts callParts;
					// "new Button(a)" becomes "ObjectFactory.Button(a)", so parseCall yields model
					// "ObjectFactory" and method "Button".
					String factoryCall = "ObjectFactory." + source.substring("new".length()).trim();
					// The name is stored without its "var " or "gvar " prefix: lookups later use the
					// bare identifier taken from before the dot.
					declaredVars.add(target.replaceFirst("^g?var ", "").trim());
					callParts = parseCall(factoryCall, lineNo);
					//with args
					if(callParts.args != null) {
						// preludeCode is never null after parseCall and is empty when no argument
						// was hoisted, so the result then starts with a bare newline.
						sout = callParts.preludeCode + "\n" + String.format(experimentCallTargetModelArgsFormat, target.replaceFirst("^g?var ", "").trim(), callParts.modelRef, callParts.methodName, callParts.args);
					} else {
						//no args
						sout = callParts.preludeCode + "\n" + String.format(experimentCallTargetModelFormat, target.replaceFirst("^g?var ", "").trim(), callParts.modelRef, callParts.methodName);
					}
					return sout;
				} 
				//Check Method call
				if(isMethodCall(source)) {
					CallParts callParts;
					callParts = parseCall(source, lineNo);
					String modelRef = callParts.modelRef;
					// After "var btn = new Button();", "var v = btn.getValue();" emits
					// modelRef="btn"; a prefix never assigned with new gets model= instead.
					if(declaredVars.contains(callParts.modelRef)) {
						if(callParts.args == null) {
							sout = callParts.preludeCode + "\n" + String.format(experimentCallTargetFormat, target.replaceFirst("^g?var ", "").trim(), modelRef, callParts.methodName);
						} else {
							sout = callParts.preludeCode + "\n" + String.format(experimentCallTargetArgsFormat, target.replaceFirst("^g?var ", "").trim(), modelRef, callParts.methodName, callParts.args);
						}
					} else {
						if(callParts.args == null) {
							sout = callParts.preludeCode + "\n" + String.format(experimentCallTargetModelFormat, target.replaceFirst("^g?var ", "").trim(), modelRef, callParts.methodName);
						} else {
							sout = callParts.preludeCode + "\n" + String.format(experimentCallTargetModelArgsFormat, target.replaceFirst("^g?var ", "").trim(), modelRef, callParts.methodName, callParts.args);
						}
					}
					return sout;
				}
				//Plain value assignment without a call
				if(!containsCall(source)) {
					// A plain "var" assignment outside a function counts as global, because
					// isGlobalVarLine also matches var lines when no function is pending.
					// Quotes and other XML marks in the value, as in a text literal, are escaped.
					if(isGlobalVarLine(target)) {
						sout = String.format(globalVarFormat, target.replace("gvar ", "").replaceAll("var ", "").trim(), ValueType.inferType(source), TextUtils.htmlEncode(source));
					} else if(isVarLine(target)) {
						sout = String.format(experimentVarFormat, target.replace("var ", "").trim(), ValueType.inferType(source), TextUtils.htmlEncode(source));
					} else {
						// Outside the var forms the target is kept whole and the value is trimmed
						// before encoding.
						sout = String.format(commandFormat, target.trim(), TextUtils.htmlEncode(source.trim()));
					}
					return sout;
				}
				CallParts callParts;
				//Call in source
				callParts = parseCall(source, lineNo);
				if(callParts.modelRef == null) {
					return callParts.preludeCode + "\n" + String.format(callFuncFormat, target.replaceFirst("^g?var ", "").trim(), callParts.methodName, callParts.args);					
				}
			} else if(elements.length > 2) {
				// Two or more "=" outside a comparison, as in "a = b = c;", is an error.
				ScriptContext.getInstance().addErrorAt(ScriptContext.BIN_SCRIPT, ScriptContext.SYNTAX_ERROR, lineNo, line, ScriptContext.UNRECOGNIZED_EQUATION_MSG);
				ScriptContext.getInstance().setError();
				return null;
			}
		}
		//Get rid of terminator.
		String rawLine = line;
		line = line.trim(); 
		line = stripTerminator(line, hasSemicolon, leftBracket, rightBracket);
		// The order matters: "else if" must be tested before "else", and "if" is tested first. A
		// line starting with "if " or "if(" is a condition; an identifier like "ifx" is not.
		if(isIfLine(line)) {
			if(isOpenOrStatement(line, hasSemicolon, leftBracket)) {
				// The line number goes onto ScriptContext's bracket stack; isEndIfLine matches
				// only while hasBrackets() is true.
				ScriptContext.getInstance().pushBracket(lineNo);
				// "if (a < b) {" is stripped to "if (a < b)", its parentheses give "a < b", and
				// escapeJudge turns that into "a&lt;b".
				return String.format(ifFormat, escapeJudge(extractArgs(line), lineNo, rawLine));
			} 
		} else if(isElseIfLine(line)) {
			// An else-if pushes nothing, so a single ENDIF closes the whole chain.
			return String.format(elseIfFormat, escapeJudge(extractArgs(line), lineNo, rawLine));
		} else if(isElseLine(line)) {
			return elseFormat;
		} else if(isEndIfLine(line, rightBracket)) {
			ScriptContext.getInstance().popBracket();
			return endIfFormat;
		} else if(isFunctionLine(line)) {
			if(isOpenOrStatement(line, hasSemicolon, leftBracket)) {
				// Functions cannot nest: a second function line while one is pending is an error.
				if(ScriptContext.getInstance().hasPendingFunction()) {
					ScriptContext.getInstance().addErrorAt(ScriptContext.BIN_SCRIPT, ScriptContext.SYNTAX_ERROR, lineNo, line, ScriptContext.FUNCTION_BRACE_BEFORE_MSG);
					ScriptContext.getInstance().setError();
					return null;
				}
				// Marking the function pending makes isGlobalVarLine treat "var" as local and lets
				// isFunctionEnd match.
				ScriptContext.getInstance().setPendingLine(lineNo);
				String args = "";
				// For "function foo(a, b)" there is no dot, so modelRef is null, the method name
				// is "foo" and args are "a, b".
				CallParts callParts = parseCall(line, lineNo);
				if(callParts != null) {
					if(callParts.args != null) {
						args = callParts.args;
					}
				}
				return callParts.preludeCode + "\n" + String.format(functionFormat, extractFunctionName(line), args);
			} else {
				// A function line must open with "{" or end with ";"; one ending in "}" is an
				// error.
				ScriptContext.getInstance().addErrorAt(ScriptContext.BIN_SCRIPT, ScriptContext.SYNTAX_ERROR, lineNo, line, ScriptContext.FUNCTION_BRACE_MSG);
				ScriptContext.getInstance().setError();
				return null;
			}
			
		} else if(isFunctionEnd(line, rightBracket)) {
			ScriptContext.getInstance().clearPendingFunction();
			return functionEndFormat;
		} else if(line.equals("return") || line.startsWith("return ")) {
			// "return x;" gives target "x"; a bare "return;" gives an empty target.
			return String.format(returnFormat, line.substring("return".length()).trim());
		} else if(isMethodCall(line)) {
			CallParts callParts;
			callParts = parseCall(line, lineNo);
			String modelRef = callParts.modelRef;
			// Same modelRef or model choice as in the assignment branch, without a target
			// attribute.
			if(declaredVars.contains(callParts.modelRef)) {
				if(callParts.args == null) {
					sout = String.format(experimentCallRefFormat, modelRef, callParts.methodName);
				} else {
					sout = String.format(experimentCallRefArgsFormat, modelRef, callParts.methodName, callParts.args != null ? callParts.args : "");
				}
				sout = callParts.preludeCode + "\n" + sout;
			} else {
				if(callParts.args == null) {
					sout = String.format(experimentCallModelFormat, modelRef, callParts.methodName);
				} else {
					sout = String.format(experimentCallModelArgsFormat, modelRef, callParts.methodName, callParts.args);
				}
				sout = callParts.preludeCode + "\n" + sout;
			}
			return sout;
		} else if(!containsCall(line)) {
			// Declarations with no value, e.g. "var count;", emit empty type and value; outside a
			// function they become GlobalVar.
			if(isGlobalVarLine(line)) {
				return String.format(globalVarFormat, line.replaceFirst("^g?var ", "").trim(), "", "");
			} else if(isVarLine(line)) {
				return String.format(experimentVarFormat, line.substring("var".length()).trim(), "", "");
			} 
			// A line left empty by stripping, such as a "}" with no open if or function, yields
			// the empty string.
			if(line.equals("")) {
				return "";
			}
			ScriptContext.getInstance().addErrorAt(ScriptContext.BIN_SCRIPT, ScriptContext.SYNTAX_ERROR, lineNo, rawLine, ScriptContext.UNRECOGNIZED_STATEMENT_MSG);
			ScriptContext.getInstance().setError();
			return null;
		} else {
			CallParts callParts;
			// modelRef is null when the call has no "prefix." at the start.
			callParts = parseCall(line, lineNo);
			if(callParts.modelRef == null) {
				//Call in line e.g. foo(A, B, C);
				return callParts.preludeCode + "\n" + String.format(callFuncFormat, "", callParts.methodName, callParts.args != null ? callParts.args : "");
			}
		}
		// Lines matching none of the forms above, such as an if line closed with "}" or a
		// standalone dotted call followed by more text, end here with no XML and no error.
		return "";
	}

	private static String escapeJudge(String judge, int lineNo, String line) {
		// Judges without "<", ">", "==", "&&" or "||", such as "a != b", are returned unchanged,
		// spaces included.
		boolean hasComp = judge.contains("<");
		hasComp |= judge.contains(">");
		hasComp |= judge.contains("==");
		hasComp |= judge.contains("&&");
		hasComp |= judge.contains("||");
		if(!hasComp) {
			return judge;
		}
		// "&" first, so that "&&" is well-formed XML and the entities below stay as written.
		judge = judge.replaceAll("&", "&amp;");
		// The two-character operators are escaped first for clarity. The single-character pass
		// afterwards would produce the same text anyway, since "&lt;=" contains no further "<".
		judge = judge.replaceAll("<=", "&lt;=").replaceAll(">=", "&gt;=");
		judge = judge.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		// Only escaped judges lose their spaces: "a <= b && c" becomes "a&lt;=b&amp;&amp;c".
		judge = judge.replaceAll(" ", "");
		return judge;
	}

	/**
	 * Every occurrence of the chosen terminator is removed, not only the last, and only the
	 * character matching the flag set in translateLine.
	 */
	private static String stripTerminator(String line, boolean hasSemicolon, boolean leftBracket, boolean rightBracket) {
		if(hasSemicolon) {
			line = line.replaceAll(";", "").trim();
		} else if(leftBracket) {
			line = line.replaceAll("\\{", "").trim();			
		} else if(rightBracket) {
			line = line.replaceAll("\\}", "").trim();			
		}
		return line;
	}
	/**
	 * Further translate the method call extracted from BinScript to XML style method call with the variable (arg) expansion.
	 * E.g. f(2 + 3) will be expanded to: 
	 	<Command target=\"tempMethodVar_f_<lineNo>_0\" value=\"2 + 3\" />
	 	tempMethodVar_f_<lineNo>_0 will be passed to f as arg.
	 * @param callParams Extracted call parts
	 * @param lineNo     Line number
	 * @return the call parts with expanded args and prelude code
	 */
	private static CallParts expandArgs(CallParts callParams, int lineNo) {
		if(callParams.args == null) {
			callParams.preludeCode = "";
		} else{
			// For "ui.show(a + b, c)" at lineNo 7, "a + b" is hoisted as Command
			// tempMethodVar_show_7_0 and the args become "tempMethodVar_show_7_0, c".
			String argItems[] = callParams.args.split(",");
			String newArgs = "";
			String preludeCode = "";
			String prefix = "tempMethodVar_" + callParams.methodName + "_" + lineNo + "_";
			for(int i = 0; i < argItems.length; i++) {
				// A wrapped "exp(...)" argument passes both tests, and its wrapper is removed so
				// the Command holds only the inner expression.
				if(isExpression(argItems[i]) || containsCall(argItems[i])) {
					if(isWrappedExp(argItems[i])) {
						//exp(a+b)
						argItems[i] = argItems[i].substring("exp(".length(), argItems[i].length() - 1);
					}
					// Temp names are unique per method, lineNo and argument position.
					String targetVar = prefix + i;
					if(i != 0) {
						preludeCode += "\n";
					}
					// An argument holding a call is translated as a new assignment line to the
					// temp variable, so nested calls get their own temps and prelude.
					preludeCode += containsCall(argItems[i]) ? translateLine(targetVar + " = " + argItems[i].trim() + ";", lineNo) : String.format(commandFormat, targetVar, argItems[i]); 
					argItems[i] = targetVar;
				}
				if(i != 0) {
					newArgs += ",";
				}
				newArgs += argItems[i];
			}
			newArgs.replace(",", "");
			preludeCode.replace("\n", "");
			callParams.args = newArgs;
			callParams.preludeCode = preludeCode;
		}
		return callParams;
	}

	/**
	 * Ends a function only while one is pending: a line starting "endfunction" or "}", or one left
	 * empty after removing a closing "}".
	 */
	private static boolean isFunctionEnd(String line, boolean rightBracket) {
		if(!ScriptContext.getInstance().hasPendingFunction()) {
			return false;
		}
		return line.length() == 0 && rightBracket || line.startsWith("endfunction") || line.startsWith("}");
	}
	private static boolean isOpenOrStatement(String line, boolean hasSemicolon,
			boolean leftBracket) {
		// This reduces to hasSemicolon || leftBracket.
		return hasSemicolon || !hasSemicolon && leftBracket;
	}
	private static String extractTarget(String source) {
		if(targetPattern == null) {
			targetPattern = Pattern.compile(targetPrefixRegex);
		}
		Matcher matcher = targetPattern.matcher(source);
		if(!matcher.find()) {
			return null;
		}
		// "ui." becomes "ui".
		return matcher.group().replace(".", "");
	}
	/**
	 * The method name is set before expandArgs, which builds temp names from it; text with no
	 * "name(" makes extractMethodName throw a RuntimeException.
	 */
	private static CallParts parseCall(String cmd, int lineNo) {
		CallParts callParts = new CallParts();
		callParts.modelRef = extractTarget(cmd);
		callParts.methodName = extractMethodName(cmd);
		callParts.args = extractArgs(cmd);
		return expandArgs(callParts, lineNo);
	}
	/**
	 * "endif" or a lone "}" counts only while some if is open.
	 */
	private static boolean isEndIfLine(String line, boolean rightBracket) {
		boolean hasBrackets = ScriptContext.getInstance().hasBrackets();
		if(!hasBrackets) {
			return false;
		}
		return line.length() == 0 && rightBracket || line.startsWith("endif");
	}
	/**
	 * Finds the first identifier followed by "(": "ObjectFactory.Button(a)" gives "Button(", and
	 * "function foo(a)" gives "foo(", since "function" is followed by a space.
	 */
	private static String extractMethodName(String source) {
		if(methodNamePattern == null) {
			methodNamePattern = Pattern.compile(callNameRegex); 
		}
	Matcher matcher = methodNamePattern.matcher(source);
	if(!matcher.find()) {
		throw new RuntimeException("getMtd fail cmd:" + source);
	}
	String methodName = matcher.group();
	// The match ends at "(" and holds no ")", so the replacements yield the bare name.
	return methodName != null ? methodName.replace("(", "").replace(")", "") : methodName;
	}
	/**
	 * The match is greedy, from the first "(" to the last ")". Only that outer pair is removed, so
	 * "f(g(x))" yields "g(x)".
	 */
	private static String extractArgs(String source) {
		if(argsPattern == null) {
			argsPattern = Pattern.compile(argsRegex);		
		}
		Matcher matcher = argsPattern.matcher(source);
		if(!matcher.find()) {
			// No parentheses, or an empty "()" since ".+" needs one character inside, gives null,
			// which the call branches treat as no args.
			return null;
		}
		String args = matcher.group();
		args = args != null ? args.substring(1, args.length() - 1) : args;
		args = args.trim();
		return args;
	}
	/**
	 * Both patterns must match the whole text; the no-args form covers "ui.show()", since the
	 * other needs at least one character between the parentheses.
	 */
	private static boolean isMethodCall(String cmd) {
		if(callWithArgsPattern == null) {
			callWithArgsPattern = Pattern.compile(callWithArgsRegex);
			callNoArgsPattern = Pattern.compile(callNoArgsRegex);
		}
		boolean match = callWithArgsPattern.matcher(cmd).matches();
		match = match || callNoArgsPattern.matcher(cmd).matches();
		return match;
	}
	private static boolean containsCall(String cmd) {
		if(callStartPattern == null) {
			callStartPattern = Pattern.compile(callStartRegex);
		}
		return callStartPattern.matcher(cmd).find();
	}
	private static boolean isExpression(String source) {
		// Object creations are never expressions, even when their arguments contain arithmetic.
		if(source.startsWith("new ")) {
			return false;
		}
		Matcher matcher;
		boolean isWrapped = isWrappedExp(source);
		if(isWrapped) {
			return true;
		}
		if(arithPattern == null) {
			arithPattern = Pattern.compile(arithmeticRegex);
		}
		matcher = arithPattern.matcher(source);
		return matcher.find();
	}
	private static boolean isWrappedExp(String source) {
		return source.startsWith("exp(") && source.endsWith(")");
	}
	private static boolean isNewObject(String source) {
		return source.startsWith("new ");
	}
	private static boolean isGlobalVarLine(String line) {
		// "gvar" is global anywhere; "var" is global only when no function is pending.
		return line.startsWith("gvar ") || isVarLine(line) && !ScriptContext.getInstance().hasPendingFunction();
	}
	private static boolean isVarLine(String line) {
		return line.startsWith("var ");
	}
	private static boolean isFunctionLine(String line) {
		return line.startsWith("function");
	}
	private static boolean isIfLine(String line) {
		return line.startsWith("if ") || line.startsWith("if(");
	}
	private static boolean isElseIfLine(String line) {
		return line.startsWith("else if");
	}
	private static boolean isElseLine(String line) {
		return line.startsWith("else");
	}
	private static boolean isCommentLine(String line) {
		// Only "//" at the very start counts, so text after a statement is not treated as a
		// comment.
		return line.startsWith("//");
	}
}
