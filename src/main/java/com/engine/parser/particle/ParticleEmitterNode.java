/*
 * Maps theme attributes and script commands onto one ParticleEmitter3, which the constructor
 * builds and keeps in the emitter field. parse reads each known attribute key as a string,
 * converts it with the matching Android or Java parser and calls the node's setter. It then calls
 * apply, which starts the emitter. handleCommand sends a command name to the same setters, and
 * also to actions on a running emitter: pin the spawn point, emit all, and recycle all. It then
 * always hands the command to the base widget. prepare readies the emitter after the base widget
 * on each render pass.
 */
package com.engine.parser.particle;

import android.graphics.Color;

import com.cmcm.gl.engine.types.Color2;
import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle2.ParticleEmitter3;

import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;

/**
 * Scene node wrapping a ParticleEmitter3: theme attributes and script commands are mapped onto
 * emitter setters, and some public names differ from the emitter property they write (for example,
 * floating speed X sets the minimum drift).
 */
public class ParticleEmitterNode extends TextureWidget {

    /**
     * handleCommand compares command names against the constants from here through the alpha
     * names, and against the SET_ names further down. parse uses the names without SET_ as
     * attribute keys. No string value appears twice, so a command can match at most one branch.
     */
    public static final String SET_PARTICLE_HEIGHT_VARIANCE = "setParticleHeightVariance";
    public static final String SET_IS_PARTICLE_SQUARE_SIZE = "setIsParticleSquareSize";
    public static final String SET_IS_PARTICLE_CROSS_FLIP = "setIsParticleCrossFlip";
    public static final String SET_PARTICLE_START_SIZE_SCALE = "setParticleStartSizeScale";
    public static final String SET_PARTICLE_START_SIZE_SCALE_VARIANCE = "setParticleStartSizeScaleVariance";
    public static final String SET_PARTICLE_END_SIZE_SCALE = "setParticleEndSizeScale";
    public static final String SET_PARTICLE_END_SIZE_SCALE_VARIANCE = "setParticleEndSizeScaleVariance";
    public static final String SET_PARTICLE_GRAVITY_X = "setParticleGravityX";
    public static final String SET_PARTICLE_GRAVITY_Y = "setParticleGravityY";
    public static final String SET_PARTICLE_GRAVITY_Z = "setParticleGravityZ";
    public static final String SET_PARTICLE_FLOATING_SPEED_X = "setParticleFloatingSpeedX";
    public static final String SET_PARTICLE_FLOATING_SPEED_X_VARIANCE = "setParticleFloatingSpeedXVariance";
    public static final String SET_PARTICLE_FLOATING_SPEED_Y = "setParticleFloatingSpeedY";
    public static final String SET_PARTICLE_FLOATING_SPEED_Y_VARIANCE = "setParticleFloatingSpeedYVariance";
    public static final String SET_PARTICLE_START_COLOR = "setParticleStartColor";
    public static final String SET_PARTICLE_TYPE = "setParticleType";
    /**
     * Sets how many particles the emitter releases per tick through setEmitPerTick. The pool size
     * is a separate setting, SET_MAX_PARTICLES.
     */
    public static final String SET_EMITTER_PARTICLE_COUNT = "setEmitterParticleCount";
    /**
     * Takes two float arguments, x then y, and pins the spawn point there. See startEmitter.
     */
    public static final String START_EMITTER = "startEmitter";
    public static final String START_BOOSTING = "startBoosting";
    /**
     * Takes one boolean argument, which is passed to recycleAll as its fade flag.
     */
    public static final String KILL_ALL_PARTICLE_ITEMS = "killAllParticleItems";
    /**
     * These six angular-speed commands have no matching attribute key in parse, and neither do the
     * out-of-screen and double-side commands below, so all of them can only be set from a script.
     */
    public static final String SET_PARTICLE_ABS_ANGULAR_SPEED_X = "setParticleAbsAngularSpeedX";
    public static final String SET_PARTICLE_ABS_ANGULAR_SPEED_Y = "setParticleAbsAngularSpeedY";
    public static final String SET_PARTICLE_ABS_ANGULAR_SPEED_Z = "setParticleAbsAngularSpeedZ";
    public static final String SET_PARTICLE_ABS_ANGULAR_SPEED_X_VARIANCE = "setParticleAbsAngularSpeedXVariance";
    public static final String SET_PARTICLE_ABS_ANGULAR_SPEED_Y_VARIANCE = "setParticleAbsAngularSpeedYVariance";
    public static final String SET_PARTICLE_ABS_ANGULAR_SPEED_Z_VARIANCE = "setParticleAbsAngularSpeedZVariance";
    public static final String TYPE = "type";
    public static final String SET_IS_PARTICLE_DISAPPEARED_IF_OUT_OF_SCREEN = "setIsParticleDisappearedIfOutofScreen";
    public static final String SET_IS_TEXTURE_DOUBLE_SIDE = "setIsTextureDoubleSide";
    /**
     * The alpha commands take a float argument that handleCommand truncates to int, so 127.8
     * becomes 127. The matching attributes must be whole-number strings.
     */
    public static final String SET_PARTICLE_START_ALPHA_MIN = "setParticleStartAlphaMin";
    public static final String SET_PARTICLE_START_ALPHA_MAX = "setParticleStartAlphaMax";

