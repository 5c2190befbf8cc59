/*
 * Action that calls the owning switcher's script function onPreSwitch through its script runtime.
 */
package com.engine.parser.particle;

class PreSwitchHandler extends Action {

	final TransformSwitcher owner;

	PreSwitchHandler(TransformSwitcher sw) {
		owner = sw;
	}

	@Override
	public void execute() {
		owner.scriptRuntime.invokeInParser(owner.scriptObjectId,
				owner.scriptName, "onPreSwitch");
	}

}
