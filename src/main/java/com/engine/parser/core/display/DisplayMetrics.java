/*
 * Static holder filled by init; before init, the width and height are 0 and dpToPx returns dp
 * unchanged because density starts at 1.
 */
package com.engine.parser.core.display;

import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Screen size and density, read once from the engine's resources.
 */
public final class DisplayMetrics {
    private static int width;
    private static int height;
    private static float density = 1.0f;

    private DisplayMetrics() {
    }

    public static void init(Resources res, PackageManager pm) {
        android.util.DisplayMetrics dm = res.getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
    }

    public static int screenWidth() {
        return width;
    }

    public static int screenHeight() {
        return height;
    }

    /**
     * With density 2.0, 16 dp becomes 32 px.
     */
    public static float dpToPx(float dp) {
        return dp * density;
    }
}
