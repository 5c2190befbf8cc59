/*
 * Base for script-bound layers. It holds the owning theme engine, an optional scene container, and
 * a list of scene objects that draw prepares in insertion order with the given render state.
 * Adding any object that uses depth testing turns on effectsEnabled for good, which subclasses
 * read to decide whether to clear the depth buffer.
 */
package com.engine.parser.script.hooks;

import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle.ChildContainer;
import com.engine.parser.particle.SceneObject;

import java.util.ArrayList;

public class ElementGroup {

    public ThemeEngine parent;

    private ChildContainer scene;

    private ArrayList elements;

    private boolean effectsEnabled = false;

    public ElementGroup(final ThemeEngine parent) {
        this.parent = parent;
        this.elements = new ArrayList();
    }

    /**
     * Destroys each object before clearing the list, then drops the parent reference, so the group
     * must not be drawn or bound again afterward.
     */
    public final void destroy() {
        for (int i = 0; i < this.elements.size(); ++i) {
            ((SceneObject) this.elements.get(i)).destroy();
        }
        this.elements.clear();
        this.parent = null;
    }

    public void reset() {
    }

    public final void draw(final RenderState state) {
        for (int i = 0; i < this.elements.size(); ++i) {
            ((SceneObject) this.elements.get(i)).prepare(state);
        }
    }

    public final void addElement(final SceneObject object) {
        this.elements.add(object);
        if (object.hasDepthTest()) {
            this.effectsEnabled = true;
        }
    }

    public void setScene(final ChildContainer scene) {
        this.scene = scene;
    }

    public boolean isEffectsEnabled() {
        return this.effectsEnabled;
    }

    public ChildContainer getScene() {
        return this.scene;
    }
}
