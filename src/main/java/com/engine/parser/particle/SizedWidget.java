/*
 * Texture widget whose scene node is a grid plane built from a cell size and from cell counts
 * along x and y.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.object3d.GridPlane;
import com.engine.parser.core.ThemeEngine;

/**
 * 设置宽高的对象
 */
public class SizedWidget extends TextureWidget {
    public SizedWidget(ThemeEngine context, float cellSize, int xCellCount, int yCellCount) {
        super(context, new GridPlane(cellSize, xCellCount, yCellCount));
    }

}
