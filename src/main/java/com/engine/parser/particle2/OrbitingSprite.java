package com.engine.parser.particle2;

import com.cmcm.gl.engine.c3dengine.particle.Sprite;
import com.cmcm.gl.engine.c3dengine.particle.behavior.Behavior;
import com.cmcm.gl.engine.types.Color2;
import com.engine.parser.core.display.DisplayMetrics;
import com.engine.parser.core.graphics.effect.RandomUtil;

/**
 * Sprite behavior that drifts and spins a sprite and fades it in and out over totalFrames, or ends
 * near the origin when useBounds is set.
 */
public class OrbitingSprite extends Behavior {

    private int width = 30;
    private int height = 30;
    private int totalFrames = 0;
    private int fadeInFrames = 0;
    private int fadeOutFrames = 0;

    private float originX = 0.0f;
    private float originY = 0.0f;
    private float originZ = 0.0f;
    private float initialRotation = 0.0f;
    private float spread = 0.0f;
    private float initialDx = 0.0f;
    private float initialDy = 0.0f;
    private float initialDz = 0.0f;

    private Color2 colorStart = new Color2(255, 255, 255, 0);
    private int colorMode = 0;
    private Color2 colorEnd = new Color2(255, 255, 255, 0);

    private float scale = 0.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotSpeedX, rotSpeedY, rotSpeedZ;
    private float minDrift = 0.0f;
    private float maxDrift = 0.0f;
    private float speedScale = 0.0f;
    private float speedOffset = 0.0f;
    private float driftStepX = 0.0f;
    private float driftStepY = 0.0f;
    private float driftStepZ = 0.0f;

    private float dx = initialDx;
    private float dy = initialDy;
    private float dz = initialDz;

    private int frame = 0;

    /**
     * Runs during field setup, before any constructor body; reset and update fetch it again.
     */
    private Sprite sprite = getSprite();

    private boolean paused = false;
    private boolean exiting = false;
    private boolean initialized = false;
    private boolean finishedFlag = false;
    private boolean active = true;
    private boolean useBounds = false;

    /**
     * Apply fade.
     *
     * @param startFrame the start frame
     * @param fadeFrames the number of frames the fade lasts
     * @param fadeIn     the fade in
     */
    private void applyFade(int startFrame, int fadeFrames, boolean fadeIn) {
        // Alpha change per frame, spreading 255 over fadeFrames frames; fadeFrames of 0 gives an
        // infinite step. startFrame and scaleStep are not used.
        float alphaStep = 255.0f / fadeFrames;
        float scaleStep = 1.0f / fadeFrames;

        if (!fadeIn) {
            alphaStep = -alphaStep;
            scaleStep = -scaleStep;
        }

        // Adds to the current alpha, so the result depends on the starting alpha set in reset.
        sprite.setAlpha(alphaStep + sprite.getAlpha());
    }

    /**
     * Checks if is outside.
     *
     * @param x the x
     * @param y the y
     * @return true, if successful
     */
    private boolean isOutside(float x, float y) {
        int width = DisplayMetrics.screenWidth();
        int height = DisplayMetrics.screenHeight();

        // Screen-centered bounds; the integer halves round toward zero.
        if (x < -width / 2 || x > width / 2) {
            return true;
        }

        if (y < -height / 2 || y > height / 2) {
            return true;
        }

        return false;
    }

    /**
     * Checks if is near origin.
     *
     * @param x the x
     * @param y the y
     * @param z the z
     * @return true, if successful
     */
    private boolean isNearOrigin(float x, float y, float z) {
        // True when both axes are within 16 units.
        return Math.abs(x) < 16.0f && Math.abs(y) < 16.0f;
    }

