/*
 * Quad that builds its textured child lazily on the first draw start: it adds a 1080-wide child
 * quad textured from the label text bitmap, then resizes itself to the screen.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.texture.Texture;
import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;

/**
 * @Title: LabelCanvas.java
 */
class LabelCanvas extends Quad {

    final TextLabel owner;
    final int height;
    LabelCanvas(TextLabel label, float width, float quadHeight, int height) {
        super(width, quadHeight);
        owner = label;
        this.height = height;
    }
    @Override
    public void onDrawStart() {
        super.onDrawStart();
        // The built flag lives on the TextLabel and is set before building, so this block runs
        // once; clearing the flag would add another child quad.
        if(!owner.built) {
            owner.built = true;
            Quad node = new Quad(1080.0f, height);
            node.texture(new Texture(new LabelBitmapSource(this)));
            addChild(node);
            setSize(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        }
    }
}
