package com.engine.parser.core.state;

/**
 * Input reported by the host (the wallpaper engine) and polled by the engine each frame.
 */
public final class InputState {
    /**
     * Each field is volatile on its own. Values read through separate getters, such as x and y,
     * can come from different events.
     */
    private static volatile boolean touchDown;
    private static volatile float touchX;
    private static volatile float touchY;
    private static volatile boolean click;
    private static volatile float clickX;
    private static volatile float clickY;
    private static volatile boolean iconDragging;
    private static volatile boolean effectActive;
    private static volatile int coreState;

    private InputState() {
    }

    public static float getTouchX() {
        return touchX;
    }

    public static float getTouchY() {
        return touchY;
    }

    /**
     * True from a touch down until its up or cancel.
     */
    public static boolean isTouchDown() {
        return touchDown;
    }

    public static boolean hasClick() {
        return click;
    }

    /**
     * Consumes the pending click; its position stays readable.
     */
    public static void clearClick() {
        click = false;
    }

    public static float[] getClickPosition() {
        // Returns a new array on each call, so callers may keep or change it.
        return new float[]{clickX, clickY};
    }

    public static boolean isIconDragging() {
        return iconDragging;
    }

    public static boolean isEffectActive() {
        return effectActive;
    }

    /**
     * 3 fades the core layer out, 0 fades it in, other values leave it.
     */
    public static int getCoreState() {
        return coreState;
    }

    /**
     * Down or move with down true, up or cancel with down false; positions in screen pixels.
     */
    public static void setTouch(boolean down, float x, float y) {
        touchX = x;
        touchY = y;
        // The flag is written last. A reader that reads the flag first and then the position sees
        // a position at least as new as that flag.
        touchDown = down;
    }

    public static void postClick(float x, float y) {
        clickX = x;
        clickY = y;
        // Same order as setTouch: the position is written before the flag that announces it.
        click = true;
    }

    public static void setIconDragging(boolean dragging) {
        iconDragging = dragging;
    }

    public static void setEffectActive(boolean active) {
        effectActive = active;
    }

    public static void setCoreState(int state) {
        coreState = state;
    }
}