    @Override
    public void update() {
        int fadeDur;

        if (paused) {
            return;
        }

        // Stays idle after finishing or once startExit is called, until reset is called.
        if (!finishedFlag && !exiting) {

            if (!initialized) {
                // The first update only places the sprite, and reset also clears initialized.
                reset();
                initialized = true;
            } else {

                // update sprite reference
                sprite = getSprite();

                // Only while active; leaving the screen ends the sprite right away.
                if (active) {
                    if (isOutside(sprite.getX(), sprite.getY())) {
                        finishedFlag = true;
                        sprite.setAlpha(0.0f);
                        frame = 0;
                        return;
                    }
                }

                if (minDrift != 0) {
                    // Every 60 frames, with a 50% chance, picks a new horizontal drift pointed
                    // back toward originX.
                    if (frame % 60 == 0) {
                        if (RandomUtil.chance(0.50f)) {
                            // The new value replaces the horizontal velocity built up from
                            // driftStepX.
                            dx = RandomUtil.random(minDrift, maxDrift);
                            if (sprite.getX() >= originX) {
                                dx = -dx;
                            }
                        }
                    }
                }

                // add sprite velocity
                dx += driftStepX;
                dy += driftStepY;
                dz += driftStepZ;

                // update rotation
                if (rotSpeedX != 0.0f) {
                    float angleX = sprite.getRotationX();
                    // Wraps only once and only above 360; negative angles are not wrapped.
                    if (angleX > 360.0f) angleX -= 360.0f;
                    sprite.setRotationX(angleX + rotSpeedX);
                }

                if (rotSpeedY != 0.0f) {
                    float angleY = sprite.getRotationY();
                    if (angleY > 360.0f) angleY -= 360.0f;
                    sprite.setRotationY(angleY + rotSpeedY);
                }

                if (rotSpeedZ != 0.0f) {
                    float angleZ = sprite.getRotationZ();
                    if (angleZ > 360.0f) angleZ -= 360.0f;
                    sprite.setRotationZ(angleZ + rotSpeedZ);
                }

                // update sprite position
                sprite.setX(sprite.getX() + dx);
                sprite.setY(sprite.getY() + dy);
                sprite.setZ(sprite.getZ() + dz);

                // With useBounds set, the fade schedule and totalFrames are skipped.
                if (useBounds) {
                    // Fade out near the origin instead of off the screen
                    if (isNearOrigin(sprite.getX(), sprite.getY(), sprite.getZ())) {
                        finishedFlag = true;
                        sprite.setAlpha(0.0f);
                        frame = 0;
                        return;
                    } else {
                        frame++;
                    }
                } else {
                    // determine where we are in our render cycle
                    fadeDur = totalFrames - (fadeOutFrames + fadeInFrames);

                    if (frame < fadeInFrames) // initial fadein
                    {
                        applyFade(fadeInFrames - frame, fadeInFrames, true);
                    } else if (frame >= fadeInFrames && frame < (fadeInFrames + fadeDur)) // render
                    {
                    } else if (frame < totalFrames) // fadeout
                    {
                        // Fading out lowers alpha by 255/fadeOutFrames each frame.
                        applyFade(frame - fadeDur - fadeInFrames, fadeOutFrames, false);
                    } else // we are done
                    {
                        // frame keeps counting past totalFrames, but finishedFlag stops update
                        // before it is used again.
                        finishedFlag = true;
                        sprite.setAlpha(0.0f);
                    }
                    frame++;
                }
            }
        }
    }

    /**
     * Sets the color start.
     *
     * @param colorStart the new color start
     */
    public void setColorStart(Color2 colorStart) {
        this.colorStart = colorStart;
    }

    /**
     * Sets the paused.
     *
     * @param paused the new paused
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Sets the origin x.
     *
     * @param originX the new origin x
     */
    public void setOriginX(float originX) {
        this.originX = originX;
    }

    /**
     * Sets the total frames.
     *
     * @param totalFrames the new total frames
     */
    public void setTotalFrames(int totalFrames) {
        this.totalFrames = totalFrames;
    }

    /**
     * Sets the color end.
     *
     * @param colorEnd the new color end
     */
    public void setColorEnd(Color2 colorEnd) {
        this.colorEnd = colorEnd;
    }

    /**
     * Sets the active.
     *
     * @param active the new active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sets the origin y.
     *
     * @param originY the new origin y
     */
    public void setOriginY(float originY) {
        this.originY = originY;
    }

    /**
     * Sets the width.
     *
     * @param width the new width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void reset() {
        sprite = getSprite();
        sprite.setWidth(width);
        sprite.setHeight(height);

        sprite.setRotationX(0.0f);
        sprite.setRotationY(0.0f);
        sprite.setRotationZ(0.0f);

        // This replaces the zero z rotation set just above.
        sprite.setRotationZ(initialRotation);
        dx = initialDx;
        dy = initialDy;
        dz = initialDz;

        sprite.setX(originX);
        sprite.setY(originY);
        sprite.setZ(originZ);
        // Fade-in starts from colorStart alpha, 0 by default.
        sprite.setAlpha(colorStart.alpha);
        sprite.setScaleX(scaleX);
        // z has no scale of its own and follows x.
        sprite.setScaleY(scaleY);
        sprite.setScaleZ(scaleX);

        frame = 0;
        finishedFlag = false;
        exiting = false;
        // With this cleared, the next update calls reset again and sets initialized.
        initialized = false;
    }

    /**
     * Sets the use bounds.
     *
     * @param useBounds the new use bounds
     */
    public void setUseBounds(boolean useBounds) {
        this.useBounds = useBounds;
    }

