/*
 * Scene object that displays a fixed string through a LabelCanvas, which builds its texture
 * lazily.
 */
package com.engine.parser.particle;

import com.engine.parser.core.ThemeEngine;

/**
 * @Title: TextLabel.java
 */
public class TextLabel extends SceneObject {

    boolean built = false;
    String text;

    public TextLabel(ThemeEngine context, String text) {
        super(context);
        this.text = text;
        int count = text.split("\n").length;
        // Each line adds 72 and one extra 36 is added: two lines give (2*2+1)*36 = 180.
        float height = (count * 2 + 1) * 36;
        LabelCanvas label = new LabelCanvas(this, 1080.0f, (int) height, (int) height);
        setEngineObject(label);
    }
}
