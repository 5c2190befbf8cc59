/*
 * Holds two lookup tables filled once at class load: the set of recognised script tag names and a
 * map from each tag to a command class name. Both are keyed by the same twelve tags that
 * ScriptXmlWriter emits.
 */
package theme_engine.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import theme_engine.ThemeTags;

public abstract class ScriptKeywords implements ThemeTags {
	/**
	 * Raw Set of tag strings. A tag added here without a matching commandClasses entry leaves the
	 * two tables out of step.
	 */
	protected static final Set keywords;
	protected static final HashMap commandClasses;

	static {
		keywords = new HashSet();
		keywords.add("Var");
		keywords.add("ExperimentVar");
		keywords.add("Command");
		keywords.add("CallMethod");
		keywords.add("ExperimentCallMethod");
		keywords.add("CallFunc");
		keywords.add("Method");
		keywords.add("Return");
		keywords.add("IF");
		keywords.add("ELSE");
		keywords.add("ELSEIF");
		keywords.add("ENDIF");

		// script tag -> simple name of the command class that handles it
		commandClasses = new HashMap();
		commandClasses.put("Var", "VarCommand");
		commandClasses.put("ExperimentVar",
				"ExperimentVarCommand");
		commandClasses.put("Command", "ExpCommand");
		commandClasses.put("CallMethod", "CallMethodCommand");
		commandClasses.put("CallFunc", "CallFunCommand");
		commandClasses.put("ExperimentCallMethod",
				"ExperimentCallMethodCommnad");
		commandClasses.put("Method", "MethodCommand");
		commandClasses.put("Return", "ReturnCommand");
		commandClasses.put("IF", "IFCommand");
		commandClasses.put("ELSE", "ElseCommand");
		commandClasses.put("ELSEIF", "ElseIfCommand");
		commandClasses.put("ENDIF", "EndIfCommand");
	}
}