    /**
     * Sets the scale.
     *
     * @param scale the new scale
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Sets the height.
     *
     * @param height the new height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Start exit.
     */
    public void startExit() {
        // Update ignores the sprite while exiting until reset clears the flag.
        sprite.setAlpha(0.0f);
        frame = 0;
        exiting = true;
        finishedFlag = false;
    }

    /**
     * Sets the min drift.
     *
     * @param minDrift the new min drift
     */
    public void setMinDrift(float minDrift) {
        this.minDrift = minDrift;
    }

    /**
     * Sets the fade in frames.
     *
     * @param fadeInFrames the new fade in frames
     */
    public void setFadeInFrames(int fadeInFrames) {
        this.fadeInFrames = fadeInFrames;
    }

    /**
     * Checks if is paused.
     *
     * @return true, if is paused
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Sets the speed scale.
     *
     * @param speedScale the new speed scale
     */
    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    /**
     * Sets the fade out frames.
     *
     * @param fadeOutFrames the new fade out frames
     */
    public void setFadeOutFrames(int fadeOutFrames) {
        this.fadeOutFrames = fadeOutFrames;
    }

    /**
     * Checks if is finished.
     *
     * @return true, if is finished
     */
    public boolean isFinished() {
        return finishedFlag;
    }

    /**
     * Sets the drift step x.
     *
     * @param driftStepX the new drift step x
     */
    public void setDriftStepX(float driftStepX) {
        this.driftStepX = driftStepX;
    }

    /**
     * Sets the color mode.
     *
     * @param colorMode the new color mode
     */
    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * Sets the drift step y.
     *
     * @param driftStepY the new drift step y
     */
    public void setDriftStepY(float driftStepY) {
        this.driftStepY = driftStepY;
    }

    /**
     * Checks if is exiting.
     *
     * @return true, if is exiting
     */
    public boolean isExiting() {
        return exiting;
    }

    /**
     * Gets the color mode.
     *
     * @return the color mode
     */
    public int getColorMode() {
        return colorMode;
    }

    /**
     * Sets the initial dx.
     *
     * @param initialDx the new initial dx
     */
    public void setInitialDx(float initialDx) {
        this.initialDx = initialDx;
    }

    /**
     * Sets the initial dy.
     *
     * @param initialDy the new initial dy
     */
    public void setInitialDy(float initialDy) {
        this.initialDy = initialDy;
    }

    /**
     * Sets the initial dz.
     *
     * @param initialDz the new initial dz
     */
    public void setInitialDz(float initialDz) {
        this.initialDz = initialDz;
    }

    /**
     * Sets the max drift.
     *
     * @param maxDrift the new max drift
     */
    public void setMaxDrift(float maxDrift) {
        this.maxDrift = maxDrift;
    }

    /**
     * Sets the speed offset.
     *
     * @param speedOffset the new speed offset
     */
    public void setSpeedOffset(float speedOffset) {
        this.speedOffset = speedOffset;
    }

    /**
     * Sets the initial rotation.
     *
     * @param initialRotation the new initial rotation
     */
    public void setInitialRotation(float initialRotation) {
        this.initialRotation = initialRotation;
    }

    /**
     * Sets the spread.
     *
     * @param spread the new spread
     */
    public void setSpread(float spread) {
        this.spread = spread;
    }

    /**
     * Sets the drift step z.
     *
     * @param driftStepZ the new drift step z
     */
    public void setDriftStepZ(float driftStepZ) {
        this.driftStepZ = driftStepZ;
    }

    /**
     * Sets the scale x.
     *
     * @param scaleX the new scale x
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * Sets the scale y.
     *
     * @param scaleY the new scale y
     */
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Sets the origin z.
     *
     * @param originZ the new origin z
     */
    public void setOriginZ(float originZ) {
        this.originZ = originZ;
    }

    public void setRotSpeedX(float rotSpeedX) {
        this.rotSpeedX = rotSpeedX;
    }

    public void setRotSpeedY(float rotSpeedY) {
        this.rotSpeedY = rotSpeedY;
    }

    public void setRotSpeedZ(float rotSpeedZ) {
        this.rotSpeedZ = rotSpeedZ;
    }
}
