/*
 * Orders scene textures by the frame on which each was last stamped, oldest first, so a sort puts
 * the least recently used textures at the front.
 */
package com.engine.parser.particle;

import java.util.Comparator;

class FrameComparator implements Comparator {

    public int compareFrame(SceneTexture tex0, SceneTexture tex1) {
        // A null texture counts as frame 0, so it sorts before any stamped texture; stamps 120 and
        // 100 give 20, and the second sorts first.
        int frm0 = tex0 != null ? tex0.frameStamp : 0;
        int frm1 = tex1 != null ? tex1.frameStamp : 0;
        return frm0 - frm1;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareFrame((SceneTexture) first, (SceneTexture) second);
    }
}
