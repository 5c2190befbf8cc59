package com.engine.parser.particle.animation;

import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle.ChildContainer;

/**
 * Container of the &lt;ObjectAnimatorContainer&gt; tag; its children are drawn inside its
 * transform and its animators move them all together.
 */
public class AnimatorContainer extends ChildContainer {

	/**
	 * Adds nothing to ChildContainer; only the type differs.
	 */
	public AnimatorContainer(ThemeEngine engine) {
		super(engine);
	}
}