    /**
     * parse reads the keys from here through PARTICLE_FADING_IN_ANIMATION_TIME, and again from
     * PARTICLE_FADING_OUT_ANIMATION_TIME to the end of the list.
     */
    public static final String PARTICLE_END_COLOR = "particleEndColor";
    /**
     * Sets the emitter's pool size through setParticleCount. It differs from EMITTER_COUNT, which
     * is the number of particles per tick.
     */
    public static final String PARTICLES_MAX = "particlesMax";
    public static final String EMITTER_COUNT = "emitterCount";
    /**
     * Parsed with Integer.parseInt, so a value such as "16.5" throws NumberFormatException instead
     * of being rounded.
     */
    public static final String GENERATOR_INTERVAL = "generatorInterval";
    public static final String GENERATOR_PERCENTAGE_PER_FRAME = "generatorPercentagePerFrame";
    public static final String PARTICLE_LIFESPAN = "particleLifespan";
    public static final String PARTICLE_LIFE_VARIANCE = "particleLifeVariance";
    public static final String PARTICLE_START_POSITION_X_MIN = "particleStartPositionXMin";
    public static final String PARTICLE_START_POSITION_X_MAX = "particleStartPositionXMax";
    public static final String PARTICLE_START_POSITION_Y_MIN = "particleStartPositionYMin";
    public static final String PARTICLE_START_POSITION_Y_MAX = "particleStartPositionYMax";
    public static final String PARTICLE_START_POSITION_Z_MIN = "particleStartPositionZMin";
    public static final String PARTICLE_START_POSITION_Z_MAX = "particleStartPositionZMax";
    public static final String PARTICLE_START_SPEED_X_MIN = "particleStartSpeedXMin";
    public static final String PARTICLE_START_SPEED_X_MAX = "particleStartSpeedXMax";
    public static final String PARTICLE_START_SPEED_Y_MIN = "particleStartSpeedYMin";
    public static final String PARTICLE_START_SPEED_Y_MAX = "particleStartSpeedYMax";
    public static final String PARTICLE_START_SPEED_Z_MIN = "particleStartSpeedZMin";
    public static final String PARTICLE_START_SPEED_Z_MAX = "particleStartSpeedZMax";
    public static final String PARTICLE_START_ROTATION_MIN = "particleStartRotationMin";
    public static final String PARTICLE_START_ROTATION_MAX = "particleStartRotationMax";
    public static final String PARTICLE_FADING_IN_ANIMATION_TIME = "particleFadingInAnimationTime";
    /**
     * These SET_ names are the command forms of the attribute keys above. They share setters with
     * parse, but their values come from the script's CommandValue arguments, not from strings.
     */
    public static final String SET_PARTICLE_END_COLOR = "setParticleEndColor";
    public static final String SET_MAX_PARTICLES = "setMaxParticles";
    public static final String SET_GENERATOR_INTERVAL = "setGeneratorInterval";
    public static final String SET_GENERATOR_PERCENTAGE_PER_FRAME = "setGeneratorPercentagePerFrame";
    public static final String SET_PARTICLE_LIFESPAN = "setParticleLifespan";
    public static final String SET_PARTICLE_LIFE_VARIANCE = "setParticleLifeVariance";
    public static final String SET_PARTICLE_START_POSITION_X_MIN = "setParticleStartPositionXMin";
    public static final String SET_PARTICLE_START_POSITION_X_MAX = "setParticleStartPositionXMax";
    public static final String SET_PARTICLE_START_POSITION_Y_MIN = "setParticleStartPositionYMin";
    public static final String SET_PARTICLE_START_POSITION_Y_MAX = "setParticleStartPositionYMax";
    public static final String SET_PARTICLE_START_POSITION_Z_MIN = "setParticleStartPositionZMin";
    public static final String SET_PARTICLE_START_POSITION_Z_MAX = "setParticleStartPositionZMax";
    public static final String SET_PARTICLE_START_SPEED_X_MIN = "setParticleStartSpeedXMin";
    public static final String SET_PARTICLE_START_SPEED_X_MAX = "setParticleStartSpeedXMax";
    public static final String SET_PARTICLE_START_SPEED_Y_MIN = "setParticleStartSpeedYMin";
    public static final String SET_PARTICLE_START_SPEED_Y_MAX = "setParticleStartSpeedYMax";
    public static final String SET_PARTICLE_START_SPEED_Z_MIN = "setParticleStartSpeedZMin";
    public static final String SET_PARTICLE_START_SPEED_Z_MAX = "setParticleStartSpeedZMax";
    public static final String SET_PARTICLE_START_ROTATION_MIN = "setParticleStartRotationMin";
    public static final String SET_PARTICLE_START_ROTATION_MAX = "setParticleStartRotationMax";
    public static final String SET_PARTICLE_FADING_IN_ANIMATION_TIME = "setParticleFadingInAnimationTime";
    public static final String SET_PARTICLE_FADING_OUT_ANIMATION_TIME = "setParticleFadingOutAnimationTime";
    public static final String SET_PARTICLE_WIDTH = "setParticleWidth";
    public static final String SET_PARTICLE_WIDTH_VARIANCE = "setParticleWidthVariance";
    public static final String SET_PARTICLE_HEIGHT = "setParticleHeight";
    public static final String PARTICLE_FADING_OUT_ANIMATION_TIME = "particleFadingOutAnimationTime";
    public static final String PARTICLE_WIDTH = "particleWidth";
    public static final String PARTICLE_WIDTH_VARIANCE = "particleWidthVariance";
    public static final String PARTICLE_HEIGHT = "particleHeight";
    public static final String PARTICLE_HEIGHT_VARIANCE = "particleHeightVariance";
    /**
     * Read with Boolean.parseBoolean: only "true", in any letter case, gives true. Any other text,
     * including "1" or "yes", gives false without an error.
     */
    public static final String IS_PARTICLE_SQUARE_SIZE = "isParticleSquareSize";
    public static final String IS_PARTICLE_CROSS_FLIP = "isParticleCrossFlip";
    public static final String PARTICLE_START_SIZE_SCALE = "particleStartSizeScale";
    public static final String PARTICLE_START_SIZE_SCALE_VARIANCE = "particleStartSizeScaleVariance";
    public static final String PARTICLE_END_SIZE_SCALE = "particleEndSizeScale";
    public static final String PARTICLE_END_SIZE_SCALE_VARIANCE = "particleEndSizeScaleVariance";
    public static final String PARTICLE_GRAVITY_X = "particleGravityX";
    public static final String PARTICLE_GRAVITY_Y = "particleGravityY";
    public static final String PARTICLE_GRAVITY_Z = "particleGravityZ";
    public static final String PARTICLE_FLOATING_SPEED_X = "particleFloatingSpeedX";
    public static final String PARTICLE_FLOATING_SPEED_X_VARIANCE = "particleFloatingSpeedXVariance";
    public static final String PARTICLE_FLOATING_SPEED_Y = "particleFloatingSpeedY";
    public static final String PARTICLE_FLOATING_SPEED_Y_VARIANCE = "particleFloatingSpeedYVariance";
    public static final String PARTICLE_START_COLOR = "particleStartColor";
    public static final String PARTICLE_START_ALPHA_MIN = "particleStartAlphaMin";
    public static final String PARTICLE_START_ALPHA_MAX = "particleStartAlphaMax";
    /**
     * Overrides the effect type passed to the constructor. parse writes it after the size and
     * color attributes but before apply starts the emitter.
     */
    public static final String PARTICLE_TYPE = "particleType";

