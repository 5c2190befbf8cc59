/*
 * Plain child container that adds nothing to ChildContainer.
 */
package com.engine.parser.particle;

import com.engine.parser.core.ThemeEngine;

public class SimpleSceneObject extends ChildContainer {
    public SimpleSceneObject(ThemeEngine context) {
        super(context);
    }
}
