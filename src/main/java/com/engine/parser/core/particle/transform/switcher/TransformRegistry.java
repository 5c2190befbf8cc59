package com.engine.parser.core.particle.transform.switcher;

import com.engine.parser.animation.effect.Animation;
import com.engine.parser.animation.effect.ScaleDiagonalDown;
import com.engine.parser.animation.effect.ScaleDiagonalDownRight;
import com.engine.parser.animation.effect.ScaleDiagonalUpLeft;
import com.engine.parser.animation.effect.ScaleDiagonalUpRight;
import com.engine.parser.animation.effect.ScaleDownAnimation;
import com.engine.parser.animation.effect.ScaleSlideDown;
import com.engine.parser.animation.effect.ScaleSlideLeft;
import com.engine.parser.animation.effect.ScaleSlideRight;
import com.engine.parser.animation.effect.ScaleSlideUp;
import com.engine.parser.animation.effect.ScaleUpAnimation;
import com.engine.parser.animation.effect.StaticAnimation;

/**
 * Shared list of the images an ImageSwitch shows and of the effects it can switch with.
 */
public class TransformRegistry {

	/**
	 * The effects by script index; index 0 is the static one (Animation.MODE_STATIC).
	 */
	public static Animation[] transforms = new Animation[] {
			new StaticAnimation(),
			new ScaleUpAnimation(),
			new ScaleDownAnimation(),
			new ScaleSlideLeft(),
			new ScaleSlideRight(),
			new ScaleSlideUp(),
			new ScaleSlideDown(),
			new ScaleDiagonalUpLeft(),
			new ScaleDiagonalUpRight(),
			new ScaleDiagonalDown(),
			new ScaleDiagonalDownRight()
	};

	private static TransformRegistry instance;

	/**
	 * Starts empty, so a node that prepares before setSources loads no textures.
	 */
	private String[] sources = new String[0];

	/**
	 * Synchronized so concurrent first calls all get the same registry.
	 */
	public static synchronized TransformRegistry getInstance() {
		if (instance == null) {
			instance = new TransformRegistry();
		}
		return instance;
	}

	/**
	 * Effects keep state from initialize, so each call returns a new instance of the effect's
	 * class. An index outside the list throws ArrayIndexOutOfBoundsException.
	 */
	public static Animation getTransform(int index) {
		try {
			// Every effect class needs a no-argument constructor that can be reached from here.
			// Otherwise the reflective failure is rethrown as IllegalStateException.
			return transforms[index].getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Absolute image paths, in display order.
	 */
	public void setSources(String[] paths) {
		// The array is kept as given, not copied, so later changes to it show through. Passing
		// null makes getSourceCount throw NullPointerException.
		sources = paths;
	}

	public int getSourceCount() {
		return sources.length;
	}

	public String getSource(int index) {
		// An index outside 0..getSourceCount()-1 throws ArrayIndexOutOfBoundsException.
		return sources[index];
	}
}