    /*particle properties*/

    private final ParticleEmitter3 emitter;

    /**
     * Builds the emitter from the particle type and count and hands it to the base widget. emitter
     * is then taken from engineObject with a cast, so every setter in this class writes to the
     * object the base widget holds.
     */
    public ParticleEmitterNode(ThemeEngine engine, String particleType, int count) {
        super(engine, new ParticleEmitter3(particleType, count));
        emitter = (ParticleEmitter3) engineObject;
    }

    /**
     * Returns emitterNode unchanged, without calling apply, when either argument is null.
     * Otherwise it applies the base attributes first, then parses and sets each key that is
     * present, and calls apply last, so every value read here is in place before the emitter
     * starts. A non-numeric value throws NumberFormatException, and an unknown color throws
     * IllegalArgumentException from Color.parseColor. In both cases the later keys are not read
     * and apply is not called.
     */
    public static ParticleEmitterNode parse(Map attributes, ParticleEmitterNode emitterNode) {
        ParticleEmitterNode node = emitterNode;
        if (node != null && attributes != null) {
            // The setters below act on the node that applyAttributes returns, cast back to this
            // class. If that node is of another class, the cast throws ClassCastException.
            node = (ParticleEmitterNode) TextureWidget.applyAttributes(attributes, emitterNode);
            if (attributes.containsKey(PARTICLE_END_COLOR)) {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and named colors. For example,
                // "#80FF0000" becomes the ARGB int 0x80FF0000, red at alpha 128 of 255, which is
                // then wrapped in a Color2.
                node.setEndColor(new Color2(Color.parseColor((String) attributes.get(PARTICLE_END_COLOR))));
            }
            if (attributes.containsKey(PARTICLES_MAX)) {
                node.setMaxParticles(Integer.parseInt((String) attributes.get(PARTICLES_MAX)));
            }
            if (attributes.containsKey(GENERATOR_INTERVAL)) {
                node.setGeneratorInterval(Integer.parseInt((String) attributes.get(GENERATOR_INTERVAL)));
            }
            if (attributes.containsKey(GENERATOR_PERCENTAGE_PER_FRAME)) {
                // A float such as "0.25". It is passed to setSpawnChance unchanged, with no range
                // check here.
                float chance = Float.parseFloat((String) attributes.get(GENERATOR_PERCENTAGE_PER_FRAME));
                node.setGeneratorPercentagePerFrame(chance);
            }
            if (attributes.containsKey(PARTICLE_LIFESPAN)) {
                // The lifespan must be a whole number, since Integer.parseInt rejects "60.0".
                node.setParticleLifespan(Integer.parseInt((String) attributes.get(PARTICLE_LIFESPAN)));
            }
            if (attributes.containsKey(PARTICLE_LIFE_VARIANCE)) {
                node.setLifeVariance(Float.parseFloat((String) attributes.get(PARTICLE_LIFE_VARIANCE)));
            }
            // The X, Y and Z start positions write the emitter's spawn offset ranges. A later
            // startEmitter call overwrites the X and Y pairs.
            if (attributes.containsKey(PARTICLE_START_POSITION_X_MIN)) {
                node.setStartPositionXMin(Float.parseFloat((String) attributes.get(PARTICLE_START_POSITION_X_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_POSITION_X_MAX)) {
                node.setStartPositionXMax(Float.parseFloat((String) attributes.get(PARTICLE_START_POSITION_X_MAX)));
            }
            if (attributes.containsKey(PARTICLE_START_POSITION_Y_MIN)) {
                node.setStartPositionYMin(Float.parseFloat((String) attributes.get(PARTICLE_START_POSITION_Y_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_POSITION_Y_MAX)) {
                node.setStartPositionYMax(Float.parseFloat((String) attributes.get(PARTICLE_START_POSITION_Y_MAX)));
            }
            if (attributes.containsKey(PARTICLE_START_POSITION_Z_MIN)) {
                node.setStartPositionZMin(Float.parseFloat((String) attributes.get(PARTICLE_START_POSITION_Z_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_POSITION_Z_MAX)) {
                node.setStartPositionZMax(Float.parseFloat((String) attributes.get(PARTICLE_START_POSITION_Z_MAX)));
            }
            if (attributes.containsKey(PARTICLE_START_SPEED_X_MIN)) {
                node.setStartSpeedXMin(Float.parseFloat((String) attributes.get(PARTICLE_START_SPEED_X_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_SPEED_X_MAX)) {
                node.setStartSpeedXMax(Float.parseFloat((String) attributes.get(PARTICLE_START_SPEED_X_MAX)));
            }
            if (attributes.containsKey(PARTICLE_START_SPEED_Y_MIN)) {
                node.setStartSpeedYMin(Float.parseFloat((String) attributes.get(PARTICLE_START_SPEED_Y_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_SPEED_Y_MAX)) {
                node.setStartSpeedYMax(Float.parseFloat((String) attributes.get(PARTICLE_START_SPEED_Y_MAX)));
            }
            if (attributes.containsKey(PARTICLE_START_SPEED_Z_MIN)) {
                node.setStartSpeedZMin(Float.parseFloat((String) attributes.get(PARTICLE_START_SPEED_Z_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_SPEED_Z_MAX)) {
                node.setStartSpeedZMax(Float.parseFloat((String) attributes.get(PARTICLE_START_SPEED_Z_MAX)));
            }

            // The rotation range is read as floats and written as the emitter's rotation minimum
            // and maximum.
            if (attributes.containsKey(PARTICLE_START_ROTATION_MIN)) {
                node.setStartRotationMin(Float.parseFloat((String) attributes.get(PARTICLE_START_ROTATION_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_ROTATION_MAX)) {
                node.setStartRotationMax(Float.parseFloat((String) attributes.get(PARTICLE_START_ROTATION_MAX)));
            }
            // Fade times are parsed as whole numbers, so "30" works and "30.0" throws
            // NumberFormatException.
            if (attributes.containsKey(PARTICLE_FADING_IN_ANIMATION_TIME)) {
                node.setFadingInTime(Integer.parseInt((String) attributes.get(PARTICLE_FADING_IN_ANIMATION_TIME)));
            }
            if (attributes.containsKey(PARTICLE_FADING_OUT_ANIMATION_TIME)) {
                node.setFadingOutTime(Integer.parseInt((String) attributes.get(PARTICLE_FADING_OUT_ANIMATION_TIME)));
            }
            if (attributes.containsKey(PARTICLE_WIDTH)) {
                node.setWidth(Float.parseFloat((String) attributes.get(PARTICLE_WIDTH)));
            }
            if (attributes.containsKey(PARTICLE_WIDTH_VARIANCE)) {
                node.setWidthVariance(Float.parseFloat((String) attributes.get(PARTICLE_WIDTH_VARIANCE)));
            }
            if (attributes.containsKey(PARTICLE_HEIGHT)) {
                node.setHeight(Float.parseFloat((String) attributes.get(PARTICLE_HEIGHT)));
            }
            if (attributes.containsKey(PARTICLE_HEIGHT_VARIANCE)) {
                node.setHeightVariance(Float.parseFloat((String) attributes.get(PARTICLE_HEIGHT_VARIANCE)));
            }
            if (attributes.containsKey(IS_PARTICLE_SQUARE_SIZE)) {
                node.setSquareSize(Boolean.parseBoolean((String) attributes.get(IS_PARTICLE_SQUARE_SIZE)));
            }
            if (attributes.containsKey(IS_PARTICLE_CROSS_FLIP)) {
                node.setCrossFlip(Boolean.parseBoolean((String) attributes.get(IS_PARTICLE_CROSS_FLIP)));
            }
            // The start and end size scales become the emitter's X and Y scale minimums, and their
            // variances become the maximums. See setStartSizeScale.
            if (attributes.containsKey(PARTICLE_START_SIZE_SCALE)) {
                node.setStartSizeScale(Float.parseFloat((String) attributes.get(PARTICLE_START_SIZE_SCALE)));
            }
            if (attributes.containsKey(PARTICLE_START_SIZE_SCALE_VARIANCE)) {
                node.setStartSizeScaleVariance(Float.parseFloat((String) attributes.get(PARTICLE_START_SIZE_SCALE_VARIANCE)));
            }
            if (attributes.containsKey(PARTICLE_END_SIZE_SCALE)) {
                node.setEndSizeScale(Float.parseFloat((String) attributes.get(PARTICLE_END_SIZE_SCALE)));
            }
            if (attributes.containsKey(PARTICLE_END_SIZE_SCALE_VARIANCE)) {
                node.setEndSizeScaleVariance(Float.parseFloat((String) attributes.get(PARTICLE_END_SIZE_SCALE_VARIANCE)));
            }
            // The gravity attributes become the emitter's velocity on the same axis.
            if (attributes.containsKey(PARTICLE_GRAVITY_X)) {
                node.setGravityX(Float.parseFloat((String) attributes.get(PARTICLE_GRAVITY_X)));
            }
            if (attributes.containsKey(PARTICLE_GRAVITY_Y)) {
                node.setGravityY(Float.parseFloat((String) attributes.get(PARTICLE_GRAVITY_Y)));
            }
            if (attributes.containsKey(PARTICLE_GRAVITY_Z)) {
                node.setGravityZ(Float.parseFloat((String) attributes.get(PARTICLE_GRAVITY_Z)));
            }
            if (attributes.containsKey(PARTICLE_FLOATING_SPEED_X)) {
                node.setFloatingSpeedX(Float.parseFloat((String) attributes.get(PARTICLE_FLOATING_SPEED_X)));
            }
            if (attributes.containsKey(PARTICLE_FLOATING_SPEED_X_VARIANCE)) {
                node.setFloatingSpeedXVariance(Float.parseFloat((String) attributes.get(PARTICLE_FLOATING_SPEED_X_VARIANCE)));
            }
            if (attributes.containsKey(PARTICLE_FLOATING_SPEED_Y)) {
                node.setFloatingSpeedY(Float.parseFloat((String) attributes.get(PARTICLE_FLOATING_SPEED_Y)));
            }
            if (attributes.containsKey(PARTICLE_FLOATING_SPEED_Y_VARIANCE)) {
                node.setFloatingSpeedYVariance(Float.parseFloat((String) attributes.get(PARTICLE_FLOATING_SPEED_Y_VARIANCE)));
            }
            // The start color is parsed the same way as the end color above, so the same formats
            // and errors apply.
            if (attributes.containsKey(PARTICLE_START_COLOR)) {
                node.setStartColor(new Color2(Color.parseColor((String) attributes.get(PARTICLE_START_COLOR))));
            }
            // Alpha minimum and maximum are whole numbers such as "128". The emitter receives them
            // as ints, with no clamping here.
            if (attributes.containsKey(PARTICLE_START_ALPHA_MIN)) {
                node.setStartAlphaMin(Integer.parseInt((String) attributes.get(PARTICLE_START_ALPHA_MIN)));
            }
            if (attributes.containsKey(PARTICLE_START_ALPHA_MAX)) {
                node.setStartAlphaMax(Integer.parseInt((String) attributes.get(PARTICLE_START_ALPHA_MAX)));
            }
            // The raw string is passed on unchanged. A key mapped to null passes null to
            // setEffectType.
            if (attributes.containsKey(PARTICLE_TYPE)) {
                node.setParticleType((String) attributes.get(PARTICLE_TYPE));
            }
            // This is the count per tick. Compare PARTICLES_MAX, which sets the pool size.
            if (attributes.containsKey(EMITTER_COUNT)) {
                node.setEmitterParticleCount(Integer.parseInt((String) attributes.get(EMITTER_COUNT)));
            }

            // Starts the emitter only after all the attributes above are written. A node whose
            // parse was skipped because of a null argument is never started here.
            node.apply();
        }
        return node;
    }

    /**
     * Gravity Z writes the emitter's Z velocity, matching setGravityX and setGravityY at the end
     * of the class.
     */
    public void setGravityZ(float value) {
        emitter.setVelocityZ(value);
    }

    /**
     * The floating-speed setters write min drift, max drift, extra scale and spawn width; they
     * have no separate speed field.
     */
    public void setFloatingSpeedX(float value) {
        emitter.setMinDrift(value);
    }

    public void setFloatingSpeedXVariance(float value) {
        emitter.setMaxDrift(value);
    }

    public void setFloatingSpeedY(float value) {
        emitter.setExtraScale(value);
    }


    public void setFloatingSpeedYVariance(float value) {
        emitter.setSpawnWidth(value);
    }


    /**
     * Angular speed X, Y and Z set the emitter's size minimums on those axes, and the Variance
     * setters below set the matching maximums. For example, X with 0.5 and XVariance with 2 store
     * 0.5 as size X min and 2 as size X max.
     */
    public void setAbsAngularSpeedX(float value) {
        emitter.setSizeXMin(value);
    }


    public void setAbsAngularSpeedY(float value) {
        emitter.setSizeYMin(value);
    }


    public void setAbsAngularSpeedZ(float value) {
        emitter.setSizeZMin(value);
    }


    public void setAbsAngularSpeedXVariance(float value) {
        emitter.setSizeXMax(value);
    }


    public void setAbsAngularSpeedYVariance(float value) {
        emitter.setSizeYMax(value);
    }


    public void setAbsAngularSpeedZVariance(float value) {
        emitter.setSizeZMax(value);
    }

    /**
     * args is read without a length check, so a one-value command sent with no arguments throws
     * ArrayIndexOutOfBoundsException, and startEmitter needs two. Numbers arrive as floats, and
     * int setters receive them truncated toward zero: 2.9 gives 2 and -2.9 gives -2. Whether or
     * not a branch matches, the command then goes to super.handleCommand, and the caller gets that
     * result.
     */
    @Override
    public CommandValue handleCommand(String command, CommandValue... args) {
        // The color string goes through Color.parseColor. An unknown name throws
        // IllegalArgumentException, so the base widget never sees the command.
        if (SET_PARTICLE_END_COLOR.equals(command)) {
            setEndColor(new Color2(Color.parseColor(args[0].stringValue)));
        } else if (SET_MAX_PARTICLES.equals(command)) {
            // A script value of 500.7 sets the pool size to 500.
            setMaxParticles((int) args[0].floatValue);
        } else if (SET_GENERATOR_INTERVAL.equals(command)) {
            setGeneratorInterval((int) args[0].floatValue);
        } else if (SET_GENERATOR_PERCENTAGE_PER_FRAME.equals(command)) {
            setGeneratorPercentagePerFrame(args[0].floatValue);
        } else if (SET_PARTICLE_LIFESPAN.equals(command)) {
            setParticleLifespan((int) args[0].floatValue);
        } else if (SET_PARTICLE_LIFE_VARIANCE.equals(command)) {
            setLifeVariance(args[0].floatValue);
        } else if (SET_PARTICLE_START_POSITION_X_MIN.equals(command)) {
            setStartPositionXMin(args[0].floatValue);
        } else if (SET_PARTICLE_START_POSITION_X_MAX.equals(command)) {
            setStartPositionXMax(args[0].floatValue);
        } else if (SET_PARTICLE_START_POSITION_Y_MIN.equals(command)) {
            setStartPositionYMin(args[0].floatValue);
        } else if (SET_PARTICLE_START_POSITION_Y_MAX.equals(command)) {
            setStartPositionYMax(args[0].floatValue);
        } else if (SET_PARTICLE_START_POSITION_Z_MIN.equals(command)) {
            setStartPositionZMin(args[0].floatValue);
        } else if (SET_PARTICLE_START_POSITION_Z_MAX.equals(command)) {
            setStartPositionZMax(args[0].floatValue);
        } else if (SET_PARTICLE_START_SPEED_X_MIN.equals(command)) {
            setStartSpeedXMin(args[0].floatValue);
        } else if (SET_PARTICLE_START_SPEED_X_MAX.equals(command)) {
            setStartSpeedXMax(args[0].floatValue);
        } else if (SET_PARTICLE_START_SPEED_Y_MIN.equals(command)) {
            setStartSpeedYMin(args[0].floatValue);
        } else if (SET_PARTICLE_START_SPEED_Y_MAX.equals(command)) {
            setStartSpeedYMax(args[0].floatValue);
        } else if (SET_PARTICLE_START_SPEED_Z_MIN.equals(command)) {
            setStartSpeedZMin(args[0].floatValue);
        } else if (SET_PARTICLE_START_SPEED_Z_MAX.equals(command)) {
            setStartSpeedZMax(args[0].floatValue);
        }
        // A second, separate if-chain starts here. No command name appears in both chains, so at
        // most one setter runs per call.
        if (SET_PARTICLE_START_ROTATION_MIN.equals(command)) {
            setStartRotationMin(args[0].floatValue);
        } else if (SET_PARTICLE_START_ROTATION_MAX.equals(command)) {
            setStartRotationMax(args[0].floatValue);
        } else if (SET_PARTICLE_FADING_IN_ANIMATION_TIME.equals(command)) {
            setFadingInTime((int) args[0].floatValue);
        } else if (SET_PARTICLE_FADING_OUT_ANIMATION_TIME.equals(command)) {
            setFadingOutTime((int) args[0].floatValue);
        } else if (SET_PARTICLE_WIDTH.equals(command)) {
            setWidth(args[0].floatValue);
        } else if (SET_PARTICLE_WIDTH_VARIANCE.equals(command)) {
            setWidthVariance(args[0].floatValue);
        } else if (SET_PARTICLE_HEIGHT.equals(command)) {
            setHeight(args[0].floatValue);
        } else if (SET_PARTICLE_HEIGHT_VARIANCE.equals(command)) {
            setHeightVariance(args[0].floatValue);
        } else if (SET_IS_PARTICLE_SQUARE_SIZE.equals(command)) {
            setSquareSize(args[0].booleanValue);
        } else if (SET_IS_PARTICLE_CROSS_FLIP.equals(command)) {
            setCrossFlip(args[0].booleanValue);
        } else if (SET_PARTICLE_START_SIZE_SCALE.equals(command)) {
            setStartSizeScale(args[0].floatValue);
        } else if (SET_PARTICLE_START_SIZE_SCALE_VARIANCE.equals(command)) {
            setStartSizeScaleVariance(args[0].floatValue);
        } else if (SET_PARTICLE_END_SIZE_SCALE.equals(command)) {
            setEndSizeScale(args[0].floatValue);
        } else if (SET_PARTICLE_END_SIZE_SCALE_VARIANCE.equals(command)) {
            setEndSizeScaleVariance(args[0].floatValue);
        } else if (SET_PARTICLE_GRAVITY_X.equals(command)) {
            setGravityX(args[0].floatValue);
        } else if (SET_PARTICLE_GRAVITY_Y.equals(command)) {
            setGravityY(args[0].floatValue);
        } else if (SET_PARTICLE_GRAVITY_Z.equals(command)) {
            setGravityZ(args[0].floatValue);
        } else if (SET_PARTICLE_FLOATING_SPEED_X.equals(command)) {
            setFloatingSpeedX(args[0].floatValue);
        } else if (SET_PARTICLE_FLOATING_SPEED_X_VARIANCE.equals(command)) {
            setFloatingSpeedXVariance(args[0].floatValue);
        } else if (SET_PARTICLE_FLOATING_SPEED_Y.equals(command)) {
            setFloatingSpeedY(args[0].floatValue);
        } else if (SET_PARTICLE_FLOATING_SPEED_Y_VARIANCE.equals(command)) {
            setFloatingSpeedYVariance(args[0].floatValue);
        } else if (SET_PARTICLE_START_COLOR.equals(command)) {
            setStartColor(new Color2(Color.parseColor(args[0].stringValue)));
        } else if (SET_PARTICLE_TYPE.equals(command)) {
            setParticleType(args[0].stringValue);
        } else if (START_EMITTER.equals(command)) {
            // Reads two arguments, the x and y of the spawn point.
            startEmitter(args[0].floatValue, args[1].floatValue);
        } else if (START_BOOSTING.equals(command)) {
            startBoosting();
        } else if (SET_EMITTER_PARTICLE_COUNT.equals(command)) {
            setEmitterParticleCount((int) args[0].floatValue);
        } else if (KILL_ALL_PARTICLE_ITEMS.equals(command)) {
            // The first argument's boolean is passed on as the fade flag.
            killAllParticles(args[0].booleanValue);
        } else if (SET_PARTICLE_ABS_ANGULAR_SPEED_X.equals(command)) {
            setAbsAngularSpeedX(args[0].floatValue);
        } else if (SET_PARTICLE_ABS_ANGULAR_SPEED_Y.equals(command)) {
            setAbsAngularSpeedY(args[0].floatValue);
        } else if (SET_PARTICLE_ABS_ANGULAR_SPEED_Z.equals(command)) {
            setAbsAngularSpeedZ(args[0].floatValue);
        } else if (SET_PARTICLE_ABS_ANGULAR_SPEED_X_VARIANCE.equals(command)) {
            setAbsAngularSpeedXVariance(args[0].floatValue);
        } else if (SET_PARTICLE_ABS_ANGULAR_SPEED_Y_VARIANCE.equals(command)) {
            setAbsAngularSpeedYVariance(args[0].floatValue);
        } else if (SET_PARTICLE_ABS_ANGULAR_SPEED_Z_VARIANCE.equals(command)) {
            setAbsAngularSpeedZVariance(args[0].floatValue);
        } else if (SET_IS_PARTICLE_DISAPPEARED_IF_OUT_OF_SCREEN.equals(command)) {
            setDisappearedIfOutOfScreen(args[0].booleanValue);
        } else if (SET_IS_TEXTURE_DOUBLE_SIDE.equals(command)) {
            setTextureDoubleSide(args[0].booleanValue);
        } else if (SET_PARTICLE_START_ALPHA_MIN.equals(command)) {
            setStartAlphaMin((int) args[0].floatValue);
        } else if (SET_PARTICLE_START_ALPHA_MAX.equals(command)) {
            setStartAlphaMax((int) args[0].floatValue);
        }

        // Runs for every command, matched or not, so the base widget sees emitter commands too.
        return super.handleCommand(command, args);
    }


    /**
     * Square size is stored as the emitter's link-frames flag.
     */
    public void setSquareSize(boolean value) {
        emitter.setLinkFrames(value);
    }


    /**
     * Receives either an int from parse or a truncated script float. No range check is made here.
     */
    public void setStartAlphaMin(int value) {
        emitter.setAlphaMin(value);
    }


    public void setEndColor(Color2 color) {
        emitter.setEndColor(color);
    }


    /**
     * Sets the emitter's particle count, its pool size, which parse reaches through particlesMax
     * and scripts through setMaxParticles. Output per tick is set by setEmitterParticleCount
     * instead.
     */
    public void setMaxParticles(int value) {
        emitter.setParticleCount(value);
    }


    /**
     * The per-frame percentage is stored as the emitter's spawn chance, with the value unchanged.
     */
    public void setGeneratorPercentagePerFrame(float value) {
        emitter.setSpawnChance(value);
    }


    public void setLifeVariance(float value) {
        emitter.setLifeVariance(value);
    }


    /**
     * Collapses the X and Y spawn offset ranges to one point. For example, startEmitter(100, 40)
     * sets X min and max to 100 and Y min and max to 40, replacing whatever the start-position
     * setters stored. The Z offsets keep their values. update is called only after all four
     * offsets are written.
     */
    public void startEmitter(float x, float y) {
        emitter.setOffsetXMin(x);
        emitter.setOffsetXMax(x);
        emitter.setOffsetYMin(y);
        emitter.setOffsetYMax(y);
        emitter.update();
    }


    public void setGeneratorInterval(int value) {
        emitter.setEmitInterval(value);
    }


    public void setStartColor(Color2 color) {
        emitter.setStartColor(color);
    }


    /**
     * Replaces the effect type the constructor received. Both the particleType attribute and the
     * setParticleType command reach it.
     */
    public void setParticleType(String resource) {
        emitter.setEffectType(resource);
    }


    /**
     * Cross flip is stored as the emitter's flag for flipping odd particles.
     */
    public void setCrossFlip(boolean value) {
        emitter.setFlipOddParticles(value);
    }

    /**
     * The base node draws the emitter's particles through engineObject, once a frame.
     */
    @Override
    public void drawIfVisible() {
        super.drawIfVisible();
    }


    /**
     * Writes the low end of the X spawn offset. A later startEmitter call overwrites it.
     */
    public void setStartPositionXMin(float value) {
        emitter.setOffsetXMin(value);
    }

    /**
     * The lifespan is stored as the emitter's lifetime, as an int.
     */
    public void setParticleLifespan(int value) {
        emitter.setLifeTime(value);
    }


    /**
     * fade is passed straight to recycleAll. The script command reads it from the first argument's
     * boolean.
     */
    public void killAllParticles(boolean fade) {
        emitter.recycleAll(fade);
    }


    /**
     * Starts the emitter. parse calls this once, after all attributes. handleCommand never calls
     * it, so script commands change settings without starting the emitter again.
     */
    public void apply() {
        emitter.start();
    }


    public void setStartPositionXMax(float value) {
        emitter.setOffsetXMax(value);
    }


    /**
     * Fading-in and fading-out times are the particles' fade lengths in frames.
     */
    public void setFadingInTime(int value) {
        emitter.setFadeInFrames(value);
    }


    /**
     * Writes the emitter's flag that ends a particle once it leaves the screen.
     */
    public void setDisappearedIfOutOfScreen(boolean value) {
        emitter.setDisappearOffScreen(value);
    }


    /**
     * Calls emitAll. The script command takes no arguments for it.
     */
    public void startBoosting() {
        emitter.emitAll();
    }


    /**
     * Only the setIsTextureDoubleSide command reaches this setter, since parse has no key for it.
     */
    public void setTextureDoubleSide(boolean value) {
        emitter.setDoubleSided(value);
    }


    /**
     * The Y offset range has the same rule as X: startEmitter overwrites both of its ends.
     */
    public void setStartPositionYMin(float value) {
        emitter.setOffsetYMin(value);
    }


    /**
     * Written as the emitter's fade-out frame count.
     */
    public void setFadingOutTime(int value) {
        emitter.setFadeOutFrames(value);
    }


    public void setStartPositionYMax(float value) {
        emitter.setOffsetYMax(value);
    }

    /**
     * Runs the base widget's prepare before the emitter's prepareRender, so the emitter is readied
     * after the node's own state for this pass.
     */
    @Override
    public void prepare(RenderState state) {
        super.prepare(state);
        emitter.prepareRender();
    }


    /**
     * Like the minimum, it takes an int with no range check here.
     */
    public void setStartAlphaMax(int value) {
        emitter.setAlphaMax(value);
    }


    /**
     * The Z offsets are set only by these two setters. startEmitter leaves them untouched.
     */
    public void setStartPositionZMin(float value) {
        emitter.setOffsetZMin(value);
    }


    public void setStartPositionZMax(float value) {
        emitter.setOffsetZMax(value);
    }


    /**
     * Sets particles per tick through setEmitPerTick. It is fed by the emitterCount attribute and
     * the setEmitterParticleCount command, whose float argument is truncated.
     */
    public void setEmitterParticleCount(int value) {
        emitter.setEmitPerTick(value);
    }


    /**
     * Start speed X, Y and Z min/max write the emitter's start speed ranges.
     */
    public void setStartSpeedXMin(float value) {
        emitter.setStartSpeedXMin(value);
    }


    public void setStartSpeedXMax(float value) {
        emitter.setStartSpeedXMax(value);
    }


    public void setStartSpeedYMin(float value) {
        emitter.setStartSpeedYMin(value);
    }


    public void setStartSpeedYMax(float value) {
        emitter.setStartSpeedYMax(value);
    }


    public void setStartSpeedZMin(float value) {
        emitter.setStartSpeedZMin(value);
    }


    public void setStartSpeedZMax(float value) {
        emitter.setStartSpeedZMax(value);
    }


    /**
     * Start rotation minimum and maximum are written as the emitter's rotation range.
     */
    public void setStartRotationMin(float value) {
        emitter.setRotationMin(value);
    }


    public void setStartRotationMax(float value) {
        emitter.setRotationMax(value);
    }


    /**
     * Width and height, with their variances, write the emitter's particle size.
     */
    public void setWidth(float value) {
        emitter.setParticleWidth(value);
    }


    public void setWidthVariance(float value) {
        emitter.setParticleWidthVariance(value);
    }


    public void setHeight(float value) {
        emitter.setParticleHeight(value);
    }


    public void setHeightVariance(float value) {
        emitter.setParticleHeightVariance(value);
    }


    /**
     * Start size scale is stored as the emitter's X scale minimum and its variance as the X scale
     * maximum. End size scale and its variance go to the Y scale minimum and maximum.
     */
    public void setStartSizeScale(float value) {
        emitter.setScaleXMin(value);
    }


    public void setStartSizeScaleVariance(float value) {
        emitter.setScaleXMax(value);
    }


    public void setEndSizeScale(float value) {
        emitter.setScaleYMin(value);
    }


    public void setEndSizeScaleVariance(float value) {
        emitter.setScaleYMax(value);
    }


    /**
     * Gravity X and Y write the emitter's velocity on those axes.
     */
    public void setGravityX(float value) {
        emitter.setVelocityX(value);
    }


    public void setGravityY(float value) {
        emitter.setVelocityY(value);
    }
}
