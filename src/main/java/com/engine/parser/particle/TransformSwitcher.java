/*
 * Scene object whose TransformSwitchNode animates between transforms held in a shared
 * TransformRegistry. Image sources from the src attribute are registered globally, and scripts
 * switch by index or ask for the transform count. On the first draw the node is prepared and an
 * initial animation is chosen. It comes from the onPreSwitch script hook when that is enabled, or
 * is a reset-scale animation when several sources exist. After that, switchTo starts switch
 * animations instead.
 */
package com.engine.parser.particle;

import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.particle.transform.switcher.TransformRegistry;
import com.engine.parser.core.particle.transform.switcher.TransformSwitchNode;
import com.engine.parser.animation.effect.Animation;
import com.engine.parser.animation.effect.ResetScaleAnimation;
import theme_engine.script.CommandParser;

import java.util.Map;

/**
 * a object which can switch the coordinate of child object by cv-animations.
 */
public class TransformSwitcher extends SceneObject {

	public static final int NONE_INDEX = -1;

	public static final String PRE_SWITCH = "preSwitch";
	public static final String GET_TRANSFORMS_SIZE = "getTransformsSize";
	public static final String SRC_KEY = "src";

	private boolean firstFrame = true;

	private final TransformSwitchNode switcher;

	public Action preSwitchHandler;

	public TransformSwitcher(ThemeEngine engine) {
		super(engine, new TransformSwitchNode());
		switcher = (TransformSwitchNode) engineObject;
		switcher.setOwner(this);
	}

	public static TransformSwitcher parseAttributes(ThemeEngine engine, Map p,
			TransformSwitcher so) {

		if (so == null || p == null) {
			return so;
		}

		if (p.containsKey(SRC_KEY)) {
			String src = (String) p.get(SRC_KEY);
			// Sources are comma-separated, and each is resolved through the engine's live image
			// path before being set on the registry singleton, which every switcher shares.
			String[] srcArray = src.split(",");
			for (int i = 0; i < srcArray.length; i++) {
				srcArray[i] = engine.getLiveImagePath(srcArray[i]);
			}
			TransformRegistry.getInstance()
					.setSources(srcArray);
		}

		SceneObject.applyParams(p, so);
		return so;
	}

	public CommandParser.CommandValue handleCommand(String cmdName, CommandParser.CommandValue... params) {
		if (PRE_SWITCH.equals(cmdName)) {
			// The index arrives as a float and is truncated; -1 selects the reset-scale animation.
			switchTo((int) params[0].floatValue);

		} else if (GET_TRANSFORMS_SIZE.equals(cmdName)) {

			// Returns the count directly without passing the command to the superclass.
			return new CommandParser.CommandValue((float) TransformRegistry.transforms.length);
		}

		return super.handleCommand(cmdName, params);
	}

	@Override
	public void onBeforeDraw() {
		super.onBeforeDraw();

		if (firstFrame) {
			switcher.prepare();
			// The hook runs while firstFrame is still true, so any switchTo it triggers sets the
			// initial animation rather than switching.
			if (preSwitchHandler != null) {
				preSwitchHandler.execute();
				applyTransforms();
			} else if (TransformRegistry.getInstance().getSourceCount() > 1) {

				switchTo(NONE_INDEX);

				applyTransforms();
			}

			firstFrame = false;
		}
		switcher.onDrawStart();
	}

	public void switchTo(int index) {
		Animation ani;
		if (index == NONE_INDEX) {
			ani = new ResetScaleAnimation();
		} else {
			ani = TransformRegistry.getTransform(index);
		}
		if (firstFrame) {
			switcher.setInitialAnimation(ani);
		} else {
			switcher.switchAnimation(ani);
		}
	}

	public void enablePreSwitch() {

		// Only has an effect if called before the first draw, since the handler is checked only
		// then.
		if (scriptRuntime.hasFunction(scriptName, "onPreSwitch")) {

			preSwitchHandler = new PreSwitchHandler(this);

		}

	}

	public void applyTransforms() {
		if (firstFrame) {
			switcher.applyInitial();
		} else {
			switcher.applySwitch();
		}
	}

}
